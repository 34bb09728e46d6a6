/*
 * Sets up process-wide singletons and routes call broadcasts to the call screen and to
 * notifications. onCreate stores the instance in a static field that the static getters use, so
 * they must not run before it. It then initializes the native library, makes sure a device id
 * exists, and registers a local broadcast receiver. Incoming-call broadcasts launch CallActivity
 * and wake the screen, and call state changes show or cancel the call notification with id 2. Two
 * flags control whether the call screen opens and whether call notifications are shown.
 */
package com.daltenia.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.notification.NotificationHelper;

import im.ananse.sdk.SdkManager;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.image.download.AvatarDownloader;

public class App extends Application {

    /**
     * Set in onCreate; every static getter dereferences it.
     */
    private static Application instance;
    private static AudioManager audioManager;
    private static Picasso picasso;
    private static UserStore userProvider;
    private BroadcastReceiver callReceiver;

    private boolean callActivityEnabled = true;
    private boolean suppressCallNotifications = false;

    /**
     * Asks the SDK manager for the instance on every call; nothing is cached here.
     */
    public static ChatClient getMessageStore() {
        return SdkManager.getInstance(instance.getApplicationContext());
    }

    /**
     * Created on the first call and reused afterwards; its constructor starts loading participants
     * right away.
     */
    public static UserStore getUserProvider() {
        if (userProvider == null) {
            userProvider = new UserCache(instance.getApplicationContext());
        }
        return userProvider;
    }

    /**
     * Built on the first call with a downloader backed by the message store, so avatar loads go
     * through the SDK; later calls return the same instance.
     */
    public static Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(instance)
                    .downloader(new AvatarDownloader(getMessageStore()))
                .build();
        }
        return picasso;
    }

    /**
     * The receiver reads this flag when each broadcast arrives, so a change affects the next
     * incoming call and the notifications built from later state changes.
     */
    public void setCallActivityEnabled(boolean enabled) {
        this.callActivityEnabled = enabled;
    }

    /**
     * When true, a state change that would otherwise show the call notification cancels
     * notification 2 instead.
     */
    public void setCallNotificationsSuppressed(boolean suppressed) {
        this.suppressCallNotifications = suppressed;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("App", "onCreate");
        instance = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Initialized before getDeviceId and initAxolotl below use the library.
        AnanseLibrary.initialize(getApplicationContext());

        // check for axolotl
        String ownId = SdkHelpers.getUserId(getApplicationContext());
        String deviceId = SdkHelpers.getDeviceId(getApplicationContext());
        // An empty stored device id means none has been saved yet, so one is derived from the
        // Firebase instance id bytes and saved for reuse on later starts.
        if ("".equals(deviceId)) {
            deviceId = String.valueOf(AnanseLibrary.getDeviceId(FirebaseInstanceId.getInstance().getId().getBytes()));
            SdkHelpers.saveDeviceId(getApplicationContext(), deviceId);
        }
        // Needs a stored user id, and the device id string is parsed as an int, so it must hold a
        // decimal number.
        if (ownId != null && ! "".equals(deviceId)) {
            AnanseLibrary.initAxolotl(ownId, Integer.parseInt(deviceId));
        }

        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("im.ananse.action.income".equals(intent.getAction())) {
                    // With the call screen disabled, the device is still woken but no activity
                    // starts.
                    if (callActivityEnabled) {
                        Intent launchIntent = new Intent(getApplicationContext(), CallActivity.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // All extras of the broadcast are copied so CallActivity receives the call
                        // details.
                        launchIntent.putExtras(intent.getExtras());
                        getApplicationContext().startActivity(launchIntent);
                    }

                    // wake up device
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "Call");
                    // The lock is not reference-counted and is taken with a 60000 ms timeout, so
                    // it lets go by itself after one minute.
                    wakeLock.setReferenceCounted(false);
                    if (!wakeLock.isHeld()) wakeLock.acquire(60000);
                } else if("im.ananse.action.statechanged".equals(intent.getAction())) {
                    String callId = intent.getStringExtra("CALL_ID");
                    boolean isCaller = intent.getBooleanExtra("IS_CALLER", false);
                    // The int extra is used as an index into values(), so the sender must send the
                    // constant's position; the default is value() of Incoming (Waiting on the next
                    // line).
                    CallType callType = CallType.values()[intent.getIntExtra("CALL_TYPE", CallType.Incoming.value())];
                    CallStatus status = CallStatus.values()[intent.getIntExtra("CALL_STATUS", CallStatus.Waiting.value())];
                    SendResult historyStatus = null;
                    // Without this extra, historyStatus stays null and the first notification
                    // branch cannot apply.
                    if (intent.hasExtra("CALL_HISTORY_STATUS")) {
                        historyStatus = SendResult.values()[intent.getIntExtra("CALL_HISTORY_STATUS", SendResult.Success.value())];
                    }
                    String conversationId = intent.getStringExtra("CONVERSATION_ID");
                    Conversation conversation = App.getMessageStore().getConversation(conversationId);
                    // The notification shows the name of the conversation's first participant.
                    User user = App.getMessageStore().getIdentity(conversation.getParticipants().get(0));

                    Bundle payload = new Bundle();
                    payload.putBoolean("IS_CALLER", isCaller);
                    payload.putString("CONVERSATION_ID", conversation.getId());
                    payload.putString("CALL_ID", callId);

                    // handle in com.daltenia.app.notification.NotificationHelper
                    if (null != historyStatus && historyStatus == SendResult.Success) {
                        // call history is ready
                        NotificationHelper.cancelNotification(getApplicationContext(), 2);
                    } else if (isCaller && (status == CallStatus.Stoped || status == CallStatus.NegotiationFail)) {
                        // send call message fail or stop by user
                        NotificationHelper.cancelNotification(getApplicationContext(), 2);
                    } else if (suppressCallNotifications) {
                        // Suppression is checked only after the history-ready and caller-stop
                        // cases, so it only turns the remaining show case into a cancel; every
                        // branch uses notification id 2.
                        NotificationHelper.cancelNotification(getApplicationContext(), 2);
                    } else {
                        // Passes callActivityEnabled and the payload bundle holding the caller
                        // flag, the conversation id and the call id.
                        NotificationHelper.showCallNotification(getApplicationContext(), user.getName(), isCaller, callActivityEnabled, status, payload, 2);
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process with
        // one of these two exact action strings reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                callReceiver, new IntentFilter() {
                    {
                        addAction("im.ananse.action.statechanged");
                        addAction("im.ananse.action.income");
                    }
                });

    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onTerminate() {
        super.onTerminate();
        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callReceiver);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            PowerManager.WakeLock proximityLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call");
            if (null != proximityLock) {
                proximityLock.setReferenceCounted(false);
                if (proximityLock.isHeld()) proximityLock.release();
            }
        }
    }
}
