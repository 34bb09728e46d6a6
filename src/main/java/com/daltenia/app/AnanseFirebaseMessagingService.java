/*
 * Turns incoming push messages into work for the chat SDK by dispatching on the "ACTION" entry of
 * the data map. Nothing happens unless the message store reports a connection. The message, roster
 * and message-status fetch actions start the endpoint sync service with the matching action name.
 * A "CALL" action parses a JSON payload and hands the encrypted call to the chat controller.
 */
package com.daltenia.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.contacts.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AnanseFirebaseMessagingService extends FirebaseMessagingService {
    private final String logTag = "AnanseFirebaseService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Log data to Logcat
        Log.d(logTag, remoteMessage.getFrom());
        // The notification part is only logged; routing depends only on the data map.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, remoteMessage.getNotification().getBody());
        }
        // While disconnected, every action is dropped, calls included, so a push that arrives then
        // has no effect.
        if (!App.getMessageStore().isConnected()) {
            return;
        }
        Intent launchIntent;
        if("GET_MESSAGES".equals(remoteMessage.getData().get("ACTION"))) {
            launchIntent = new Intent(this, AnanseEndpointSyncService.class);
            launchIntent.setAction("GET_MESSAGES");
            this.startService(launchIntent);
        } else if("GET_ROSTER".equals(remoteMessage.getData().get("ACTION"))) {
            // The roster request needs the signed-in user's name and avatar, so it is skipped when
            // there is no authenticated user.
            User provider = App.getMessageStore().getAuthenticatedUser();
            if (provider == null)
                return;
            Bundle payload = new Bundle();
            // The stored push token is sent with the roster request alongside the profile fields.
            payload.putString("FCM_TOKEN", SdkHelpers.getFcmToken(getApplicationContext()));
            payload.putString("NAME", provider.getName());
            payload.putString("AVATAR_URL", provider.getAvatarUrl());

            launchIntent = new Intent(this, AnanseEndpointSyncService.class);
            launchIntent.setAction("GET_ROSTER");
            launchIntent.putExtras(payload);
            this.startService(launchIntent);
        } else if("GET_MESSAGE_STATUS".equals(remoteMessage.getData().get("ACTION"))) {
            Bundle payload = new Bundle();
            launchIntent = new Intent(this, AnanseEndpointSyncService.class);
            launchIntent.setAction("GET_MESSAGE_STATUS");
            launchIntent.putExtras(payload);
            this.startService(launchIntent);
        } else if("CALL".equals(remoteMessage.getData().get("ACTION"))) {
            // PAYLOAD must be a JSON object with string "body" and "sender", integer "deviceId"
            // and array "receivers"; a missing key or malformed JSON throws and lands in the
            // catch.
            String payloadStr = remoteMessage.getData().get("PAYLOAD");
            try {
                JSONObject payload = new JSONObject(payloadStr);
                String encodedCallBytes = payload.getString("body");
                String from = payload.getString("sender");
                int deviceId = payload.getInt("deviceId");
                JSONArray participantJsons = payload.getJSONArray("receivers");
                List<String> participants = new ArrayList<>();
                // Receiver ids are copied into a plain string list in array order.
                for (int i = 0; i < participantJsons.length(); i++)
                    participants.add(participantJsons.getString(i));
                ChatController.getInstance(getApplicationContext()).handleEncryptedCallMessage(encodedCallBytes, from, deviceId, participants);
            } catch (Exception e) {
                Log.i(logTag, e.getMessage(), e);
                FirebaseCrash.report(e);
            }
        } else if("RESET_MESSAGE_BUNDLE".equals(remoteMessage.getData().get("ACTION"))){
        }
    }
}
