package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.Item;

public abstract class Request2<Tquery extends Item> extends Query<Tquery> {
    /**
     * Callbacks for the lifecycle of a {@link Request2}.
     */

    public interface Callback2 {
        /**
         * Every callback gets the request itself. onItemChanged and onItemInserted add the item's
         * position.
         */
        void onStart(Request2 request);

        void onItemChanged(Request2 request, int position);

        void onItemInserted(Request2 request, int position);

    }



}
