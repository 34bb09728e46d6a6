package im.ananse.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.listeners.PlaybackListener;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>{@link LayerView} is a {@link FrameLayout} sub-class that hosts a content view
 * created by a {@link ViewFactory} instance.
 */
public class LayerView extends FrameLayout implements PlaybackListener.ExtendedPlaybackListener {
    /**
     * Volatile because these fields may be written and read from different threads.
     */
    private volatile Conversation conversation;
    private volatile ViewFactory viewFactory;
    private volatile Renderer renderer;
    private volatile View contentView;

    /**
     * This same map instance is handed to the factory on every bind, so the factory sees later
     * entries.
     */
    private final ConcurrentHashMap<String, PlaybackListener.PlaybackState> listeners =
            new ConcurrentHashMap<String, PlaybackListener.PlaybackState>();

    private volatile boolean attached = false;

    public LayerView(Context context) {
        super(context);
    }

    /**
     * Runs only on attach. A factory set while already attached is not bound until the next
     * attach. Without a factory this does nothing.
     */
    private LayerView bindView() {
        if (viewFactory != null) {
            viewFactory.bindView(contentView, listeners);
        }
        return this;
    }


    /**
     * Sets the {@link Renderer} for this {@link LayerView}
     *
     * @param renderer the {@link Renderer} stored by this {@link LayerView}
     * @return this {@link LayerView} for chaining purposes
     */
    public LayerView setRenderer(Renderer renderer) {
        this.renderer = renderer;
        return this;
    }

    /**
     * Sets the {@link ViewFactory} for this {@link LayerView}
     *
     * @param viewFactory the {@link ViewFactory} for this {@link LayerView}
     *                    that will be used to create and bind content views
     *                    for this {@link LayerView}
     * @return this {@link LayerView} for chaining purposes
     */
    public LayerView setIndicatorAdapter(final ViewFactory viewFactory) {
        // Drops any previous content first. A null factory leaves the view empty. The new content
        // is bound only on the next attach.
        this.viewFactory = viewFactory;
        removeAllViews();
        if (viewFactory != null) {
            contentView = viewFactory.createView(getContext());
            addView(contentView);
        } else {
            contentView = null;
        }
        return this;
    }

    /**
     * Registers this {@link LayerView} as an event listener of the given {@link ChatClient}
     *
     * @param layerClient the client to register with; must not be null
     * @return this {@link LayerView} for chaining purposes
     */
    public LayerView init(final ChatClient layerClient) {
        if (layerClient == null) {
            throw new IllegalArgumentException("LayerClient cannot be null");
        }

        // Registers without any matching removal here.
        layerClient.addEventListener(this);
        return this;
    }

    public LayerView setConversation(final Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindView();
    }

    /**
     * <p>{@link ViewFactory}s provide contracts for inflating content views.
     *
     */
    public interface ViewFactory<T extends View> {
        /**
         * Returns an instance of T through which you can render a given content instance
         *
         * @return an instance of T capable of rendering the given content instance
         */
        T createView(Context context);


        /**
         * Binds an instance of T through which you can render a given content instance
         */
        void bindView(T view, Map<String, PlaybackListener.PlaybackState> listeners);
    }

    /**
     * {@link Renderer}s are set through {@link LayerView#setRenderer(Renderer)}
     *
     */
    public interface Renderer {
    }
}
