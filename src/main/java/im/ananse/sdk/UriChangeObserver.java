/*
 * Forwards every content change to the given Handler as a Message whose data bundle holds the
 * changed Uri under "URI", so the owner reacts on that handler's thread; self-notifications are
 * delivered too.
 */
package im.ananse.sdk;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UriChangeObserver extends ContentObserver {
    Handler handler;

    public UriChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument callback forwards a null Uri.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Bundle data = new Bundle();
        data.putParcelable("URI", uri);
        Message msg = handler.obtainMessage();
        msg.setData(data);
        msg.sendToTarget();
    }
}
