// Stand-in for Firebase Crash Reporting's com.google.firebase.crash.FirebaseCrash: reports go to
// the Android log; nothing is sent anywhere.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
