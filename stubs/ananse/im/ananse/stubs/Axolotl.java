// Stands in for the axolotl half of the native library "ananse" (libananse.so): own identity,
// pre-key bundles, sessions per (user, device) and group encryption, handed on to
// libsignal-protocol-java. It keeps no state of its own: every blob goes through a Store, which
// for the app is AnanseLibrary's own callbacks (see ShadowAnanseLibrary).
package im.ananse.stubs;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Byte formats (DataOutputStream, big-endian; "bytes" is an int length, then the bytes):
 * root store = bytes userId, int deviceId, int registrationId, bytes identity key pair,
 * bytes signed pre-key record; pre-key bundle = int registrationId, int deviceId,
 * int signedPreKeyId, bytes signed pre-key, bytes signature, bytes identity key (the bundle has
 * no one-time pre-key, since one bundle per device is published and many senders may use it);
 * group blob = int parts, then per part bytes userId, int deviceId, byte type (2 whisper,
 * 3 pre-key), bytes libsignal message.
 */
public class Axolotl {

    /** The state callbacks of the native library; a blob that was never stored comes back null. */
    public interface Store {
        byte[] retrieveRootStore();

        void saveRootStore(byte[] serializedStore);

        byte[] retrievePreKeyBundle(byte[] userId, int deviceId);

        void savePreKeyBundle(byte[] userId, int deviceId, byte[] serializedBundle);

        byte[] retrieveSessionState(byte[] userId, int deviceId);

        void saveSessionState(byte[] userId, int deviceId, byte[] serializedSession);
    }

    private static final int SIGNED_PRE_KEY_ID = 1;

    private final Store store;
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    public Axolotl(Store store) {
        this.store = store;
    }

    /** A non-negative int taken from the SHA-256 of the given bytes, so equal input gives an equal id. */
    public static int getDeviceId(byte[] publicKey) {
        return ByteBuffer.wrap(sha256(publicKey)).getInt() & 0x7fffffff;
    }

    /** Creates this device's identity unless the root store holds it, then publishes its bundle. */
    public synchronized void initAxolotl(String userId, long context) throws Exception {
        Root root = Root.load(store.retrieveRootStore());
        if (root == null || !root.userId.equals(userId) || root.deviceId != (int) context) {
            IdentityKeyPair identity = KeyHelper.generateIdentityKeyPair();
            root = new Root(userId, (int) context, KeyHelper.generateRegistrationId(false), identity,
                    KeyHelper.generateSignedPreKey(identity, SIGNED_PRE_KEY_ID));
            store.saveRootStore(root.serialize());
        }
        store.savePreKeyBundle(userId.getBytes(), root.deviceId, root.bundle());
    }

    public void resetSessionState(byte[] userId, long context) {
        synchronized (lock(new String(userId), (int) context)) {
            store.saveSessionState(userId, (int) context, new byte[0]);
        }
    }

    /**
     * One part for each listed device that has a session or a published bundle; a device with
     * neither is left out. Null when no part could be made.
     */
    public byte[] encryptGroup(byte[] input, byte[][] userIds, long[][] contexts) throws Exception {
        Root root = Root.load(store.retrieveRootStore());
        if (root == null) {
            throw new NoSessionException("no root store: initAxolotl has not run");
        }
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(parts);
        int count = 0;
        for (int i = 0; i < userIds.length; i++) {
            for (long context : contexts[i]) {
                CiphertextMessage message = encrypt(root, input, userIds[i], (int) context);
                if (message == null) {
                    continue;
                }
                writeBytes(out, userIds[i]);
                out.writeInt((int) context);
                out.writeByte(message.getType());
                writeBytes(out, message.serialize());
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        new DataOutputStream(blob).writeInt(count);
        parts.writeTo(blob);
        return blob.toByteArray();
    }

    /** Decrypts this device's part of a group blob from the given sender; null when it has none. */
    public byte[] decrypt(byte[] input, byte[] userId, long context) throws Exception {
        Root root = Root.load(store.retrieveRootStore());
        if (root == null) {
            throw new NoSessionException("no root store: initAxolotl has not run");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(input));
        for (int parts = in.readInt(); parts > 0; parts--) {
            String receiver = new String(readBytes(in));
            int deviceId = in.readInt();
            int type = in.readByte();
            byte[] message = readBytes(in);
            if (deviceId != root.deviceId || !receiver.equals(root.userId)) {
                continue;
            }
            SignalProtocolAddress address = new SignalProtocolAddress(new String(userId), (int) context);
            synchronized (lock(address.getName(), address.getDeviceId())) {
                InMemorySignalProtocolStore session = open(root, address);
                SessionCipher cipher = new SessionCipher(session, address);
                byte[] plaintext = type == CiphertextMessage.PREKEY_TYPE
                        ? cipher.decrypt(new PreKeySignalMessage(message))
                        : cipher.decrypt(new SignalMessage(message));
                store.saveSessionState(userId, (int) context, session.loadSession(address).serialize());
                return plaintext;
            }
        }
        return null;
    }

    /** One device's message, its session built from its bundle if needed; null without either. */
    private CiphertextMessage encrypt(Root root, byte[] input, byte[] userId, int deviceId) throws Exception {
        SignalProtocolAddress address = new SignalProtocolAddress(new String(userId), deviceId);
        synchronized (lock(address.getName(), deviceId)) {
            InMemorySignalProtocolStore session = open(root, address);
            if (!session.containsSession(address)) {
                byte[] bundle = store.retrievePreKeyBundle(userId, deviceId);
                if (bundle == null) {
                    return null;
                }
                new SessionBuilder(session, address).process(readBundle(bundle));
            }
            CiphertextMessage message = new SessionCipher(session, address).encrypt(input);
            store.saveSessionState(userId, deviceId, session.loadSession(address).serialize());
            return message;
        }
    }

    /** One session is read, advanced and written back by one thread at a time. */
    private Object lock(String userId, int deviceId) {
        return locks.computeIfAbsent(userId + "/" + deviceId, key -> new Object());
    }

    /** A libsignal store for one operation: own keys from the root store, the peer's session if any. */
    private InMemorySignalProtocolStore open(Root root, SignalProtocolAddress address) throws IOException {
        InMemorySignalProtocolStore session = new InMemorySignalProtocolStore(root.identity, root.registrationId);
        session.storeSignedPreKey(root.signedPreKey.getId(), root.signedPreKey);
        byte[] state = store.retrieveSessionState(address.getName().getBytes(), address.getDeviceId());
        if (state != null && state.length > 0) {
            session.storeSession(address, new SessionRecord(state));
        }
        return session;
    }

    private static PreKeyBundle readBundle(byte[] bundle) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bundle));
        int registrationId = in.readInt();
        int deviceId = in.readInt();
        int signedPreKeyId = in.readInt();
        return new PreKeyBundle(registrationId, deviceId, -1, null, signedPreKeyId,
                Curve.decodePoint(readBytes(in), 0), readBytes(in), new IdentityKey(readBytes(in), 0));
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("not a blob of this stand-in");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    static byte[] sha256(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Own user and device, registration id, identity key pair and signed pre-key. */
    private static class Root {
        final String userId;
        final int deviceId;
        final int registrationId;
        final IdentityKeyPair identity;
        final SignedPreKeyRecord signedPreKey;

        Root(String userId, int deviceId, int registrationId, IdentityKeyPair identity, SignedPreKeyRecord signedPreKey) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.registrationId = registrationId;
            this.identity = identity;
            this.signedPreKey = signedPreKey;
        }

        static Root load(byte[] serialized) throws Exception {
            if (serialized == null || serialized.length == 0) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(serialized));
            return new Root(new String(readBytes(in)), in.readInt(), in.readInt(),
                    new IdentityKeyPair(readBytes(in)), new SignedPreKeyRecord(readBytes(in)));
        }

        byte[] serialize() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeBytes(out, userId.getBytes());
            out.writeInt(deviceId);
            out.writeInt(registrationId);
            writeBytes(out, identity.serialize());
            writeBytes(out, signedPreKey.serialize());
            return bytes.toByteArray();
        }

        byte[] bundle() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(registrationId);
            out.writeInt(deviceId);
            out.writeInt(signedPreKey.getId());
            writeBytes(out, signedPreKey.getKeyPair().getPublicKey().serialize());
            writeBytes(out, signedPreKey.getSignature());
            writeBytes(out, identity.getPublicKey().serialize());
            return bytes.toByteArray();
        }
    }
}
