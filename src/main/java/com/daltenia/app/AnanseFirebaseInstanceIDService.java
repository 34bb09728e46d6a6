package com.daltenia.app;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;

@SuppressWarnings("unused")
public class AnanseFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private final String logTag = "firebase";

    @Override
    public void onTokenRefresh() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // This must match the derivation in App.onCreate so that both produce the same device ID
        // for this Firebase instance.
        int deviceId = AnanseLibrary.getDeviceId(FirebaseInstanceId.getInstance().getId().getBytes());
        // The token and the device ID are saved together, so the stored registration always
        // belongs to one refresh.
        SdkHelpers.saveRegistration(getApplicationContext(), fcmToken, String.valueOf(deviceId));
        Log.d(logTag, "FCM token refreshed - deviceId: " + deviceId);
    }

}
