/*
 * Marks file-transfer history items as kept from code shrinking and builds their content URI by
 * appending the filehistory path to a given authority.
 */
package im.ananse.realmpersistence.model;

import android.net.Uri;
import android.support.annotation.Keep;

import im.ananse.sdk.ui.messages.FileTransfer;

@Keep
public class AnanseFileTransferHistory extends FileTransfer
{
    public static Uri getContentUri(String authority) {
        return Uri.parse("content://" + authority + "/filehistory");
    }
}
