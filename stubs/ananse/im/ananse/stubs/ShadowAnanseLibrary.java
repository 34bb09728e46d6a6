// Stands in for the native library "ananse" (libananse.so) under Robolectric: a shadow of
// im.ananse.sdk.jni.AnanseLibrary, registered in src/test/resources/robolectric.properties
// (instrumentedPackages=im.ananse.sdk.jni, so System.loadLibrary is a no-op), that runs each
// native method in Java: axolotl in Axolotl over AnanseLibrary's own state callbacks, audio in
// LoopbackAudioStack. Failures give what the native code gives: null or nothing.
package im.ananse.stubs;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import im.ananse.sdk.jni.AnanseLibrary;

import java.util.Arrays;

@Implements(AnanseLibrary.class)
public class ShadowAnanseLibrary {

    private static final String LOG_TAG = "libananse";

    private static final Axolotl axolotl = new Axolotl(new Axolotl.Store() {
        @Override
        public byte[] retrieveRootStore() {
            return AnanseLibrary.retrieveRootStore();
        }

        @Override
        public void saveRootStore(byte[] serializedStore) {
            AnanseLibrary.saveRootStore(serializedStore);
        }

        @Override
        public byte[] retrievePreKeyBundle(byte[] userId, int deviceId) {
            return AnanseLibrary.retrievePreKeyBundle(userId, deviceId);
        }

        @Override
        public void savePreKeyBundle(byte[] userId, int deviceId, byte[] serializedBundle) {
            AnanseLibrary.savePreKeyBundle(userId, deviceId, serializedBundle);
        }

        @Override
        public byte[] retrieveSessionState(byte[] userId, int deviceId) {
            return AnanseLibrary.retrieveSessionState(userId, deviceId);
        }

        @Override
        public void saveSessionState(byte[] userId, int deviceId, byte[] serializedSession) {
            AnanseLibrary.saveSessionState(userId, deviceId, serializedSession);
        }
    });

    private static volatile LoopbackAudioStack audioStack;

    @Implementation
    protected static int getDeviceId(byte[] publicKey) {
        return Axolotl.getDeviceId(publicKey);
    }

    @Implementation
    protected static void initAxolotl(String userId, long context) {
        try {
            axolotl.initAxolotl(userId, context);
        } catch (Exception e) {
            Log.e(LOG_TAG, "initAxolotl", e);
        }
    }

    @Implementation
    protected static void resetSessionState(byte[] userId, long context) {
        axolotl.resetSessionState(userId, context);
    }

    @Implementation
    protected static byte[] encrypt(byte[] input, byte[] userId, long context, boolean isWhisperMessage) {
        // isWhisperMessage is ignored: a one-user encrypt runs encryptGroup with one context, so
        // the flag never changes the output.
        return encryptGroup(input, new byte[][] {userId}, new long[][] {{context}}, 1);
    }

    @Implementation
    protected static byte[] encryptGroup(byte[] input, byte[][] userIds, long[][] contexts, int totalDevices) {
        try {
            // totalDevices is not passed to Axolotl.
            return axolotl.encryptGroup(input, userIds, contexts);
        } catch (Exception e) {
            Log.e(LOG_TAG, "encryptGroup", e);
            return null;
        }
    }

    @Implementation
    protected static byte[] decrypt(byte[] input, byte[] userId, long context) {
        try {
            return axolotl.decrypt(input, userId, context);
        } catch (Exception e) {
            Log.e(LOG_TAG, "decrypt", e);
            return null;
        }
    }

    @Implementation
    protected static synchronized String initAudioStack(String user, String password, String realm, String server, String port, String userLogin) {
        destroyAudioStack();
        try {
            // The TURN and login arguments are unused; the callback always gets 0, 0 and the
            // packed verification codes.
            audioStack = new LoopbackAudioStack(codes -> AnanseLibrary.audioStackNotificationCallback(0, 0, codes));
            return audioStack.getAddress();
        } catch (Exception e) {
            Log.e(LOG_TAG, "initAudioStack", e);
            return null;
        }
    }

    @Implementation
    protected static synchronized void setPeer(String peerIp, int peerPort, int isCallee) {
        // isCallee is unused, so both sides act alike; with no stack set up, setPeer does nothing.
        if (audioStack != null) {
            audioStack.setPeer(peerIp, peerPort);
        }
    }

    @Implementation
    protected static void stackInput(short[] data, int length) {
        LoopbackAudioStack stack = audioStack;
        if (stack != null) {
            stack.send(data, length);
        }
    }

    @Implementation
    protected static void stackOutput(short[] data, int length) {
        LoopbackAudioStack stack = audioStack;
        if (stack != null) {
            stack.fill(data, length);
        } else {
            Arrays.fill(data, 0, length, (short) 0);
        }
    }

    @Implementation
    protected static synchronized void destroyAudioStack() {
        if (audioStack != null) {
            audioStack.close();
            audioStack = null;
        }
    }
}
