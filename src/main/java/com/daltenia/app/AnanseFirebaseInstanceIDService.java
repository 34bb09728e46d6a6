/*
 * Runs when the push token is refreshed. It derives a numeric device id from the Firebase instance
 * id and stores it with the new token. It then starts the endpoint sync service with a
 * "SET_PUSH_TOKEN" action carrying that device id.
 */
package com.daltenia.app;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.service.AnanseEndpointSyncService;

@SuppressWarnings("unused")
public class AnanseFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private final String logTag = "firebase";

    @Override
    public void onTokenRefresh() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // This is the same native call on the instance id bytes that App.onCreate makes when no
        // device id has been saved yet.
        int deviceId = AnanseLibrary.getDeviceId(FirebaseInstanceId.getInstance().getId().getBytes());
        SdkHelpers.saveRegistration(getApplicationContext(), fcmToken, String.valueOf(deviceId));
        // The chat server learns where to push this device's messages.
        startService(new Intent(this, AnanseEndpointSyncService.class).setAction("SET_PUSH_TOKEN")
                .putExtra("DEVICE_ID", String.valueOf(deviceId)));
        Log.d(logTag, "FCM token refreshed - deviceId: " + deviceId);
    }

}
