/*
 * Links Java to the native ananse library. It declares the native entry points for encryption
 * sessions and the audio stack. Its static Java methods read and write prekey bundles, session
 * states and the root store through ChatController, stored as Base64 text. initialize must run
 * first, because those methods and the Firebase logging use the static context and service it
 * sets. getAxolotlEncryption wraps native encrypt and decrypt behind AxolotlEncryption and reports
 * failures as null. audioStackNotificationCallback turns three numbers into a local broadcast.
 */
package im.ananse.sdk.jni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import im.ananse.sdk.AxolotlEncryption;
import im.ananse.sdk.common.ErrorCode;
import im.ananse.sdk.service.ChatController;

import java.util.Map;

@Keep
public class AnanseLibrary {

    private static final String LOG_TAG = "AnanseLibrary";

    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not keep an activity alive.
     */
    static Context mContext;
    static AxolotlEncryption axolotlEncryption;
    static ChatController ananseService;

    static {
        // The four system libraries load before ananse, once per class load. A library that cannot
        // be found throws UnsatisfiedLinkError the first time the class is used.
        System.loadLibrary("c");
        System.loadLibrary("log");
        System.loadLibrary("m");
        System.loadLibrary("stdc++");
        System.loadLibrary("ananse");
    }

    public static void initialize(Context context) {
        // Only the first call sets each field. Later calls keep the stored context and service
        // even when given a different context.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (ananseService == null) {
            // Passes the caller's context to ChatController.getInstance, not the stored
            // application context.
            ananseService = ChatController.getInstance(context);
        }
    }

    public static native int getDeviceId(byte[] publicKey);

    public static native void initAxolotl(String userId, long context);

    public static native void resetSessionState(byte[] userId, long context);

    public static native byte[] encrypt(byte[] input, byte[] userId, long context, boolean isWhisperMessage);

    public static native byte[] encryptGroup(byte[] input, byte[][] userIds, long[][] contexts, int totalDevices);

    public static native byte[] decrypt(byte[] input, byte[] userId, long context);

    public static native void stackOutput(short[] data, int length);

    public static native void stackInput(short[] data, int length);

    public static native String initAudioStack(String user, String password, String realm, String server, String port, String userLogin);

    public static native void setPeer(String peerIp, int peerPort, int isCallee);

    public static native void destroyAudioStack();

    public static byte[] retrievePreKeyBundle(byte[] userAndId, int id) {
        // Decodes userAndId with the platform default charset. Null and empty replies both become
        // a null result, so the caller sees a single "no bundle" value.
        String username = new String(userAndId);
        Log.d(LOG_TAG, "retrievePreKeyBundle - " + username + "-" + id);
        String bundle = ananseService.waitForMessageBundle(username, id);
        if (bundle != null) {
            if (!"".equals(bundle)) {
                return Base64.decode(bundle, Base64.DEFAULT);
            }
        }
        return null;
    }

    public static void savePreKeyBundle(byte[] userAndId, int id, byte[] serializedBundle) {
        // Encoded with Base64.DEFAULT, the same flag retrievePreKeyBundle uses to decode.
        String bundle = new String(Base64.encode(serializedBundle, Base64.DEFAULT));
        String username = new String(userAndId);
        ananseService.sendMessageBundle(username, id, bundle);
        Log.d(LOG_TAG, "savePreKeyBundle - " + username);
    }

    public static byte[] retrieveSessionState(byte[] userAndId, int id) {
        // Follows the same null-or-empty rule as retrievePreKeyBundle, applied to the stored
        // session blob for this user and device id.
        String username = new String(userAndId);
        Log.d(LOG_TAG, "retrieveSessionState - " + username + "-" + id);
        String bundle = ananseService.getStateBlob(username, id);
        if (bundle != null) {
            if (!"".equals(bundle)) {
                return Base64.decode(bundle, Base64.DEFAULT);
            }
        }
        return null;
    }

    public static void saveSessionState(byte[] userAndId, int id, byte[] serializedSession) {
        String bundle = new String(Base64.encode(serializedSession, Base64.DEFAULT));
        String username = new String(userAndId);
        // Logs before saving, whereas savePreKeyBundle logs after sending, so the attempt is
        // logged even if saveStateBlob throws.
        Log.d(LOG_TAG, "saveSessionState - " + username);
        ananseService.saveStateBlob(username, id, bundle);
    }

    /**
     * The root store is read back through getRootStore and written in saveRootStore
     * through updateRootStore. Both sides use Base64 DEFAULT.
     */
    public static byte[] retrieveRootStore() {
        String rootStore = ananseService.getRootStore();
        if (rootStore != null) {
            if (!"".equals(rootStore)) {
                return Base64.decode(rootStore, Base64.DEFAULT);
            }
        }
        return null;
    }

    public static void saveRootStore(byte[] serializedStore) {
        String store = new String(Base64.encode(serializedStore, Base64.DEFAULT));
        ananseService.updateRootStore(store);
    }

    public static AxolotlEncryption getAxolotlEncryption() {
        // Built on the first call and reused after that. The anonymous class keeps no fields of
        // its own.
        if (axolotlEncryption == null) {
            axolotlEncryption = new AxolotlEncryption() {

                @Override
                public String decryptMessage(String message, String userId, long deviceId) {
                    String decrypted = null;

                    try {
                        // message must be Base64 text. The decoded bytes and the user id's
                        // default-charset bytes go to native decrypt, with deviceId as its context
                        // argument.
                        byte[] input = Base64.decode(message.getBytes(), Base64.DEFAULT);
                        byte[] result = decrypt(input, userId.getBytes(), deviceId);
                        // A null or empty result counts as failure. It is logged as a DecryptError
                        // analytics event with code and reason, and the caller gets null. mContext
                        // must already be set.
                        if (result != null && result.length != 0) {
                            decrypted = new String(result);
                        } else {
                            Log.e(LOG_TAG, "Decrypt error");
                            Bundle params = new Bundle();
                            params.putInt("Code", ErrorCode.DecryptError.getCode());
                            params.putString("Reason", "Decrypt error");
                            FirebaseAnalytics.getInstance(mContext).logEvent(ErrorCode.DecryptError.name(), params);
                            return null;
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        FirebaseCrash.report(e);
                        return null;
                    }
                    return decrypted;
                }

                @Override
                public String encryptMessage(String message, Map<String, long[]> arrayId, Boolean sessionStateExist) {
                    // Flattens the map into parallel arrays in keySet order, so userIds[i] and
                    // contexts[i] describe one user and totalDevices sums the length of every
                    // device list. For {"a":[1,2],"b":[7]} that gives two users and totalDevices
                    // 3. An empty map passes empty arrays and 0.
                    int totalDevices = 0;
                    byte[][] userIds = new byte[arrayId.size()][];
                    long[][] contexts = new long[arrayId.size()][];
                    String[] keys = new String[arrayId.size()];
                    arrayId.keySet().toArray(keys);
                    for (int i = 0; i < keys.length; ++i) {
                        userIds[i] = keys[i].getBytes();
                        // A user mapped to null throws NullPointerException at .length.
                        contexts[i] = arrayId.get(keys[i]);
                        totalDevices += contexts[i].length;
                    }
                    byte[] result = encryptGroup(message.getBytes(), userIds, contexts, totalDevices);
                    String encoded = null;
                    // Uses the same failure rule as decryptMessage: null or empty output logs an
                    // EncryptError event and returns null. Unlike decryptMessage, it catches no
                    // exceptions.
                    if (result != null && result.length != 0) {
                        encoded = new String(Base64.encode(result, Base64.DEFAULT));
                    } else {
                        Log.e(LOG_TAG, "Encrypt error");
                        Bundle params = new Bundle();
                        params.putInt("Code", ErrorCode.EncryptError.getCode());
                        params.putString("Reason", "Encrypt error");
                        FirebaseAnalytics.getInstance(mContext).logEvent(ErrorCode.EncryptError.name(), params);
                        return null;
                    }
                    return encoded;
                }
            };
        }
        return axolotlEncryption;
    }

    public static void audioStackNotificationCallback(int type, int code, int data) {
        // The three ints are passed on unchanged as extras. LocalBroadcastManager delivers only to
        // receivers registered in this process, and mContext must already be set by initialize.
        Log.d(LOG_TAG, "audioStackNotificationCallback - type=" + type + " - code=" + code + " - data=" + data);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
        Intent i = new Intent();
        i.setAction("im.ananse.action.audiostack.callback");
        i.putExtra("CALL_AUDIOSTACK_TYPE", type);
        i.putExtra("CALL_AUDIOSTACK_CODE", code);
        i.putExtra("CALL_AUDIOSTACK_DATA", data);
        bm.sendBroadcast(i);
    }

}
