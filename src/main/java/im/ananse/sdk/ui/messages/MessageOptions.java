package im.ananse.sdk.ui.messages;

import java.io.Serializable;
import java.util.HashMap;

/**
 * MessageOptions used to set Message metadata values.
 */
public class MessageOptions implements Serializable {
    private String title = null;
    private String body = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, String> headers = null;

    /**
     * Sets the title of this message.
     *
     * @param title - message title
     */
    public MessageOptions withTitle(String title) {
        this.title = title;
        return this;
    }


}
