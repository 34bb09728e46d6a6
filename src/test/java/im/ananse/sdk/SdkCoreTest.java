package im.ananse.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.service.ServerMessage;
import im.ananse.sdk.service.ServerMessageStatus;
import im.ananse.sdk.storage.FileEncryptionIntentService;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.api.ObservableList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.HistoryType;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.messages.Request2;
import im.ananse.sdk.ui.messages.SendResult;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        for (Class<?> c : new Class<?>[]{SdkManager.class, ChatController.class, Repository.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("USER_ID", "alice").putString("USER_NAME", "alice").putString("DEVICE_ID", "7").commit();
        ChatController controller = ChatController.getInstance(app);
        controller.clearAllData();
        SdkManager client = SdkManager.getInstance(app);
        client.configure("alice", "alice", "Alice", "alice@example.org", null, "token");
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
    public void sessionIsSavedAndCleared() {
        User me = client.getProvider();
        assertEquals("alice", me.getId());
        assertEquals("Alice", me.getName());
        assertEquals("alice@example.org", me.getEmail());
        assertTrue(client.isConnected());

        client.reset();
        assertFalse(client.isConnected());
        assertNull(client.getUserId());
    }

    @Test
    public void conversationIdIsBuiltFromParticipants() {
        assertEquals("alice_bob", SdkHelpers.generateConversationId("bob", Collections.singletonList("alice")));
        assertEquals("alice_bob_carol", SdkHelpers.buildConversationId("bob", Arrays.asList("carol/3", "alice/7", "alice/8", "bob/6")));

        Conversation direct = conversationWithBob();
        assertEquals("alice_bob", direct.getId());
        assertEquals("alice_bob", client.getConversation("alice_bob").getId());
        assertEquals("alice_bob", controller.loadConversation("alice_bob").getId());

        Conversation group = client.newConversation("alice", new ConversationOptions(), Arrays.asList("bob", "carol"));
        assertTrue(group.getId().endsWith("-alice"));
        assertEquals(group.getId(), controller.loadConversation("alice_bob_carol").getId());
    }

    @Test
    public void composedMessageIsStoredPendingListedAndSent() throws Exception {
        Conversation conversation = conversationWithBob();
        final List<Integer> inserted = new ArrayList<>();
        ObservableList<Message> messages = client.observeMessages(new Request2.Callback2() {
            public void onStart(Request2 request) {}
            public void onProgress(Request2 request, int position) {}
            public void onFailure(Request2 request, int position) { inserted.add(position); }
        });
        messages.setFilterText(conversation.getId());

        Message message = client.newMessage(client.getPartById("hello"));
        message.setMessageType(MessageType.Text);
        message.setConversation(conversation);
        message.setConvId(conversation.getId());
        client.sendMessage(message);

        assertEquals(Collections.singletonList(0), inserted);
        assertEquals(1, messages.size());
        Message stored = messages.get(0);
        assertEquals("hello", new String(stored.getMessageParts().get(0).getData(), "UTF-8"));
        assertEquals(Message.MessageStatus.PENDING, stored.getRecipientStatus().get("alice"));
        assertEquals(message.getId(), client.getMessage(conversation.getId()).getId());

        ItemList<Conversation> conversations = client.getMessageList(0);
        assertEquals(1, conversations.size());
        assertEquals("alice_bob", conversations.get(0).getId());

        Intent send = nextService();
        assertEquals(AnanseEndpointSyncService.class.getName(), send.getComponent().getClassName());
        assertEquals("SEND_MESSAGE", send.getStringExtra("ACTION"));
        assertEquals(Collections.singletonList("bob"), send.getStringArrayListExtra("RECEIVERS"));
        Message plain = FileUtility.readMessageJson(send.getStringExtra("MESSAGE"));
        assertEquals("alice_bob", plain.getConvId());
        assertEquals("hello", new String(plain.getMessageParts().get(0).getData(), "UTF-8"));
    }

    private ServerMessage envelopeFromBob(String messageId) throws Exception {
        return new ObjectMapper().readValue("{\"messageId\":\"" + messageId + "\",\"senderOriginatorId\":\"bob/5\","
                + "\"receiverOriginatorIds\":[\"alice/7\"],\"body\":\"x\",\"timestamp\":1000,"
                + "\"deviceStatus\":{\"alice/7\":\"PENDING\"}}", ServerMessage.class);
    }

    @Test
    public void fileIsEncryptedAndSentOnceUploaded() throws Exception {
        Conversation conversation = conversationWithBob();
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "file content".getBytes("UTF-8"));
        MessagePart part = client.createPartFromBytesWithType("application/octet-stream", "notes.txt".getBytes(), file.getPath(), file.length());
        part.setFileName("notes.txt");
        Message message = client.newMessage(part);
        message.setMessageType(MessageType.File);
        message.setConversation(conversation);
        client.sendMessage(message);

        Intent encrypt = nextService();
        assertEquals("ENCRYPT_FILE", encrypt.getAction());
        Robolectric.buildIntentService(FileEncryptionIntentService.class, encrypt).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        Intent presign = nextService();
        assertEquals("GET_PUT_PRESIGNED_URL", presign.getStringExtra("ACTION"));
        byte[] encrypted = Files.readAllBytes(new File(presign.getStringExtra("FILE_PATH")).toPath());
        assertFalse(new String(encrypted, "ISO-8859-1").contains("file content"));
        assertEquals(1, client.getFileTransfers().size());

        client.getUploadListener().onUploadComplete(message.getId(), part.getId(), "object-1");
        Intent send = nextService();
        assertEquals("SEND_MESSAGE", send.getStringExtra("ACTION"));
        MessagePart sentPart = FileUtility.readMessageJson(send.getStringExtra("MESSAGE")).getMessageParts().get(0);
        assertEquals("object-1", sentPart.getObjectName());
        assertNotNull(sentPart.getFilePassword());
    }

    @Test
    public void receivedFileIsDownloadedAndDecrypted() throws Exception {
        conversationWithBob();
        File plain = new File(app.getFilesDir(), "report.txt");
        Files.write(plain.toPath(), "report content".getBytes("UTF-8"));
        String encrypted = Robolectric.buildIntentService(FileEncryptionIntentService.class).create().get()
                .encryptFile(plain.getPath(), "0A1B");
        MessagePart part = client.createPartFromBytes("application/octet-stream", "report.txt".getBytes());
        part.setFileName("report.txt");
        part.setObjectName("object-2");
        part.setFilePassword("0A1B");
        Message sent = client.newMessage(part);
        sent.setConvId("alice_bob");
        AnanseMessage received = (AnanseMessage) FileUtility.readMessageJson(FileUtility.messageToJson(sent));
        assertEquals(1, controller.storeIncomingMessage(envelopeFromBob("s2"), received));

        // Robolectric keeps public directories apart from the external storage root; a device does not.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        client.authenticate("s2", part.getId(), 2);
        Intent fetch = nextService();
        assertEquals("GET_GET_PRESIGNED_URL", fetch.getStringExtra("ACTION"));
        assertEquals("object-2", fetch.getStringExtra("NAME"));

        client.getDownloadListener().onDownloadComplete("s2", part.getId(), encrypted, 0);
        Intent decrypt = nextService();
        assertEquals("DECRYPT_FILE", decrypt.getAction());
        Robolectric.buildIntentService(FileEncryptionIntentService.class, decrypt).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        String decrypted = client.getPart(part.getId()).getLocalPath();
        assertEquals("report content", new String(Files.readAllBytes(new File(decrypted).toPath()), "UTF-8"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.daltenia.app.staging.provider", view.getData().getAuthority());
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

        client.getUploadListener().onUploadComplete(message.getId(), full.getId(), "full-1");
        assertNull(nextService());
        client.getUploadListener().onUploadComplete(message.getId(), preview.getId(), "preview-1");
        assertEquals("SEND_MESSAGE", nextService().getStringExtra("ACTION"));
    }

    @Test
    public void incomingMessageIsStoredAndNotified() throws Exception {
        conversationWithBob();
        Message sent = client.newMessage(client.getPartById("hi Alice"));
        sent.setMessageType(MessageType.Text);
        sent.setConvId("alice_bob");
        AnanseMessage received = (AnanseMessage) FileUtility.readMessageJson(FileUtility.messageToJson(sent));
        assertEquals(1, controller.storeIncomingMessage(envelopeFromBob("s1"), received));

        ObservableList<Message> messages = client.observeMessages(null);
        messages.setFilterText("alice_bob");
        assertEquals(1, messages.size());
        assertEquals("bob", messages.get(0).getSender().getId());
        Intent notice = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.daltenia.app.staging.NEW_MESSAGE", notice.getAction());
        assertEquals("hi Alice", notice.getStringExtra("MESSAGE"));
        assertEquals("Bob", notice.getStringExtra("NAME"));
    }

    @Test
    public void deliveredMessagesAreDeletedOnTheServer() throws Exception {
        ServerMessageStatus delivered = new ObjectMapper().readValue(
                "{\"messageId\":\"s9\",\"deviceStatus\":{\"bob/5\":\"OK\"}}", ServerMessageStatus.class);
        controller.updateMessageStatuses(Collections.singletonList(delivered));
        Intent delete = nextService();
        assertEquals("DELETE_MESSAGES", delete.getAction());
        assertEquals(Collections.singletonList("s9"), delete.getStringArrayListExtra("MESSAGE_ID"));
    }

    @Test
    public void messageThatFailedForADeviceIsSentAgain() throws Exception {
        Message message = client.newMessage(client.getPartById("again"));
        message.setMessageType(MessageType.Text);
        message.setConversation(conversationWithBob());
        client.sendMessage(message);
        nextService();
        controller.setConversationInfo(message.getId(), "s5");

        ServerMessageStatus failed = new ObjectMapper().readValue(
                "{\"messageId\":\"s5\",\"deviceStatus\":{\"bob/5\":\"ERROR\",\"bob/6\":\"OK\"}}", ServerMessageStatus.class);
        controller.updateMessageStatuses(Collections.singletonList(failed));
        Intent resend = nextService();
        assertEquals("SEND_MESSAGE", resend.getStringExtra("ACTION"));
        assertTrue(resend.getBooleanExtra("IS_RESEND", false));
        assertEquals("s5", resend.getStringExtra("SERVER_ID"));
    }

    @Test
    public void contactsFoundByEmailHashBecomeUsers() throws Exception {
        String hash = SdkHelpers.sha256Hex("carol@example.org");
        User contact = new AnanseParticipant();
        contact.setName("Carol");
        contact.setEmail("carol@example.org");
        SdkHelpers.contacts.put(hash, contact);

        List<String> found = controller.updateUsers(new JSONArray(
                "[{\"userId\":\"carol\",\"username\":\"carol1\",\"hashes\":[\"" + hash + "\"]}]"));
        assertEquals(Collections.singletonList("carol"), found);

        ParticipantQuery users = new ParticipantQuery(client, app);
        users.setQuery("carol");
        assertEquals(1, users.size());
        User carol = (User) users.get(0);
        assertEquals("carol1", carol.getUsername());
        assertTrue(carol.getFullUser());
    }

    @Test
    public void callHistoryAndArchiveListsFollowTheStore() {
        AnanseCallHistory call = new AnanseCallHistory();
        call.setId("call-1");
        call.setConversationId("alice_bob");
        call.setParticipantIds(Collections.singletonList("bob"));
        call.setStartDate(new Date());
        call.setEndDate(new Date());
        call.setRingDate(new Date());
        call.setHistoryType(HistoryType.Call);
        call.setCallType(CallType.Incoming);
        call.setHistoryStatus(SendResult.Canceled);
        call.setRead(false);
        controller.saveCallHistory(call);
        assertEquals(1, client.getCallHistory().size());
        assertEquals(1, controller.getConversationCount());
        controller.clearMessages();
        assertEquals(0, controller.getConversationCount());

        Conversation conversation = conversationWithBob();
        Message message = client.newMessage(client.getPartById("hi"));
        message.setMessageType(MessageType.Text);
        message.setConversation(conversation);
        controller.markAsRead(message);
        controller.removeParticipant(conversation.getId());
        assertEquals(0, client.getMessageList(0).size());
        assertEquals(1, new ConversationCursorQuery(app).size());
        controller.deleteParticipant(conversation.getId());
        assertEquals(1, client.getMessageList(0).size());
    }

    @Test
    public void endpointUrlSettingPointsTheSocketAtThisMachine() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("ENDPOINT_URL", "http://127.0.0.1:" + server.getLocalPort() + "/api").commit();
            Robolectric.buildIntentService(AnanseEndpointSyncService.class, new Intent("GET_MESSAGES")).create().handleIntent();
            try (Socket socket = server.accept()) {
                String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                assertEquals("GET /api HTTP/1.1", request);
            }
        }
    }
}
