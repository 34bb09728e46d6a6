/*
 * Kept workspace type that adds nothing of its own to its parent.
 */
package im.ananse.realmpersistence.model;

import android.support.annotation.Keep;

import im.ananse.sdk.ui.messages.Workspace;

@Keep
public class AnanseOrganisation extends Workspace
{
}
