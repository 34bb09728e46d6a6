/*
 * Empty generic base class whose type parameter must implement Item.
 */
package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.Item;

public abstract class Query<Tquery extends Item> {
}
