/*
 * Checks SDK core behaviour that needs no server: conversation ids, when parts are sent, file
 * encryption, read marks and the endpoint setting. `signInAlice` rebuilds the manager, controller
 * and repository from scratch with Alice signed in, and `setUp` adds Bob as a saved participant.
 * Sending is observed as the services the app starts: each test reads them from Robolectric's
 * queue in the order they were started, so an empty queue proves nothing was started.
 */
package im.ananse.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.storage.FileEncryptionIntentService;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core's jobs that run without a server: Alice (this device) and Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private Application app;
    private SdkManager client;
    private ChatController controller;

    /** A fresh SDK (no singleton left by an earlier test, an empty store) with Alice signed in on device 7. */
    public static SdkManager signInAlice(Application app) throws Exception {
        // The three singletons keep state from earlier tests; clearing each one's static field
        // makes the next `getInstance` build a new one.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ChatController.class, Repository.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The user, name and device id are written before the controller and manager are created,
        // and `commit` writes them at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("USER_ID", "alice").putString("USER_NAME", "alice").putString("DEVICE_ID", "7").commit();
        ChatController controller = ChatController.getInstance(app);
        // Empties the store, so counts and lookups in a test see only what that test added.
        controller.clearAllData();
        SdkManager client = SdkManager.getInstance(app);
        client.saveUserSession("alice", "alice", "Alice", "alice@example.org", null, "token");
        return client;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        client = signInAlice(app);
        controller = ChatController.getInstance(app);
        User bob = new AnanseParticipant();
        bob.setId("bob");
        bob.setName("Bob");
        bob.setUsername("bob");
        controller.saveParticipant(bob);
    }

    private Conversation conversationWithBob() {
        return client.newConversation("alice", new ConversationOptions().withVibrate(true), Collections.singletonList("bob"));
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void conversationIdIsBuiltFromParticipants() {
        // The id joins the sorted user names: "bob" with "alice" becomes "alice_bob".
        assertEquals("alice_bob", SdkHelpers.generateConversationId("bob", Collections.singletonList("alice")));
        // Device suffixes are dropped and repeated users kept once: alice/7 and alice/8 count as
        // one "alice", and the result is sorted.
        assertEquals("alice_bob_carol", SdkHelpers.buildConversationId("bob", Arrays.asList("carol/3", "alice/7", "alice/8", "bob/6")));

        Conversation direct = conversationWithBob();
        assertEquals("alice_bob", direct.getId());
        assertEquals("alice_bob", client.getConversation("alice_bob").getId());
        assertEquals("alice_bob", controller.loadConversation("alice_bob").getId());

        Conversation group = client.newConversation("alice", new ConversationOptions(), Arrays.asList("bob", "carol"));
        // A group gets an id of its own ending in "-alice", yet it can still be loaded by the id
        // built from its sorted members.
        assertTrue(group.getId().endsWith("-alice"));
        assertEquals(group.getId(), controller.loadConversation("alice_bob_carol").getId());
    }

    @Test
    public void imageIsSentOnlyOnceBothPartsAreUploaded() {
        Conversation conversation = conversationWithBob();
        MessagePart full = client.createPartFromBytes("image/jpeg", new byte[]{1});
        MessagePart preview = client.createPartFromBytes("image/jpeg+preview", new byte[]{2});
        Message message = client.newMessage(full, preview);
        message.setMessageType(MessageType.Image);
        message.setConversation(conversation);
        controller.markAsRead(message);

        // After the full part only, no service is started, so the message waits.
        client.getUploadListener().onUploadComplete(message.getId(), full.getId(), "full-1");
        assertNull(nextService());
        client.getUploadListener().onUploadComplete(message.getId(), preview.getId(), "preview-1");
        // The second part finishes the set, and only then does a send start.
        assertEquals("SEND_MESSAGE", nextService().getStringExtra("ACTION"));
    }

    @Test
    public void fileThatFailsToEncryptIsNotUploaded() {
        // The file is gone before it is encrypted: the service gives no path, and nothing is uploaded.
        MessagePart part = client.createPartFromBytesWithType("application/octet-stream", "notes.txt".getBytes(),
                new File(app.getFilesDir(), "notes.txt").getPath(), 12);
        part.setFileName("notes.txt");
        Message message = client.newMessage(part);
        message.setMessageType(MessageType.File);
        message.setConversation(conversationWithBob());
        client.sendMessage(message);
        // Sending a file starts encryption first, not an upload.
        Intent encrypt = nextService();
        assertEquals("ENCRYPT_FILE", encrypt.getAction());
        Robolectric.buildIntentService(FileEncryptionIntentService.class, encrypt).create().handleIntent();
        // Lets results posted to the main looper run before checking that no further service
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextService());
    }

    @Test
    public void messageOutsideTheListsCacheIsMarkedRead() {
        Message message = client.newMessage(client.createTextPart("hello"));
        message.setMessageType(MessageType.Text);
        message.setConversation(conversationWithBob());
        // Written straight to the repository, so the message list's cache has never loaded it.
        Repository.getInstance(app).addMessage(message);
        // The read mark is still applied when the message is not in that cache.
        client.observeMessages(null).markRead(message.getId());
        assertTrue(controller.getMessage(message.getId()).isRead());
    }

    @Test
    public void endpointUrlSettingPointsTheSocketAtThisMachine() throws Exception {
        // Port 0 picks a free port on the loopback interface, and the ten-second timeout makes
        // `accept` fail instead of hanging if the service never connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("ENDPOINT_URL", "http://127.0.0.1:" + server.getLocalPort() + "/api").commit();
            Robolectric.buildIntentService(AnanseEndpointSyncService.class, new Intent("GET_MESSAGES")).create().handleIntent();
            try (Socket socket = server.accept()) {
                String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                // The request line shows the service used the configured host, port and path.
                assertEquals("GET /api HTTP/1.1", request);
            }
        }
    }
}
