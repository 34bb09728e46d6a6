/*
 * Runs the SDK's sync jobs end to end against a StubServer. setUp builds a fresh TwoDevices for
 * each test. Each test then adds peer devices with their own WebSockets, drives this device
 * through service intents or SdkManager and ChatController calls, and waits with env.await,
 * env.awaitLocal or a peer's await for the effect on the server, the store or the broadcasts.
 * Peers meant to be known contacts must exist before signUp, which looks them up. Some tests reach
 * into AnanseEndpointSyncService's static socket and pending-intent queue by reflection, to drop
 * the connection or to seed queued requests.
 */
package im.ananse.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.koushikdutta.async.http.WebSocket;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.storage.FileStorageService;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync jobs against the stub server: this device (Alice) through the SDK, Bob as peer devices.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Rebuilt for every test and stopped after it; holds the server, the SDK singletons and the
     * peers.
     */
    private TwoDevices env;

    @Before
    public void setUp() throws Exception {
        // The constructor resets the SDK's statics, so each test starts with no socket, an empty
        // queue and an empty store.
        env = new TwoDevices();
    }

    @After
    public void tearDown() throws Exception {
        // Closes peers, destroys the created services and stops the server, so nothing leaks into
        // the next test's statics.
        env.stop();
    }

    private Intent service(String action) {
        // Starting this only queues it in Robolectric; it runs when env.runServices or env.await
        // drains the queue.
        return new Intent(env.app, AnanseEndpointSyncService.class).setAction(action);
    }

    private Message sendToBob(TwoDevices.Peer bob, MessagePart part, MessageType type) {
        // The conversation is created by this user with the peer's user as its only participant.
        Conversation conversation = env.client.newConversation(env.userId, new ConversationOptions(), Collections.singletonList(bob.userId));
        Message message = env.client.newMessage(part);
        message.setMessageType(type);
        message.setConversation(conversation);
        env.client.sendMessage(message);
        // Starts the services the send asked for now, rather than on the caller's next await.
        env.runServices();
        // The returned message carries the local id; the server id is only known from the peer's
        // receive.
        return message;
    }

    /** A static field of the endpoint service: its socket, its queue. */
    private static Object endpoint(String name) throws Exception {
        Field field = AnanseEndpointSyncService.class.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only because the fields read here are static.
        return field.get(null);
    }

    /**
     * Only closes the live socket and leaves the statics in place, so the service finds a dropped
     * connection; a socket must exist, so call it only after signIn.
     */
    private static void closeSocket() throws Exception {
        ((WebSocket) endpoint("webSocket")).close();
    }

    /** Waits until this device has acked the sender's message with OK. */
    private void awaitOk(TwoDevices.Peer sender, String serverId) throws Exception {
        // Polls through the sender's own socket: each round asks the server for the sender's
        // message statuses.
        env.await(() -> {
            sender.send("GET_MESSAGE_STATUS", new JSONObject());
            JSONArray statuses = sender.await("GET_MESSAGE_STATUS").getJSONArray("data");
            for (int i = 0; i < statuses.length(); i++) {
                JSONObject status = statuses.getJSONObject(i);
                // The device status is keyed by this device's path, userId/deviceId; optString
                // gives an empty string while this device has not acked, so the poll goes on until
                // TIMEOUT_MS.
                if (serverId.equals(status.getString("messageId")))
                    return "OK".equals(status.getJSONObject("deviceStatus").optString(env.userId + "/" + env.deviceId));
            }
            // The server may not list the message yet; that is a miss, not a failure.
            return false;
        });
    }

    private static String text(Message message) throws Exception {
        // Reads the first part as UTF-8 text, so it expects a text message with its text at index
        // 0.
        return new String(message.getMessageParts().get(0).getData(), "UTF-8");
    }

    @Test
    public void signedInUserIsAuthorisedAndItsUsernameLookedUp() throws Exception {
        // Stores an id and a token the server never issued, with no sign-in, so the authorisation
        // must be refused.
        PreferenceManager.getDefaultSharedPreferences(env.app).edit().putString("USER_ID", "alice")
                .putString("ACCESS_TOKEN", "not issued").putString("DEVICE_ID", "7").commit();
        env.app.startService(service("AUTHORIZE_USER"));
        // The default of true makes a broadcast without RESULT fail the assertion as well.
        assertFalse(env.awaitLocal("ACTION_AUTHORIZE_USER_RESULT").getBooleanExtra("RESULT", true));

        // signIn takes its own authorisation result out of localBroadcasts through awaitLocal.
        env.signIn("alice@example.org");
        env.app.startService(service("GET_USERNAME").putExtra("USER_ID", env.userId));
        // The name is empty because this user was never created with CREATE_USER.
        assertEquals("", env.awaitLocal("ACTION_LOGIN_RESULT").getStringExtra("USER_NAME"));
        // Answered once: the queued AUTHORIZE_USER is not sent again after the connection's own.
        assertFalse(env.localBroadcasts.stream().anyMatch(i -> "ACTION_AUTHORIZE_USER_RESULT".equals(i.getAction())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queuedRequestsWaitForTheNextConnectionWhenTheSocketClosesDuringTheirReplay() throws Exception {
        env.signIn("alice@example.org");
        // The next request has to connect again, and the queue below is replayed after that
        // connection is authorised.
        closeSocket();
        // The first queued request's sender closes the socket that sent it; the second is left.
        Queue<Intent> queue = (Queue<Intent>) endpoint("pendingIntents");
        // With a null handler, onReceiveResult runs on the thread that sends the result, so the
        // socket closes in the middle of the replay.
        queue.add(service("GET_MESSAGE_STATUS").putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    closeSocket();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }));
        // This request's ACTION_LOGIN_RESULT can only come if it is kept for, and replayed on, a
        // later connection.
        queue.add(service("GET_USERNAME").putExtra("USER_ID", env.userId));
        // Starts the connection whose authorisation replays the queue.
        env.app.startService(service("AUTHORIZE_USER"));
        assertEquals("", env.awaitLocal("ACTION_LOGIN_RESULT").getStringExtra("USER_NAME"));
    }

    @Test
    public void requestDuringTheAuthorizationWaitsForTheSameConnection() throws Exception {
        // Each connection the service opens; the assertion below expects exactly one.
        List<org.java_websocket.WebSocket> opened = new CopyOnWriteArrayList<>();
        // The raw text frames the service sends, searched by action name.
        List<String> frames = new CopyOnWriteArrayList<>();
        // A chat server that answers the authorization only when the test says so.
        WebSocketServer held = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) { opened.add(conn); }
            public void onMessage(org.java_websocket.WebSocket conn, String message) { frames.add(message); }
            public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) { }
            public void onError(org.java_websocket.WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        held.start();
        try {
            // start() binds on its own thread, and port 0 lets the system pick one, so the real
            // port is only known once getPort is positive.
            env.await(() -> held.getPort() > 0);
            // Points the service at the held server; no token is stored, since this server answers
            // only what the test sends.
            PreferenceManager.getDefaultSharedPreferences(env.app).edit().putString("USER_ID", "alice")
                    .putString("ENDPOINT_URL", "http://127.0.0.1:" + held.getPort() + "/api").commit();
            // GET_USERNAME makes the service connect and send AUTHORIZE_USER, which stays
            // unanswered for now.
            env.app.startService(service("GET_USERNAME").putExtra("USER_ID", "alice"));
            env.await(() -> frames.stream().anyMatch(frame -> frame.contains("AUTHORIZE_USER")));
            env.app.startService(service("CHECK_USER").putExtra("USER_NAME", "bob"));
            // Both requests wait in pendingIntents while the authorisation is open.
            env.await(() -> ((Queue<?>) endpoint("pendingIntents")).size() == 2);

            // Answers the authorisation by hand on the first connection, in the frame shape the
            // service reads.
            opened.get(0).send("{\"action\":\"AUTHORIZE_USER\",\"data\":{\"result\":true}}");
            env.await(() -> frames.stream().anyMatch(frame -> frame.contains("CHECK_USER")));
            // Keeps the services and looper running for one more second, so a second connection
            // would have time to open before the count is checked.
            long settled = System.currentTimeMillis() + 1000;
            env.await(() -> System.currentTimeMillis() > settled);
            assertEquals(1, opened.size());
        } finally {
            // Stops the held server even when an assertion fails.
            held.stop();
        }
    }

    @Test
    public void usernameIsCheckedAndUserCreated() throws Exception {
        env.peer("bob@example.org", "bob");
        env.signIn("alice@example.org");
        env.app.startService(service("CHECK_USER").putExtra("USER_NAME", "bob"));
        // The peer created its user named bob, so the name is taken; the default of false makes a
        // missing extra fail.
        assertTrue(env.awaitLocal("ACTION_CHECK_USER_RESULT").getBooleanExtra("RESULT", false));
        env.app.startService(service("CHECK_USER").putExtra("USER_NAME", "alice"));
        // This user has no name yet, so the same check comes back false.
        assertFalse(env.awaitLocal("ACTION_CHECK_USER_RESULT").getBooleanExtra("RESULT", true));

        env.app.startService(service("CREATE_USER").putExtra("USER_ID", env.userId).putExtra("USER_NAME", "alice")
                .putExtra("HASHES", new String[]{SdkHelpers.sha256Hex("alice@example.org")}));
        // The result is the id of the created user, here the signed-in one.
        assertEquals(env.userId, env.awaitLocal("ACTION_CREATE_USER_RESULT").getStringExtra("RESULT"));
        env.app.startService(service("GET_USERNAME").putExtra("USER_ID", env.userId));
        // After CREATE_USER the same lookup that gave an empty name in the first test gives the
        // new name.
        assertEquals("alice", env.awaitLocal("ACTION_LOGIN_RESULT").getStringExtra("USER_NAME"));
    }

    @Test
    public void contactsFoundByEmailHashBecomeUsers() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // signUp found the peer through GET_CONTACTS, which sends only the sha256 of its address.
        User found = env.controller.getParticipant(bob.userId);
        assertEquals("bob", found.getUsername());
        // The address reaches this device only through the address-book entry that findContacts
        // stored under that hash.
        assertEquals("bob@example.org", found.getEmail());
        assertTrue(found.getFullUser());
    }

    @Test
    public void bundlesArePublishedAndFetched() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // The device ids are stored as strings; the peer has exactly one device.
        assertEquals(Collections.singletonList(String.valueOf(bob.deviceId)), env.controller.getDeviceIdsForUser(bob.userId));

        // Checked from the peer's side by polling, because this device publishes its bundle in the
        // background after initAxolotl.
        env.await(() -> {
            bob.send("GET_MESSAGE_BUNDLES", new JSONObject().put("participantIds", new JSONArray().put(env.userId)));
            JSONArray bundles = bob.await("GET_MESSAGE_BUNDLES").getJSONArray("data");
            return bundles.length() == 1 && env.deviceId.equals(bundles.getJSONObject(0).getString("deviceId"));
        });
    }

    @Test
    public void textIsEncryptedForEveryDeviceAndAcked() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        // Signing in with the same address yields the same user id, so this is a second device of
        // this device's own user.
        TwoDevices.Peer otherAlice = env.peer("alice@example.org", "alice");
        env.signUp("alice@example.org", "alice", bob);
        // The send must also encrypt for the user's other device, so wait until this device has
        // learned it.
        env.await(() -> env.controller.getDeviceIdsForUser(env.userId).contains(String.valueOf(otherAlice.deviceId)));

        Message sent = sendToBob(bob, env.client.createTextPart("hello"), MessageType.Text);
        Message atBob = bob.receive();
        assertEquals("hello", text(atBob));
        assertEquals("hello", text(otherAlice.receive()));
        // receive sets the peer's copy's id to the server id; the wait ends once this device has
        // stored that id on its local message.
        env.await(() -> atBob.getId().equals(env.controller.getMessage(sent.getId()).getServerId()));
    }

    @Test
    public void receivedMessageIsDecryptedStoredAckedAndAnnounced() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        Message message = env.client.newMessage(env.client.createTextPart("hi Alice"));
        message.setMessageType(MessageType.Text);
        // The id is generated with the peer's user first and this user as the participant, so the
        // incoming message lands in that conversation.
        message.setConvId(SdkHelpers.generateConversationId(bob.userId, Collections.singletonList(env.userId)));
        String serverId = bob.sendMessage(message, env.userId + "/" + env.deviceId);

        // getMessage is called here with the conversation id, as in the lines below.
        env.await(() -> env.client.getMessage(message.getConvId()) != null);
        assertEquals("hi Alice", text(env.client.getMessage(message.getConvId())));
        // The peer sends no status request here, so this frame is one the server pushes to the
        // sender after this device acks.
        JSONObject status = bob.await("GET_MESSAGE_STATUS").getJSONArray("data").getJSONObject(0);
        assertEquals(serverId, status.getString("messageId"));
        assertEquals("OK", status.getJSONObject("deviceStatus").getString(env.userId + "/" + env.deviceId));
        // The new-message notice is a global broadcast, so it appears in the shadow's list and not
        // in localBroadcasts.
        env.await(() -> !shadowOf(env.app).getBroadcastIntents().isEmpty());
        Intent notice = shadowOf(env.app).getBroadcastIntents().get(0);
        assertEquals("hi Alice", notice.getStringExtra("MESSAGE"));
        assertEquals("bob", notice.getStringExtra("NAME"));
    }

    @Test
    public void undecryptableMessageIsReportedAndTheSessionRepaired() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // A second device of the same user, created after signUp, so this device has no session
        // with it and does not list it.
        TwoDevices.Peer newBob = env.peer("bob@example.org", "bob");
        // A group blob with no part for this device.
        newBob.sendBody(Base64.getEncoder().encodeToString(new byte[4]), new JSONArray().put(env.userId + "/" + env.deviceId));

        // No request is sent for this status either; the server pushes it after this device
        // reports the failure.
        JSONObject status = newBob.await("GET_MESSAGE_STATUS").getJSONArray("data").getJSONObject(0);
        assertEquals("ERROR", status.getJSONObject("deviceStatus").getString(env.userId + "/" + env.deviceId));
        // Alice starts a new session with the device she did not know, its bundle fetched for it.
        assertEquals("dummy", newBob.receive().getCommand());
        // The older device gets the dummy command as well.
        assertEquals("dummy", bob.receive().getCommand());
    }

    @Test
    public void messageAfterAnUndecryptableOneFromTheSameSenderIsStoredAndAcked() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        TwoDevices.Peer newBob = env.peer("bob@example.org", "bob");
        // Alice is offline, so both come in one batch when she connects again.
        closeSocket();
        newBob.sendBody(Base64.getEncoder().encodeToString(new byte[4]), new JSONArray().put(env.userId + "/" + env.deviceId));
        Message message = env.client.newMessage(env.client.createTextPart("still here"));
        message.setMessageType(MessageType.Text);
        message.setConvId(SdkHelpers.generateConversationId(bob.userId, Collections.singletonList(env.userId)));
        String serverId = newBob.sendMessage(message, env.userId + "/" + env.deviceId);
        // A request after the drop makes the service connect again and receive the waiting batch.
        env.app.startService(service("GET_MESSAGE_STATUS"));
        // Waits for the second message's ack; reaching OK shows the failed first one did not stop
        // the rest of the batch.
        awaitOk(newBob, serverId);
        assertEquals("still here", text(env.client.getMessage(message.getConvId())));
    }

    @Test
    public void memberLeavingAGroupWithTheDefaultTitleLeavesTheOthersInTheTitle() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        env.signUp("alice@example.org", "alice", bob, carol);
        Conversation group = env.client.newConversation(env.userId, new ConversationOptions(), Arrays.asList(bob.userId, carol.userId));
        // The title is built with the peer's user id as its first argument and all participants of
        // the new group.
        String title = env.controller.buildParticipantTitle(bob.userId, new ArrayList<>(group.getParticipants()));
        env.controller.setTitleFor(group.getId(), title);

        // A leave command built directly as a stored message, without going through SdkManager.
        AnanseMessage leave = new AnanseMessage(null, null);
        leave.setMessageType(MessageType.Command);
        leave.setCommand("leave");
        leave.setConvId(group.getId());
        // The participant named in the command is the one leaving.
        leave.setParticipants(new ArrayList<>(Collections.singletonList(bob.userId)));
        // Sent by that peer to this device; awaitOk waits until this device has acked it.
        awaitOk(bob, bob.sendMessage(leave, env.userId + "/" + env.deviceId));
        assertFalse(env.controller.getConversation(group.getId()).getParticipants().contains(bob.userId));
        // The stored title must be the one set above, with no change after the leave.
        assertEquals(title, env.controller.getConversation(group.getId()).getTitle());
    }

    @Test
    public void deliveredMessageIsDeletedOnTheServer() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        Message sent = sendToBob(bob, env.client.createTextPart("hello"), MessageType.Text);
        // receive acks OK, which is what leads to the deletion awaited next.
        String serverId = bob.receive().getId();

        // Searches every service intent that runServices started for a DELETE_MESSAGES whose
        // MESSAGE_ID list holds the server id.
        env.await(() -> {
            for (Intent intent : env.started) {
                if ("DELETE_MESSAGES".equals(intent.getAction())
                        && intent.getStringArrayListExtra("MESSAGE_ID").contains(serverId)) return true;
            }
            return false;
        });
        // The recipient status is kept per user, and after the delivery it is OK for the peer's
        // user.
        assertEquals(Message.MessageStatus.OK, env.controller.getMessage(sent.getId()).getRecipientStatus().get(bob.userId));
    }

    @Test
    public void messageThatFailedOnOneDeviceIsSentAgain() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        TwoDevices.Peer otherBob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob, otherBob);
        sendToBob(bob, env.client.createTextPart("hello"), MessageType.Text);
        // Reads the pushed frame without decrypting, so this device never sees an OK from that
        // device.
        String serverId = bob.await("GET_MESSAGES").getJSONArray("data").getJSONObject(0).getString("messageId");
        // Reporting ERROR for the message is what should make the SDK send it once more.
        bob.send("SET_MESSAGE_STATUS", new JSONArray().put(new JSONObject().put("messageId", serverId).put("status", "ERROR")));

        Message again = bob.receive();
        // The same server id comes back, so the message is sent again rather than sent as a new
        // one.
        assertEquals(serverId, again.getId());
        assertEquals("hello", text(again));
    }

    @Test
    public void fileIsEncryptedUploadedSentAndDownloadedOnTheOtherSide() throws Exception {
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        File file = new File(env.app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "file content".getBytes("UTF-8"));
        // The part's data is the file name's bytes; the content comes from the file at the given
        // path, which is uploaded encrypted.
        MessagePart part = env.client.createPartFromBytesWithType("application/octet-stream", "notes.txt".getBytes(), file.getPath(), file.length());
        part.setFileName("notes.txt");
        sendToBob(bob, part, MessageType.File);

        MessagePart atBob = bob.receive().getMessageParts().get(0);
        // fetch downloads the object and decrypts it with the part's password.
        assertEquals("file content", new String(bob.fetch(atBob), "UTF-8"));

        // Bob sends the same object back to Alice, who fetches and decrypts it.
        MessagePart back = env.client.createPartFromBytes("application/octet-stream", "notes.txt".getBytes());
        back.setFileName("notes.txt");
        // Reuses the uploaded object and its password, so this device downloads and decrypts the
        // very bytes the peer just read.
        back.setObjectName(atBob.getObjectName());
        back.setFilePassword(atBob.getFilePassword());
        Message forward = env.client.newMessage(back);
        forward.setConvId(SdkHelpers.generateConversationId(bob.userId, Collections.singletonList(env.userId)));
        String serverId = bob.sendMessage(forward, env.userId + "/" + env.deviceId);
        env.await(() -> env.client.getPart(back.getId()) != null);
        // Gives the shadow a public storage folder so the download has somewhere to write.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Downloads part back.getId() of the message with this server id, at index 0.
        env.client.downloadMessagePart(serverId, back.getId(), 0);
        env.await(() -> env.client.getPart(back.getId()).getLocalPath() != null);
        assertEquals("file content", new String(Files.readAllBytes(new File(env.client.getPart(back.getId()).getLocalPath()).toPath()), "UTF-8"));
        // The transfer service stops itself with the start id of its latest request, the download.
        int lastStart = 0;
        for (int i = 0; i < env.started.size(); i++) {
            if (FileStorageService.class.getName().equals(env.started.get(i).getComponent().getClassName())) lastStart = i + 1;
        }
        assertEquals(lastStart, shadowOf(env.service(FileStorageService.class)).getStopSelfId());
    }

    @Test
    public void friendIsInvitedByEmail() throws Exception {
        env.signIn("alice@example.org");
        // A one-slot array, so the receiver can write a value the awaited lambda reads.
        final int[] result = {0};
        // The receiver posts to the main looper, so the result only arrives while await idles that
        // looper.
        env.app.startService(service("INVITE_FRIEND").putExtra("EMAIL", "carol@example.org").putExtra("FROM_NAME", "Alice")
                .putExtra("TO_NAME", "Carol").putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        result[0] = resultCode;
                    }
                }));
        env.await(() -> result[0] == Activity.RESULT_OK);
        // The first invite the server recorded; its fields are checked in the order given below.
        Map<String, String> invite = env.server.getInvites().get(0);
        assertEquals(Arrays.asList(env.userId, "carol@example.org", "Alice", "Carol"), Arrays.asList(invite.get("fromUserId"),
                invite.get("toEmail"), invite.get("fromName"), invite.get("toName")));
    }
}
