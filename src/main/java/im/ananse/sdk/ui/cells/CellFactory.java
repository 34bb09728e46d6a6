package im.ananse.sdk.ui.cells;

import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;

/**
 * The base class for all cell factories. Supplies a cache and style attributes.
 *
 * @param <T> the holder for the state of your individual sub-factory
 * @param <V> the cached data bound to a holder
 */
public abstract class CellFactory<T extends CellFactory.CellHolder, V extends CellFactory.Sizeable> {

    /**
     * Base for view holders. setMessage records the message last bound and returns the holder for
     * chaining.
     */
    public static abstract class CellHolder{
        private Message message;

        public CellHolder setMessage(Message message) {
            this.message = message;
            return this;
        }
    }
    /**
     * Sets the cell style.
     *
     * @param cellStyle the style
     */
    public void setStyle(CellStyle cellStyle) {
        this.style = cellStyle;
    }

    /**
     * Called to inflate the cell
     *
     * @param parent the parent container
     * @param isMe   whether the cell is from you or them
     * @return the cell with a UI representation
     */
    public abstract T createHolder(ViewGroup parent, boolean isMe, LayoutInflater inflater);

    protected CellStyle style;

    private final LruCache<String, V> cache;

    /**
     * necessary caching to prevent unnecessary computation. Size should limit the used bytes.
     *
     * @param size the maximum total size of the cache
     */
    public CellFactory(int size) {
        // Entries are weighed by Sizeable.getSize, so the constructor size caps the sum of those
        // values, not the number of entries. With size 1 << 18 (262144) and entries of 100 each,
        // about 2621 fit before the least recently used are evicted. LruCache rejects negative
        // sizes.
        cache = new LruCache<String, V>(size) {
            @Override
            protected int sizeOf(String key, V value) {
                return value.getSize();
            }
        };
    }

    /**
     * May return null. getCache then returns null and stores nothing.
     */
    public abstract V createCache(ChatClient client, UserStore userStore, Message message);

    /**
     * Bind your cell cache to your cell view
     *
     * @param holder   your cell view
     * @param attr     your attributes
     * @param message  your message
     * @param cellInfo the layout information of the cell
     */
    public abstract void bind(T holder, V attr, Message message, CellLayout cellInfo);

    /**
     * Called when memory should be released; does nothing by default.
     *
     * @param level the trim level
     */
    public void trimMemory(int level){

    }

    /**
     * Return true if the provided message can be handled by {@link CellFactory}.
     *
     * @param message the message to judge
     * @return if it can handle it.
     */
    public abstract boolean canHandle(Message message);

    /**
     * Returns the cached data for the message, creating and caching it if missing.
     *
     * @param client   the client
     * @param provider the user store
     * @param message  the message
     * @return the cached data, or null if none could be created
     */
    public V getCache(ChatClient client, UserStore provider, Message message) {
        // The key is the message id as a string, so there is one entry per message across all
        // holders. A null id throws here.
        V result = cache.get(message.getId().toString());
        if (result == null) {
            result = createCache(client, provider, message);
            // A null result is not stored, so createCache runs again on the next lookup for this
            // message.
            if (result != null) {
                cache.put(message.getId().toString(), result);
            }
        }
        return result;
    }

    /**
     * information about the layout.
     */
    public static class CellLayout {
        public int topMargin;
        public int sideMargin;
        public int bottomMargin;
        public boolean fill;
    }

    public interface Sizeable {
        int getSize();
    }
}
