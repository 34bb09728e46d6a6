/*
 * A distinct Extras subtype that adds no fields or methods.
 */
package im.ananse.sdk.ui.messages;

public class ConversationMetadata extends Extras {
}
