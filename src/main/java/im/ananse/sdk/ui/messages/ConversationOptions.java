/*
 * Holds per-conversation flags, with sound and vibrate on by default and distinct off; withVibrate
 * and setDistinct return the same instance, so calls can be chained.
 */
package im.ananse.sdk.ui.messages;

import java.io.Serializable;

/**
 * Options that can be set to conversation
 */
public class ConversationOptions implements Serializable {
    private boolean sound = true;
    private boolean vibrate = true;
    private boolean distinct;

    public ConversationOptions withVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public ConversationOptions setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }
}
