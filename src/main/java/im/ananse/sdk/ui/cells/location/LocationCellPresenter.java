/*
 * Turns a shared-location message into a text cell model. isLocation accepts messages whose first
 * part is a location/coordinate part, and buildCellModel parses that part as JSON for
 * TextCellPresenter to draw. Any parse failure gives a null model.
 */
package im.ananse.sdk.ui.cells.location;

import android.app.Activity;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;

import java.nio.charset.StandardCharsets;

/**
 * Cell for a shared location: a location/coordinate part holding JSON {lat, lon, label}. It shows
 * the label, else the coordinates.
 */
public class LocationCellPresenter extends TextCellPresenter {
    public static final String MIME_TYPE = "location/coordinate";

    public LocationCellPresenter(Activity activity, ChatClient client, UserStore userStore, Picasso picasso) {
    }

    public static boolean isLocation(Message message) {
        // Only the first part is checked, and an empty part list gives false.
        return !message.getMessageParts().isEmpty() && MIME_TYPE.equals(message.getMessageParts().get(0).getMimeType());
    }

    @Override
    public boolean canHandle(Message message) {
        return isLocation(message);
    }

    @Override
    public TextCellModel buildCellModel(ChatClient client, UserStore userStore, Message message) {
        try {
            // Null data makes the String constructor throw, which the catch below turns into null.
            JSONObject location = new JSONObject(new String(message.getMessageParts().get(0).getData(), StandardCharsets.UTF_8));
            // The fallback is built before optString runs, so lat and lon must both be present
            // even when there is a label. Example: {"lat":1.5,"lon":2.25} with no label yields
            // "1.5, 2.25".
            return new TextCellModel(location.optString("label", location.getDouble("lat") + ", " + location.getDouble("lon")));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
