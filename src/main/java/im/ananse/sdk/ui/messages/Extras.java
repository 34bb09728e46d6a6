package im.ananse.sdk.ui.messages;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base for extra values, kept by key path. getParam and getExtraOr return null here, and
 * subclasses may override them.
 */
public abstract class Extras implements Serializable {
    private final HashMap<String, Object> values = new HashMap<>();

    protected Extras() {
    }

    /**
     * getParam ignores its argument and returns null, so callers must handle null.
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
        return values.get(extra);
    }

    public void putAtKeyPath(String keyPath, Object value) {
        values.put(keyPath, value);
    }

    public void removeAtKeyPath(String keyPath) {
        values.remove(keyPath);
    }
}
