/*
 * Posts a new-message notification from the broadcast's extras, but only while the app's message
 * store reports a connection and the user has switched push notifications on. Otherwise the
 * broadcast is dropped without any notice.
 */
package com.daltenia.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltenia.app.App;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

public class NotificationMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(App.getMessageStore().isConnected()) {
            String conversationId = intent.getStringExtra("CONVERSATION_ID");
            // A missing NOTIFICATION_ID falls back to 1, so every broadcast without one passes the
            // same id.
            Integer notificationId = intent.getIntExtra("NOTIFICATION_ID", 1);
            String msg = intent.getStringExtra("MESSAGE");
            String name = intent.getStringExtra("NAME");

            String notificationMsg = context.getString(R.string.notification_new_message);
            // A null or empty message is replaced by the generic new-message text, which is also
            // passed on separately below.
            if(msg == null || "".equals(msg)) {
                msg = notificationMsg;
            }

            // Enable/Disable push notifications
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false, so nothing is shown until the preference has been turned on.
            boolean pushNotifications = preferences
                    .getBoolean(context.getString(R.string.pref_key_push_notification_switch), false);

            if(pushNotifications) {
                NotificationHelper.showMessageNotification(context, name, msg, conversationId, notificationMsg, notificationId);
            }
        }
    }

}
