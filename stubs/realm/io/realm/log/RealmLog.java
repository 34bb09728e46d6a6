// Stand-in for Realm Java 3.x's io.realm.log.RealmLog: debug messages go to the Android log.
package io.realm.log;

import android.util.Log;

public final class RealmLog {
    private RealmLog() {
    }

    /** debug(String, Object...) */
    public static void a(String message, Object... args) {
        // Always logged; Realm filters debug messages by its log level.
        Log.d("REALM", String.format(message, args));
    }
}
