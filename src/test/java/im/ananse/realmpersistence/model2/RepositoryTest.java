/*
 * Robolectric tests of Repository, the store for participants, conversations, messages, devices,
 * call and file history and encrypted messages. setUp clears the singleton held in Repository's
 * static instance field, so that each test gets a new Repository. It then adds four participants
 * that most assertions rely on: me, ann, bob and cid, named in capitals and marked as full users.
 * Small builders make model objects, and twoConversations adds a direct and a group conversation
 * with one message each. Each test then calls Repository's public methods and checks their
 * results, with worked values for ordering, counting and filtering.
 */
package im.ananse.realmpersistence.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model.AnanseConversation;
import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model.EncryptedMessage;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.DefaultMessage;
import im.ananse.sdk.ui.messages.HistoryType;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Message.MessageStatus;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.messages.SendResult;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private Repository repository;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh Repository, configured with this test's application and so with
        // an empty database in its files directory.
        Field instance = Repository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        repository = Repository.getInstance(RuntimeEnvironment.getApplication());
        // Names are the ids in capitals (ann is stored as ANN), which is what the stored message
        // senders and the participant listings show later.
        for (String id : new String[] {"me", "ann", "bob", "cid"}) {
            repository.upsertParticipant(user(id, id.toUpperCase(), true));
        }
    }

    /**
     * fullUser is a Boolean so that null can be passed; an upsert with null leaves the stored flag
     * as it was, as the participants test shows.
     */
    private static User user(String id, String name, Boolean fullUser) {
        User user = new AnanseParticipant();
        user.setId(id);
        user.setName(name);
        user.setFullUser(fullUser);
        return user;
    }

    /**
     * Sets both the participant list and the comma-joined id string in the given order, e.g. ann
     * and bob give "ann,bob", the key some lookups use.
     */
    private static Conversation conversation(String id, String title, String... participantIds) {
        Conversation conversation = new AnanseConversation();
        conversation.setId(id);
        conversation.setTitle(title);
        conversation.addParticipants(participantIds);
        conversation.setParticipantsIdString(String.join(",", participantIds));
        return conversation;
    }

    /**
     * The conversation and sender are stubs with null names; the stored message is linked to the
     * stored ones, which is why its sender reads back as ANN. There is one text/plain part whose
     * id is the message id plus "-part" and whose bytes are the message id, and ann's status is
     * SENT.
     */
    private static Message message(String id, String conversationId, String senderId, boolean read, long sentAt) {
        Message message = new AnanseMessage();
        message.setId(id);
        message.setConversation(conversation(conversationId, null));
        message.setSender(user(senderId, null, null));
        message.setRead(read);
        message.setIsSent(true);
        message.setSentAt(new Date(sentAt));
        message.setMessageType(MessageType.Text);
        message.setMessageParts(new ArrayList<MessagePart>(Collections.singletonList(
                new DefaultMessage(id + "-part", "text/plain", id.getBytes()))));
        message.getRecipientStatus().put("ann", MessageStatus.SENT);
        return message;
    }

    /**
     * A direct conversation with ann and a group with ann and bob, each with one message; the
     * group is updated last.
     */
    private void twoConversations() throws InterruptedException {
        repository.insertConversation(conversation("direct", "Ann", "ann"));
        repository.insertConversation(conversation("group", "Friends", "ann", "bob"));
        assertTrue(repository.addMessage(message("m1", "direct", "ann", false, 1000)));
        // The pause keeps the two messages from being added in the same millisecond, so the group
        // is clearly the conversation updated last.
        Thread.sleep(2);
        assertTrue(repository.addMessage(message("m2", "group", "bob", false, 2000)));
    }

    @Test
    public void conversationsAreListedByPositionTypeAndTitle() throws Exception {
        twoConversations();
        // A conversation without messages is not counted, so the total stays 2.
        repository.insertConversation(conversation("empty", "No messages", "ann"));

        assertEquals(2, repository.countConversations(null, 0, false));
        // Position 0 is the conversation updated most recently, the group, and its last message is
        // m2.
        assertEquals("group", repository.getConversationByPosition(0, null, 0).getId());
        assertEquals("m2", repository.getConversationByPosition(0, null, 0).getLastMessage().getId());
        assertEquals("direct", repository.getConversationByPosition(1, null, 0).getId());
        assertNull(repository.getConversationByPosition(2, null, 0));
        // The type argument filters: 1 keeps the direct conversation only and 2 the group, each
        // then at position 0.
        assertEquals(1, repository.countConversations(null, 1, false));
        assertEquals("direct", repository.getConversationByPosition(0, null, 1).getId());
        assertEquals("group", repository.getConversationByPosition(0, null, 2).getId());
        // The title filter ignores case: both "FRIE" and "frie" match "Friends".
        assertEquals(1, repository.countConversations("FRIE", 0, false));
        assertEquals("group", repository.getConversationByPosition(0, "frie", 0).getId());
        // Two other participants make a group and one does not.
        assertTrue(repository.getConversation("group").isGroup());
        assertFalse(repository.getConversation("direct").isGroup());
        assertEquals(101, repository.getConversation("group").getNotificationId().intValue());
    }

    @Test
    public void archivedConversationsMoveToTheArchiveAndBack() throws Exception {
        twoConversations();

        repository.archiveConversation("direct");
        repository.archiveConversation("group");
        // Archived conversations leave the main list; the archive counts direct and group
        // conversations separately.
        assertEquals(0, repository.countConversations(null, 0, false));
        assertEquals(1, repository.getArchivedDirectConversationCount());
        assertEquals("direct", repository.getArchivedDirectConversationByPosition(0).getId());
        assertEquals(1, repository.getArchivedGroupConversationCount());
        assertEquals("group", repository.getGroupArchivedConversationByPosition(0).getId());

        repository.unarchiveConversation("direct");
        assertEquals(0, repository.getArchivedDirectConversationCount());
        // The unarchived direct conversation is back in the main list under type 1.
        assertEquals(1, repository.countConversations(null, 1, false));
        // A new message brings an archived conversation back too.
        repository.addMessage(message("m3", "group", "ann", true, 3000));
        assertEquals(0, repository.getArchivedGroupConversationCount());
    }

    @Test
    public void unreadMessagesAreSummedPerKindAndReset() throws Exception {
        twoConversations();
        repository.addMessage(message("m3", "direct", "ann", false, 3000));
        repository.addMessage(message("m4", "direct", "ann", true, 4000));

        // Direct holds m1 and m3 unread and m4 read, giving 2; the group holds m2 unread, giving
        // 1.
        assertEquals(2, repository.getUnreadDirectConversationCount());
        assertEquals(1, repository.getUnreadGroupConversationCount());
        // Resetting sets both the per-kind sum and the conversation's own unread count to 0.
        repository.resetUnreadCount("direct", true);
        assertEquals(0, repository.getUnreadDirectConversationCount());
        assertEquals(0, repository.getConversation("direct").getUnreadCount().intValue());
    }

    @Test
    public void titleFlagAndParticipantsAreUpdated() {
        repository.insertConversation(conversation("c", "Old", "ann", "unknown"));
        // "unknown" is not a stored participant, so it is left out of the list while the id string
        // still holds it and still finds the conversation.
        assertEquals(Arrays.asList("ann"), repository.getConversation("c").getParticipants());
        assertEquals("c", repository.getConversationByParticipantsIdString("ann,unknown").getId());

        repository.updateConversationTitle("c", "New");
        // Adding bob and cid then removing ann gives [bob, cid]; updateConversationParticipants
        // below replaces the whole list.
        repository.addConversationParticipants("c", Arrays.asList("bob", "cid"));
        repository.removeConversationParticipants("c", Arrays.asList("ann"));
        assertEquals("New", repository.getConversation("c").getTitle());
        assertEquals(Arrays.asList("bob", "cid"), repository.getConversation("c").getParticipants());

        repository.updateConversationParticipants("c", Arrays.asList("ann"));
        assertEquals(Arrays.asList("ann"), repository.getConversation("c").getParticipants());
        assertFalse(repository.getConversation("c").isGroup());

        assertFalse(repository.getConversationFlag("c"));
        // The flag is written by participants id string and read by conversation id, and both
        // reach the same conversation.
        repository.updateConversationFlag("ann,unknown", true);
        assertTrue(repository.getConversationFlag("c"));
    }

    @Test
    public void messagesAreAddedInsertedAndReplaced() throws Exception {
        twoConversations();
        // A second message with the id m1 is refused, and the stored m1 keeps its original values.
        assertFalse("an id is stored once", repository.addMessage(message("m1", "direct", "ann", true, 5000)));
        repository.addMessage(message("m0", "direct", "ann", true, 500));

        Message stored = repository.getMessageById("m1");
        assertEquals("direct", stored.getConvId());
        assertEquals("ANN", stored.getSender().getName());
        assertEquals("m1-part", stored.getMessageParts().get(0).getId());
        assertEquals(MessageStatus.SENT, stored.getRecipientStatus().get("ann"));
        assertEquals(2, repository.getMessageCount("direct"));
        // Messages are ordered by sent time, not by insertion: m0 at 500 comes before m1 at 1000,
        // and m1 stays the latest.
        assertEquals("m0", repository.getMessageByPosition("direct", 0).getId());
        assertEquals("m1", repository.getLatestMessage("direct").getId());

        // An incoming message to a new conversation creates it, with the sender in place of the
        // receiver.
        Message incoming = message("in1", "new", "bob", false, 6000);
        incoming.setConvId("new");
        // Status keys here are user and device joined by a slash; the stored status is read back
        // under the user alone, "me".
        Map<String, MessageStatus> statuses = Collections.singletonMap("me/1", MessageStatus.DELIVERED);
        List<String> participants = Arrays.asList("me/1");
        // The first insert for server id s1 returns 1; repeating it returns 0 and stores nothing.
        assertEquals(1, repository.insertMessage(incoming, "s1", "me", "bob", "2", participants, "bob,me", statuses));
        assertEquals(0, repository.insertMessage(incoming, "s1", "me", "bob", "2", participants, "bob,me", statuses));
        assertTrue(repository.hasServerMessage("s1"));
        assertEquals("in1", repository.getMessageByServerId("s1").getId());
        // The conversation is created with bob, the sender, as its participant, and not with the
        // receiving "me".
        assertEquals(Arrays.asList("bob"), repository.getConversation("new").getParticipants());
        assertEquals(1, repository.getConversation("new").getUnreadCount().intValue());
        assertEquals(MessageStatus.DELIVERED, repository.getMessageById("in1").getRecipientStatus().get("me"));

        Message replacement = message("m0", "direct", "ann", true, 7000);
        replacement.getRecipientStatus().clear();
        replacement.getRecipientStatus().put("bob", MessageStatus.READ);
        // An unknown id leaves no write open: with this thread's instance held open, the next
        // write still goes through.
        Realm realm = Realm.getDefaultInstance();
        assertFalse(repository.replaceMessage(message("none", "direct", "ann", true, 0)));
        assertTrue(repository.replaceMessage(replacement));
        // The instance opened above is closed only after both replace calls, so they ran while it
        // was open.
        realm.close();
        Message replaced = repository.getMessageById("m0");
        // Replacing overwrites the sent time and the whole status map: ann's SENT is gone and only
        // bob's READ remains.
        assertEquals(7000, replaced.getSentAt().getTime());
        assertEquals(Collections.singletonMap("bob", MessageStatus.READ), replaced.getRecipientStatus());
        // With its new sent time of 7000, m0 is now the newest message and becomes the
        // conversation's last message.
        assertEquals("m0", repository.getConversation("direct").getLastMessage().getId());
    }

    @Test
    public void messageStatusesAreUpdatedPerDevice() throws Exception {
        twoConversations();
        // Setting server id s1 lets the status updates below find m1 by that id.
        repository.updateMessageServerId("m1", "s1");

        repository.updateMessageStatus("m1", "ann", "1", "READ");
        repository.updateMessageStatus("m1", "bob", "2", "DELIVERED");
        Map<String, MessageStatus> statuses = repository.getMessageById("m1").getRecipientStatus();
        assertEquals(MessageStatus.READ, statuses.get("ann"));
        assertEquals(MessageStatus.DELIVERED, statuses.get("bob"));

        // Statuses keyed by user and device are stored under the user, so bob's READ is read back
        // under "bob".
        repository.updateMessageRecipientStatus("s1", Collections.singletonMap("ann/1", MessageStatus.ERROR));
        repository.updateMessageRecipientStatus("s1", Collections.singletonMap("bob/2", MessageStatus.READ));
        assertEquals(MessageStatus.READ, repository.getMessageById("m1").getRecipientStatus().get("bob"));
        // After these updates m1 is no longer listed as incomplete, while m2, which received none,
        // still is.
        assertEquals(Arrays.asList("m2"), ids(repository.getIncompleteMessages()));
    }

    /**
     * The overload below for Iterable<User> has a different parameter type after erasure, so both
     * can exist; the static type of the argument picks one.
     */
    private static List<String> ids(List<Message> messages) {
        List<String> ids = new ArrayList<>();
        for (Message message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }

    @Test
    public void deletedMessageIsNoLongerTheConversationsLastMessage() throws Exception {
        twoConversations();
        repository.addMessage(message("m3", "group", "ann", true, 3000));

        // Deleting m1 also deletes its part; the direct conversation has no last message left and
        // no longer counts, so only the group remains.
        repository.deleteMessage("m1", "direct");
        assertNull(repository.getMessageById("m1"));
        assertNull(repository.getMessagePart("m1-part"));
        assertNull(repository.getConversation("direct").getLastMessage());
        assertEquals(0, repository.getMessageCount("direct"));
        assertEquals(1, repository.countConversations(null, 0, false));
        // The group's newest message goes, and the one before it takes its place.
        repository.deleteMessage("m3", "group");
        assertEquals("m2", repository.getConversation("group").getLastMessage().getId());
        assertEquals(1, repository.countConversations(null, 0, false));

        // Deleting the conversation also deletes its messages.
        repository.deleteConversation("group");
        assertNull(repository.getConversation("group"));
        assertNull(repository.getMessageById("m2"));
    }

    @Test
    public void participantsAreUpsertedAndListed() throws Exception {
        // With "me" as the current user, the counts and positions below leave "me" out while
        // getAllParticipants lists everyone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("USER_ID", "me").commit();
        repository.upsertParticipant(user("zed", "Zed", false));
        // A null fullUser in the update keeps ann's stored true, while the name becomes Annie.
        User update = user("ann", "Annie", null);
        update.setVerified(true);
        repository.upsertParticipant(update);

        User ann = repository.getParticipant("ann");
        assertEquals("Annie", ann.getName());
        assertTrue(ann.getFullUser());
        assertTrue(repository.hasParticipant("zed"));
        // All five stored participants are listed, sorted by name.
        assertEquals(Arrays.asList("Annie", "BOB", "CID", "ME", "Zed"), names(repository.getAllParticipants()));
        // Unknown ids such as "x" are skipped; the others come back in the order asked.
        assertEquals(Arrays.asList("ann", "cid"), ids(repository.getParticipants(Arrays.asList("ann", "x", "cid"))));
        // Five are stored; leaving out "me" gives 4, and in name order Annie, BOB, CID, Zed,
        // position 3 is Zed.
        assertEquals(4, repository.countParticipants(null));
        assertEquals("Zed", repository.getParticipantByPosition(3, null).getName());
        // "ANN" matches Annie regardless of case, giving 1.
        assertEquals(1, repository.countParticipants("ANN"));

        twoConversations();
        repository.addMessage(message("m3", "direct", "ann", true, 3000));
        assertEquals(Arrays.asList("ann", "bob", "cid"), ids(repository.getRecentParticipants("me")));
        repository.updateParticipantVerified("bob", true);
        assertTrue(repository.getParticipant("bob").getVerified());
    }

    private static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getName());
        }
        return names;
    }

    private static List<String> ids(Iterable<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    @Test
    public void devicesKeepRecentPreKeyBundlesOfKnownUsers() {
        repository.updatePreKeyBundle("ann", "1", "bundle");
        repository.updatePreKeyBundle("bob", "1", "bob's");
        repository.updateStateBlob("ann", "2", "state");
        // "nobody" is not a stored participant, so nothing is kept for that user and devices 3 and
        // 4 do not appear.
        repository.updateRootStore("nobody", "3", "root");
        repository.updateStateBlob("nobody", "4", "state");

        assertEquals("bundle", repository.getPreKeyBundle("ann", "1", true));
        assertEquals("bob's", repository.getPreKeyBundle("bob", "1", false));
        assertNull(repository.getRootStore("nobody", "3"));
        // Device ids are listed over all users and repeat: ann's 1, bob's 1 and ann's 2 give ["1",
        // "1", "2"].
        assertEquals(Arrays.asList("1", "1", "2"), repository.getDeviceIds());
        assertEquals(Arrays.asList("1", "2"), repository.getDeviceIdsForUser("ann"));

        // A bundle updated more than five minutes ago is no longer recent.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Six minutes (360000 ms) ago is past the five-minute limit of 300000 ms, so the bundle
        // stops counting as recent.
        realm.where(DeviceRecord.class).equalTo("user.id", "ann").equalTo("deviceId", "1").findFirst()
                .setUpdateDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        realm.commitTransaction();
        realm.close();
        assertNull(repository.getPreKeyBundle("ann", "1", true));
        // When the recent flag is false, the age of the bundle is not checked.
        assertEquals("bundle", repository.getPreKeyBundle("ann", "1", false));

        // Devices are deleted by device id alone, so device 1 of both ann and bob goes.
        repository.deleteDevices(new String[] {"1"});
        assertEquals(Arrays.asList("2"), repository.getDeviceIds());
    }

    @Test
    public void callAndFileHistoryAreListedNewestFirst() throws Exception {
        repository.insertCallHistory(call("c1", 1000, SendResult.Busy));
        repository.insertCallHistory(call("c2", 2000, SendResult.Success));
        // Inserting c1 again keeps the first record (Busy at 1000), so there are 2 entries, c2 at
        // 2000 first and c1 second.
        repository.insertCallHistory(call("c1", 3000, SendResult.Failed));

        assertEquals(2, repository.getCallHistoryCount());
        AnanseCallHistory newest = repository.getCallHistoryByPosition(0);
        assertEquals("c2", newest.getId());
        assertEquals(Arrays.asList("me", "ann"), newest.getParticipantIds());
        assertEquals(SendResult.Busy, repository.getCallHistoryByPosition(1).getHistoryStatus());
        // Both stored calls were built unread, giving 2; marking reads them all.
        assertEquals(2, repository.getUnreadCallHistoryCount());
        repository.markCallHistoryRead();
        assertEquals(0, repository.getUnreadCallHistoryCount());

        // The transfers are linked to m1 and m2, so those messages are added first; the newest
        // transfer, f2, comes first.
        twoConversations();
        repository.insertFileTransferHistory(transfer("f1", "m1", 1000));
        repository.insertFileTransferHistory(transfer("f2", "m2", 2000));
        assertEquals(2, repository.getFileTransferHistoryCount());
        AnanseFileTransferHistory file = repository.getFileTransferHistoryByPosition(0);
        assertEquals("f2", file.getId());
        assertEquals("m2", file.getMessage().getId());
    }

    private static AnanseCallHistory call(String id, long ringDate, SendResult status) {
        AnanseCallHistory call = new AnanseCallHistory();
        call.setId(id);
        call.setParticipantIds(Arrays.asList("me", "ann"));
        call.setHistoryType(HistoryType.Call);
        call.setHistoryStatus(status);
        call.setCallType(CallType.values()[0]);
        call.setRingDate(new Date(ringDate));
        call.setRead(false);
        return call;
    }

    private static AnanseFileTransferHistory transfer(String id, String messageId, long date) {
        AnanseFileTransferHistory transfer = new AnanseFileTransferHistory();
        transfer.setId(id);
        Message message = new AnanseMessage();
        message.setId(messageId);
        transfer.setMessage(message);
        transfer.setTransferDate(new Date(date));
        return transfer;
    }

    /**
     * Each receiver gets one device, "/1" appended to its id, so the device list matches the
     * receivers in order.
     */
    private static EncryptedMessage encrypted(String id, long createdAt, String... receivers) {
        EncryptedMessage message = new EncryptedMessage();
        message.setId(id);
        message.setEncryptedMessage("cipher " + id);
        message.setReceivers(Arrays.asList(receivers));
        List<String> devices = new ArrayList<>();
        for (String receiver : receivers) {
            devices.add(receiver + "/1");
        }
        message.setDevices(devices);
        message.setCreatedAt(new Date(createdAt));
        return message;
    }

    @Test
    public void deleteAllClearsEveryRecord() throws Exception {
        twoConversations();
        repository.updatePreKeyBundle("ann", "1", "bundle");
        repository.insertCallHistory(call("c1", 1000, SendResult.Success));
        repository.insertEncryptedMessage(encrypted("e1", 1000, "ann"));

        // deleteAll has to empty every record type added above: conversations, messages,
        // participants, devices, call history and encrypted messages.
        repository.deleteAll();
        assertEquals(0, repository.countConversations(null, 0, null));
        assertNull(repository.getMessageById("m1"));
        assertEquals(0, repository.getMessageCount("direct"));
        assertTrue(repository.getAllParticipants().isEmpty());
        assertTrue(repository.getDeviceIds().isEmpty());
        assertEquals(0, repository.getCallHistoryCount());
        assertTrue(repository.getEncryptedMessages().isEmpty());
    }
}
