/*
 * Builds a test world of this process's SDK, as one device, plus Peer devices against a
 * StubServer. The constructor resets the SDK's static state by reflection and points the
 * preferences at the new server. signIn gets a token through the server's HTTP authorisation flow
 * and authorises over the endpoint service; signUp adds user creation, a saved session, contact
 * lookup and axolotl setup. Nothing in the SDK runs on its own: Robolectric only queues started
 * services, so await drains that queue, idles the main looper and polls its condition. Each peer
 * collects frames on its socket thread into a locked list that Peer.await takes from.
 */
package im.ananse.sdk;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.stubs.Axolotl;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * This process's SDK as one device against the stub server, and peers that speak the chat
 * protocol themselves with the same stand-in crypto. The test plays the host: {@link #await}
 * starts the services that the SDK asked for, one instance per class as Android would, and runs
 * the main looper, until a condition holds. Use: {@code env = new TwoDevices(); Peer bob =
 * env.peer("bob@example.org", "bob"); env.signUp("alice@example.org", "alice", bob);} then the
 * SDK's calls, {@code bob.sendMessage(message, env.userId + "/" + env.deviceId)},
 * {@code bob.receive()} and {@code env.await(condition)}; {@link #stop()} in @After.
 */
public final class TwoDevices {
    /**
     * Bounds every await and each peer's wait for a published bundle.
     */
    public static final long TIMEOUT_MS = 8000;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in the constructor and stopped in stop.
     */
    public final StubServer server;
    /** The local broadcasts of the sign-in screens' actions, as they arrived. */
    public final List<Intent> localBroadcasts = new CopyOnWriteArrayList<>();
    /** Every service intent that runServices started, in order. */
    public final List<Intent> started = new CopyOnWriteArrayList<>();
    /**
     * Fetched only after the constructor has cleared the singleton fields, so each test gets a new
     * instance.
     */
    public SdkManager client;
    public ChatController controller;
    /**
     * Null until signIn.
     */
    public String userId;
    /**
     * First derived from run alone, then replaced in signIn by one derived from run and the
     * address.
     */
    public String deviceId;
    /**
     * Keyed by class name, one controller per service class, created on first start and reused
     * after.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Kept only so stop can close them.
     */
    private final List<Peer> peers = new ArrayList<>();
    /** Device ids differ from test to test: a session of an earlier test may still be locked by its threads. */
    private final String run = UUID.randomUUID().toString();
    /**
     * Incremented before use, so the first start id is 1, matching positions in started.
     */
    private int startId;

    /** Clears what the last test left in the SDK's statics, starts the server, names it in ENDPOINT_URL and AUTH_SERVER, and gives this device an id as App does. */
    public TwoDevices() throws Exception {
        // Clearing the singleton fields makes each getInstance below build a new object;
        // LocalBroadcastManager names its field mInstance.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ChatController.class, Repository.class, LocalBroadcastManager.class}) {
            set(c, c == LocalBroadcastManager.class ? "mInstance" : "instance", null);
        }
        for (String name : new String[]{"mContext", "ananseService", "axolotlEncryption"}) {
            set(AnanseLibrary.class, name, null);
        }
        // Also empties the pending-intent queue and resets the connecting flag the last test may
        // have left set.
        closeSocket();
        // FileProvider keeps the roots of the first test's folders.
        ((Map<?, ?>) get(android.support.v4.content.FileProvider.class, "sCache")).clear();
        SdkHelpers.contacts.clear();
        SdkManager.openConversationId = "";
        // The controller is obtained and cleared before SdkManager is created.
        controller = ChatController.getInstance(app);
        controller.clearAllData();
        client = SdkManager.getInstance(app);
        server = new StubServer(0).start();
        // A fresh device id before sign-in, derived from this run's UUID bytes.
        deviceId = String.valueOf(AnanseLibrary.getDeviceId(run.getBytes()));
        // clear() first, so no token, user id or name from an earlier test stays in the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("DEVICE_ID", deviceId)
                .putString("ENDPOINT_URL", server.getEndpointUrl()).putString("AUTH_SERVER", server.getAuthServer()).commit();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"ACTION_AUTHORIZE_USER_RESULT", "ACTION_LOGIN_RESULT",
                "ACTION_CHECK_USER_RESULT", "ACTION_CREATE_USER_RESULT"}) {
            filter.addAction(action);
        }
        // Records the sign-in result broadcasts in arrival order; awaitLocal takes them out as it
        // matches them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent);
            }
        }, filter);
    }

    /** Signs in at the stub (sign-in stand-in) and authorises this device with the chat server, as IntroActivity does. */
    public void signIn(String email) throws Exception {
        String token = accessToken(server, email);
        // The user id is the subject the server reports for this token.
        userId = userIdOf(server, token);
        // The same address gives the same device id within one run, while another run gets a
        // different one.
        deviceId = String.valueOf(AnanseLibrary.getDeviceId((run + email).getBytes()));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_ID", userId)
                .putString("ACCESS_TOKEN", token).putString("DEVICE_ID", deviceId).putString("EMAIL", email).commit();
        // Only queued here; awaitLocal below runs it.
        app.startService(new Intent(app, AnanseEndpointSyncService.class).setAction("AUTHORIZE_USER"));
        // The default of false makes a missing RESULT count as a refusal.
        if (!awaitLocal("ACTION_AUTHORIZE_USER_RESULT").getBooleanExtra("RESULT", false)) throw new AssertionError("not authorised");
    }

    /** signIn, then the user is created and saved, axolotl set up and contacts found, as UsernameFragment does. */
    public void signUp(String email, String username, Peer... contacts) throws Exception {
        signIn(email);
        Intent create = new Intent(app, AnanseEndpointSyncService.class).setAction("CREATE_USER")
                .putExtra("USER_ID", userId).putExtra("USER_NAME", username)
                .putExtra("HASHES", new String[]{SdkHelpers.sha256Hex(email)});
        app.startService(create);
        // Only waits for the broadcast and consumes it; its result is not checked.
        awaitLocal("ACTION_CREATE_USER_RESULT");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("USER_NAME", username).commit();
        // The username is passed for both name arguments.
        client.saveUserSession(userId, username, username, email, null, "");
        findContacts(contacts);
        // Runs after findContacts, with the device id parsed back to an int.
        AnanseLibrary.initAxolotl(userId, Integer.parseInt(deviceId));
        // Starts whatever initAxolotl asked for, such as publishing this device's bundle.
        runServices();
    }

    /** The peers as address-book contacts: GET_CONTACTS by e-mail hash, then their bundles are stored. */
    public void findContacts(final Peer... contacts) throws Exception {
        ArrayList<String> hashes = new ArrayList<>();
        for (Peer peer : contacts) {
            // An address-book entry holding the peer's name and address.
            im.ananse.sdk.ui.contacts.User user = new im.ananse.realmpersistence.model.AnanseParticipant();
            user.setName(peer.username);
            user.setEmail(peer.email);
            hashes.add(SdkHelpers.sha256Hex(peer.email));
            // Stored under the hash just added, which is the key GET_CONTACTS sends.
            SdkHelpers.contacts.put(hashes.get(hashes.size() - 1), user);
        }
        app.startService(new Intent(app, AnanseEndpointSyncService.class).setAction("GET_CONTACTS").putExtra("HASHES", hashes));
        // Done once each peer's device id is stored for its user; with no peers this holds at
        // once.
        await(() -> {
            for (Peer peer : contacts) {
                if (!controller.getDeviceIdsForUser(peer.userId).contains(String.valueOf(peer.deviceId))) return false;
            }
            return true;
        });
    }

    /** The instance of this service that runServices created, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // Null when runServices never started that class.
        return service == null ? null : type.cast(service.get());
    }

    /** Starts, with its intent, each service that was asked for since the last call. */
    public void runServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, and services started during a
        // startCommand join the queue and are picked up by this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    // Created on the first start only, so the service keeps its state across
                    // starts, as Android keeps one instance.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            started.add(intent);
            // Flags 0 and the next start id; FileStorageService stops itself with such an id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs services and the main looper (on the test's thread) until the condition holds; fails after TIMEOUT_MS. */
    public void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Services and the looper only run on the main looper's thread; from another thread,
            // such as a crypto callback inside a peer's await, this only polls.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runServices();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Checked after each round of work, and again before the timeout test, so a condition
            // that holds on the last round still passes.
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start an activity of this type, passing over other starts; returns its intent. */
    public Intent awaitStart(final Class<? extends android.app.Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            // Drains started activities, dropping others, and stops at the first match so later
            // starts stay queued.
            for (Intent started; found[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(started.getComponent().getClassName())) found[0] = started;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first local broadcast with this action, waited for. */
    public Intent awaitLocal(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            // The list is copy-on-write, so removing the match while iterating is allowed; the
            // intent is consumed, and a second call for the same action waits for a new broadcast.
            for (Intent intent : localBroadcasts) {
                if (action.equals(intent.getAction())) {
                    localBroadcasts.remove(intent);
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A peer device, signed in, its user created with its own address's hash and its bundle published. */
    public Peer peer(String email, String username) throws Exception {
        // The index joins the device id seed, so two peers with the same address get different
        // devices of one user.
        Peer peer = new Peer(this, email, username, peers.size());
        peers.add(peer);
        return peer;
    }

    public void stop() throws Exception {
        // Peers go first, then services, then the SDK's socket, and the server last.
        for (Peer peer : peers) peer.close();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        closeSocket();
        server.stop();
    }

    /** The endpoint service's socket and what it keeps beside it, back to a process that never connected. */
    private static void closeSocket() throws Exception {
        Object socket = get(AnanseEndpointSyncService.class, "webSocket");
        // Closed before the field is nulled, so the old connection does not keep running.
        if (socket != null) ((com.koushikdutta.async.http.WebSocket) socket).close();
        set(AnanseEndpointSyncService.class, "webSocket", null);
        set(AnanseEndpointSyncService.class, "messageStore", null);
        ((java.util.Collection<?>) get(AnanseEndpointSyncService.class, "pendingIntents")).clear();
        ((java.util.concurrent.atomic.AtomicBoolean) get(AnanseEndpointSyncService.class, "connecting")).set(false);
        // Resets the stored clock offset from the last server.
        AnanseEndpointSyncService.serverTimeDiff = 0L;
    }

    /** The access token of the stub's sign-in: the auth endpoint redirects with a code, the token endpoint trades it. */
    public static String accessToken(StubServer server, String email) throws Exception {
        String openId = server.getAuthServer() + "/auth/realms/app-stage/protocol/openid-connect/";
        // Redirects are not followed, so the Location header with the code can be read from this
        // response.
        HttpURLConnection auth = (HttpURLConnection) new URL(openId + "auth?client_id=account&redirect_uri="
                + URLEncoder.encode("app:/cb", "UTF-8") + "&login_hint=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        auth.setInstanceFollowRedirects(false);
        // Keeps only the value of the code parameter: from a Location ending in ?code=abc&state=x
        // it takes abc.
        String code = auth.getHeaderField("Location").replaceAll(".*[?&]code=([^&]*).*", "$1");
        HttpURLConnection token = (HttpURLConnection) new URL(openId + "token").openConnection();
        // setDoOutput makes the connection send the form as a POST.
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&redirect_uri=app%3A%2Fcb&code=" + code).getBytes(StandardCharsets.UTF_8));
        return read(token).getString("access_token");
    }

    /** The user id (sub) that the userinfo endpoint gives for the token. */
    public static String userIdOf(StubServer server, String accessToken) throws Exception {
        HttpURLConnection info = (HttpURLConnection) new URL(server.getAuthServer()
                + "/auth/realms/app-stage/protocol/openid-connect/userinfo").openConnection();
        info.setRequestProperty("Authorization", "Bearer " + accessToken);
        return read(info).getString("sub");
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            // The reply body is parsed as one JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // Works only for static fields, which are all this class reads.
        return field.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields only, as in get.
        field.set(null, value);
    }

    /** Another device, speaking the chat protocol over its own WebSocket, its axolotl state in memory. */
    public static final class Peer extends WebSocketClient {
        public final String email;
        public final String username;
        public final String userId;
        public final int deviceId;
        private final TwoDevices host;
        /**
         * Filled on the socket thread by onMessage; every access holds its lock.
         */
        private final List<JSONObject> frames = new ArrayList<>();
        /**
         * Holds the root store under "root" and each session under its user/device key.
         */
        private final Map<String, byte[]> state = new ConcurrentHashMap<>();
        private final Axolotl axolotl = new Axolotl(new Axolotl.Store() {
            public byte[] retrieveRootStore() { return state.get("root"); }
            public void saveRootStore(byte[] store) { state.put("root", store); }
            /** Asks the server until the bundle is there (the SDK's SET_MESSAGE_BUNDLE may still be on its way). */
            public byte[] retrievePreKeyBundle(byte[] user, int device) {
                try {
                    // Asks again every 100 ms until TIMEOUT_MS, then returns null.
                    for (long end = System.currentTimeMillis() + TIMEOUT_MS; System.currentTimeMillis() < end; Thread.sleep(100)) {
                        send("GET_MESSAGE_BUNDLES", new JSONObject().put("participantIds", new JSONArray().put(new String(user))));
                        JSONArray found = await("GET_MESSAGE_BUNDLES").getJSONArray("data");
                        for (int i = 0; i < found.length(); i++) {
                            JSONObject bundle = found.getJSONObject(i);
                            if (bundle.getString("deviceId").equals(String.valueOf(device))) {
                                // Bundles travel base64-encoded; the MIME decoder also accepts
                                // line breaks.
                                return Base64.getMimeDecoder().decode(bundle.getString("payload"));
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
            public void savePreKeyBundle(byte[] user, int device, byte[] bundle) {
                // Publishes under this peer's userId, not the user argument.
                send("SET_MESSAGE_BUNDLE", map("userId", userId, "deviceId", String.valueOf(device),
                        "payload", Base64.getEncoder().encodeToString(bundle), "platform", "Android", "pushToken", ""));
            }
            public byte[] retrieveSessionState(byte[] user, int device) { return state.get(new String(user) + "/" + device); }
            public void saveSessionState(byte[] user, int device, byte[] session) { state.put(new String(user) + "/" + device, session); }
        });

        Peer(TwoDevices host, String email, String username, int index) throws Exception {
            // The same endpoint URL with its scheme changed to ws.
            super(new URI(host.server.getEndpointUrl().replace("http:", "ws:")));
            this.host = host;
            StubServer server = host.server;
            this.email = email;
            this.username = username;
            String token = accessToken(server, email);
            userId = userIdOf(server, token);
            // Seeded with the run, the index and the address, as described at peer.
            deviceId = AnanseLibrary.getDeviceId((host.run + index + email).getBytes());
            if (!connectBlocking()) throw new AssertionError("peer did not connect");
            send("AUTHORIZE_USER", map("accessToken", token, "userId", userId));
            // Each reply frame carries the result under data.
            if (!await("AUTHORIZE_USER").getJSONObject("data").getBoolean("result")) throw new AssertionError("peer not authorised");
            // The user is created with the hash of its own address, which is how findContacts
            // finds it.
            send("CREATE_USER", map("userId", userId, "username", username, "clientApiVersion", 29)
                    .put("hashes", new JSONArray().put(SdkHelpers.sha256Hex(email))));
            await("CREATE_USER");
            // Set up last, so the bundle it saves is published over the authorised socket.
            axolotl.initAxolotl(userId, deviceId);
        }

        public String path() {
            return userId + "/" + deviceId;
        }

        /** One frame {userId, deviceId, action, data}, as the SDK sends them. */
        public void send(String action, Object data) {
            try {
                // Every frame names this peer's user and device; the device id is sent as a
                // string.
                send(new JSONObject().put("userId", userId).put("deviceId", String.valueOf(deviceId))
                        .put("action", action).put("data", data).toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Takes the first frame with this action that arrived or arrives within TIMEOUT_MS; on the
         * test's thread the host's part (services, main looper) goes on meanwhile.
         */
        public JSONObject await(String action) throws Exception {
            final JSONObject[] found = new JSONObject[1];
            // Through host.await, the SDK's services and looper keep running while this waits on
            // the main thread.
            host.await(() -> {
                synchronized (frames) {
                    for (Iterator<JSONObject> it = frames.iterator(); it.hasNext(); ) {
                        JSONObject frame = it.next();
                        // Takes the oldest frame with this action and leaves the other frames for
                        // later awaits.
                        if (action.equals(frame.optString("action"))) {
                            it.remove();
                            found[0] = frame;
                        }
                        if (found[0] != null) return true;
                    }
                    // Releases the lock for up to 20 ms so onMessage can add frames; its notifyAll
                    // ends the wait early.
                    frames.wait(20);
                    return false;
                }
            });
            return found[0];
        }

        /** Encrypts the message for the given "user/device" paths and sends it; returns the server id. */
        public String sendMessage(Message message, String... receivers) throws Exception {
            byte[][] users = new byte[receivers.length][];
            long[][] devices = new long[receivers.length][];
            JSONArray paths = new JSONArray();
            for (int i = 0; i < receivers.length; i++) {
                // Splits at the last slash, giving one user and one device per receiver path.
                users[i] = receivers[i].substring(0, receivers[i].lastIndexOf('/')).getBytes();
                devices[i] = new long[]{Long.parseLong(receivers[i].substring(receivers[i].lastIndexOf('/') + 1))};
                paths.put(receivers[i]);
            }
            // The message is encrypted as JSON for all receivers at once.
            byte[] body = axolotl.encryptGroup(FileUtility.messageToJson(message).getBytes(), users, devices);
            return sendBody(Base64.getEncoder().encodeToString(body), paths);
        }

        /** Sends a body as it is, e.g. one that no device can decrypt; returns the server id. */
        public String sendBody(String body, JSONArray receivers) throws Exception {
            // A random local id; the server answers with its own messageId.
            String localId = UUID.randomUUID().toString();
            send("SEND_MESSAGE", map("localMsgId", localId, "senderOriginatorId", path(), "body", body,
                    "timestamp", System.currentTimeMillis()).put("receiverOriginatorIds", receivers));
            return await("SEND_MESSAGE").getJSONObject("data").getString("messageId");
        }

        /** The next message pushed to this device, decrypted (null if it cannot be) and acked with its status. */
        public Message receive() throws Exception {
            // Takes the first message of the next GET_MESSAGES frame; others in the same frame are
            // not read.
            JSONObject sent = await("GET_MESSAGES").getJSONArray("data").getJSONObject(0);
            String sender = sent.getString("senderOriginatorId");
            byte[] plain;
            try {
                // The sender path is split at its last slash into the user bytes and the device
                // number.
                plain = axolotl.decrypt(Base64.getMimeDecoder().decode(sent.getString("body")),
                        sender.substring(0, sender.lastIndexOf('/')).getBytes(), Long.parseLong(sender.substring(sender.lastIndexOf('/') + 1)));
            } catch (Exception e) {
                // Any failure to decrypt counts as undecryptable and is reported as ERROR.
                plain = null;
            }
            send("SET_MESSAGE_STATUS", new JSONArray().put(map("messageId", sent.getString("messageId"), "status", plain == null ? "ERROR" : "OK")));
            Message message = plain == null ? null : FileUtility.readMessageJson(new String(plain));
            // The id becomes the server's message id, which tests compare with server ids.
            if (message != null) message.setId(sent.getString("messageId"));
            return message;
        }

        /** The content of a part sent to this device: fetched from its presigned URL and decrypted. */
        public byte[] fetch(MessagePart part) throws Exception {
            send("GET_GET_PRESIGNED_URL", new JSONObject().put("objectName", part.getObjectName()));
            String url = await("GET_GET_PRESIGNED_URL").getJSONObject("data").getString("url");
            try (InputStream in = new URL(url).openStream()) {
                // The object is stored encrypted and is decrypted with the part's password.
                return new AES256JNCryptor().decryptData(in.readAllBytes(), part.getFilePassword().toCharArray());
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            synchronized (frames) {
                try {
                    frames.add(new JSONObject(text));
                } catch (org.json.JSONException e) {
                    // A frame that is not JSON fails on the socket thread.
                    throw new IllegalStateException(e);
                }
                frames.notifyAll();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            // Errors are only printed; a test sees them as a timeout in await.
            ex.printStackTrace();
        }

        /**
         * Takes alternating keys and values; keys must be strings, and an odd count fails on the
         * missing last value.
         */
        private static JSONObject map(Object... keysAndValues) {
            JSONObject object = new JSONObject();
            try {
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    object.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return object;
        }
    }
}
