/*
 * Turns a shared contact card into plain text for the text cell. canHandle accepts messages whose
 * first part is a vCard. buildCellModel keeps the card's formatted name, e-mail and phone values
 * as the text model that TextCellPresenter draws.
 */
package im.ananse.sdk.ui.cells.contact;

import android.app.Activity;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;

import java.nio.charset.StandardCharsets;

/**
 * Cell for a shared contact card (text/x-vcard): shows the card's name and its e-mail or phone.
 */
public class ContactCellPresenter extends TextCellPresenter {
    public static final String MIME_TYPE = "text/x-vcard";

    public ContactCellPresenter(Activity activity, Picasso picasso) {
    }

    @Override
    public boolean canHandle(Message message) {
        // Only the first part is checked, and an empty part list gives false.
        return !message.getMessageParts().isEmpty() && MIME_TYPE.equals(message.getMessageParts().get(0).getMimeType());
    }

    @Override
    public TextCellModel buildCellModel(ChatClient client, UserStore userStore, Message message) {
        StringBuilder text = new StringBuilder();
        byte[] data = message.getMessageParts().get(0).getData();
        // Null data is read as no bytes, which gives empty text; lines are split on either LF or
        // CRLF.
        for (String line : new String(data == null ? new byte[0] : data, StandardCharsets.UTF_8).split("\r?\n")) {
            // "FN:" needs its colon, so a plain "N:" line is skipped; EMAIL and TEL lines match
            // with any parameters after them.
            if (line.startsWith("FN:") || line.startsWith("EMAIL") || line.startsWith("TEL")) {
                if (text.length() > 0) text.append("\n");
                // Keeps what follows the first colon: "TEL;TYPE=CELL:12345" yields "12345". Kept
                // values are joined by newlines in card order.
                text.append(line.substring(line.indexOf(':') + 1));
            }
        }
        return new TextCellModel(text.toString());
    }
}
