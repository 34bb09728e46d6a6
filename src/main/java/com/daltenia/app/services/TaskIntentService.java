/*
 * Runs notification-driven call actions on a background HandlerThread and handles inline replies
 * from message notifications. onCreate starts the thread and binds CallHandler to its looper.
 * onStartCommand turns each call intent into a Message that carries the start id in arg1, an
 * action code in arg2 and the intent's extras, and CallHandler performs the action before
 * releasing that start id. Inline replies are handled directly in onStartCommand, not on the
 * handler thread. onDestroy quits the looper, so any messages still queued are dropped.
 */
package com.daltenia.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.notification.NotificationHelper;

import im.ananse.sdk.SdkManager;
import im.ananse.sdk.audio.CallActions;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

public class TaskIntentService extends Service {

    private Looper looper;
    private CallHandler handler;
    /**
     * CallHandler sets this from the CALL_ID extra on the background thread each time a call
     * action runs.
     */
    String callId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A single thread for all call actions means they run one at a time, in the order they
        // arrive.
        HandlerThread thread = new HandlerThread("Tasks", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new CallHandler(looper);
    }

    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent, which is
        // skipped here.
        if(intent != null) {
            String action = intent.getAction();

            Message msg = handler.obtainMessage();
            // stopSelf gets it back once the message is handled: only the latest start id stops
            // the service.
            msg.arg1 = startId;
            msg.setData(intent.getExtras());

            // arg2 carries the call action that CallHandler performs
            switch (action) {
                // Codes 2, 3 and 4 select dismiss, answer and hang-up in CallHandler; for any
                // other action the obtained message is never sent.
                case "im.ananse.app.DISMISS_CALL":
                    msg.arg2 = 2;
                    handler.sendMessage(msg);
                    break;
                case "im.ananse.app.ANSWER_CALL":
                    msg.arg2 = 3;
                    handler.sendMessage(msg);
                    break;
                case "im.ananse.app.STOP_CALL":
                    msg.arg2 = 4;
                    handler.sendMessage(msg);
                    break;
                case "com.daltenia.app.action.INLINE_REPLY":
                    // This is null when the intent carries no remote-input results; in that case
                    // the conversation screen is opened instead of sending a reply.
                    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                    if(remoteInput != null) {
                        SdkManager sdkManager = SdkManager.getInstance(getApplicationContext());

                        String text = remoteInput.getString("TEXT_REPLY");
                        String conversationId = intent.getStringExtra("CONVERSATION_ID");
                        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);

                        // Builds a one-part text message, attaches it to the conversation both by
                        // object and by id, and marks it unread before it is sent and the
                        // notification is removed.
                        im.ananse.sdk.ui.messages.Message textMessage = sdkManager.newMessage(new MessagePart[]{sdkManager.createTextPart(text)});
                        textMessage.setMessageType(MessageType.Text);
                        textMessage.setConversation(sdkManager.getConversation(conversationId));
                        textMessage.setConvId(conversationId);
                        textMessage.setRead(false);

                        sdkManager.sendMessage(textMessage);
                        NotificationHelper.cancelNotification(getApplicationContext(), notificationId);
                    } else {
                        String conversationId = intent.getStringExtra("CONVERSATION_ID");

                        Intent messageIntent = new Intent(getApplicationContext(), MessageActivity.class);
                        messageIntent.putExtra("CONVERSATION_ID", conversationId);
                        // NEW_TASK is needed to start an activity from a service's context;
                        // CLEAR_TASK clears any existing task first, so the message screen starts
                        // fresh.
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        getApplicationContext().startActivity(messageIntent);
                    }
                    break;
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Because it is an inner class, it can write the service's callId and call stopSelf on the
     * service.
     */
    private final class CallHandler extends Handler {

        public CallHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {

            // Exceptions from the call SDK are only logged, so a failed action still reaches
            // stopSelf below.
            try {
                Bundle extras = msg.getData();
                switch (msg.arg2) {
                    case 2:
                        callId = extras.getString("CALL_ID");
                        CallActions.dismissCall(getApplicationContext());
                        break;
                    case 3:
                        callId = extras.getString("CALL_ID");

                        CallActions.answerCall(getApplicationContext());
                        break;
                    case 4:
                        callId = extras.getString("CALL_ID");

                        CallActions.hangUpCall(getApplicationContext());
                        break;
                }
            } catch (Exception e) {
                Log.w("TaskIntentService", "Call action failed", e);
            }

            stopSelf(msg.arg1);
        }
    }

}
