package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.Item;

public abstract class Request2<Tquery extends Item> extends Query<Tquery> {
    /**
     * Callbacks for the lifecycle of a {@link Request2}.
     */

    public interface Callback2 {
        /**
         * Every callback gets the request itself. onProgress adds a progress value and onFailure
         * adds an error code.
         */
        void onStart(Request2 request);

        void onProgress(Request2 request, int progress);

        void onFailure(Request2 request, int errorCode);

    }



}
