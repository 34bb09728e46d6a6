package im.ananse.sdk.ui.messages;

import java.io.Serializable;

/**
 * Base for extra values; every lookup here returns null and subclasses may override it.
 */
public abstract class Extras implements Serializable {

    protected Extras() {
    }

    /**
     * Every lookup in this base ignores its arguments and returns null, so callers must handle
     * null.
     */
    public Object getParam(String field) {
        return null;
    }

    /**
     * defaultChat is not used as a fallback here.
     */
    public Object getExtraOr(String extra, String defaultChat) {
        return null;
    }

    public Object getExtra(String extra) {
        return null;
    }

    /**
     * Nothing is kept in this base, so nothing is removed.
     */
    public void removeAtKeyPath(String keyPath) {
    }
}
