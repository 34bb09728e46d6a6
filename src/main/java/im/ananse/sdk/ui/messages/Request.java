/*
 * Abstract Query restricted to Item subtypes. It declares the Callback interface through which
 * listeners receive the request and, for item changes and inserts, an item position.
 */
package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.Item;

public abstract class Request<Tquery extends Item> extends Query<Tquery> {
    /**
     * Callbacks for the lifecycle of a {@link Request}.
     */

    public interface Callback {
        /**
         * Every callback gets the request itself. onItemChanged and onItemInserted add the item's
         * position.
         */
        void onStart(Request request);

        void onItemChanged(Request request, int position);

        void onItemInserted(Request request, int position);

    }



}
