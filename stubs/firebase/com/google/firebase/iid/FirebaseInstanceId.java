// Stand-in for com.google.firebase.iid.FirebaseInstanceId: a random instance id and token, made
// once and then kept in the app's private preferences; nothing is registered anywhere.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Application application) {
        preferences = application.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /** The instance of the running application (real Firebase learns it from its init provider). */
    public static FirebaseInstanceId getInstance() {
        try {
            return new FirebaseInstanceId((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public String getId() {
        return stored("id");
    }

    public String getToken() {
        // Firebase's getToken can return null until a token has been fetched, but this one returns
        // a locally made random token from the first call.
        return stored("token");
    }

    private String stored(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
