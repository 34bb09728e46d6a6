/*
 * Marks call-history items as kept from code shrinking and builds their content URI by appending
 * the callhistory path to a given authority.
 */
package im.ananse.realmpersistence.model;

import android.net.Uri;
import android.support.annotation.Keep;

import im.ananse.sdk.ui.messages.HistoryItem;

@Keep
public class AnanseCallHistory extends HistoryItem
{
    public static Uri getContentUri(String authority) {
        return Uri.parse("content://" + authority + "/callhistory");
    }
}
