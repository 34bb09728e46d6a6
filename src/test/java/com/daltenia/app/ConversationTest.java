/*
 * Exercises messaging under Robolectric between two sides. One is this device, driven through the
 * app's activities, notifications, share screen, direct-share service and push services; the
 * others are peer devices made by TwoDevices that send and receive through a stub server. Helpers
 * build the 1:1 conversation and a titled group. They also open screens with the main looper
 * idled, type and send text, click menu items, lay out list rows, write PNG files and hand a
 * camera result back to a screen. A test usually acts on a screen, calls env.runServices so the
 * queued service work runs, then checks what a peer receives or what the client holds. setUp signs
 * up, enables notification preferences and clears FileProvider's static cache; tearDown stops the
 * environment.
 */
package com.daltenia.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.chooser.ChooserTarget;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.GroupCreateActivity;
import com.daltenia.app.activity.GroupInviteActivity;
import com.daltenia.app.activity.IncomingSharingActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.services.TaskIntentService;
import com.daltenia.app.staging.R;
import com.google.firebase.iid.FirebaseInstanceId;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.sdk.TwoDevices;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's conversations against the stub server: Alice on this device, through the
 * app's screens, notifications, share targets and push; Bob (and Carol) as peer devices.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private TwoDevices env;
    private TwoDevices.Peer bob;

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // Turned on so that an incoming message posts a notification, which
        // newMessageIsNotifiedAndAnsweredInline looks for.
        SdkHelpers.enableNotificationPrefs(env.app);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map from authority to the paths built with a context; clearing it
        // makes each provider resolve against this test's folders.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    /** The 1:1 conversation with Bob, as a tap on him in the Users tab makes it. */
    private Conversation withBob() {
        return env.client.newConversation(env.userId, new ConversationOptions().withVibrate(true), Collections.singletonList(bob.userId));
    }

    /** A group of Bob and Carol, named, as the group screen makes it. */
    private Conversation group(TwoDevices.Peer carol) throws Exception {
        env.findContacts(carol);
        Conversation group = env.client.newConversation(env.userId, new ConversationOptions(), Arrays.asList(bob.userId, carol.userId));
        // The title is set through the controller, and the conversation is read again so the
        // returned object carries it.
        env.controller.setTitleFor(group.getId(), "Friends");
        return env.client.getConversation(group.getId());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; idling the main looper then runs what those posted,
        // so the screen is filled when returned.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private MessageActivity open(Conversation conversation) {
        return open(MessageActivity.class, new Intent(env.app, MessageActivity.class).putExtra("CONVERSATION_ID", conversation.getId()));
    }

    /** The next activity started for this class, the others skipped; null when none was. */
    private Intent started(Class<?> type) {
        // Each call takes intents off the shadow's queue of started activities, so a later call
        // sees only starts after the one returned; intents with no component are skipped.
        for (Intent intent; (intent = shadowOf(env.app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private void type(Activity screen, String text) {
        ((EditText) screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_text)).setText(text);
        // The click only queues the send; running the services lets it reach the server before a
        // peer's receive.
        screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_send).performClick();
        env.runServices();
    }

    private void menu(Activity screen, int item) {
        // Idling after the click lets the dialogs and activity starts the menu handler posted
        // happen before the test looks for them.
        shadowOf(screen).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout. The tall 1600 area holds the first rows, and
        // findViewHolderForAdapterPosition returns null for a position not laid out, so itemView
        // then throws.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A picture outside the app's data folder, as a camera or another app leaves one. */
    private File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64x48 PNG, so code that reads, decodes or sends it gets a readable image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A content: Uri of the file from a FileProvider of another app (its paths those of this app's provider_paths). */
    private Uri otherApps(File file) {
        // Declares a second FileProvider under another authority, using this app's provider_paths,
        // so shares can arrive as content: Uris that are not under the app's own authority.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "org.example.gallery.files";
        provider.packageName = env.app.getPackageName();
        provider.name = FileProvider.class.getName();
        provider.grantUriPermissions = true;
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.provider_paths);
        shadowOf(env.app.getPackageManager()).addOrUpdateProvider(provider);
        // The provider must be created and registered before getUriForFile can resolve its
        // authority; a file outside the covered paths makes that call throw
        // IllegalArgumentException.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        return FileProvider.getUriForFile(env.app, provider.authority, file);
    }

    /** The picture the camera was asked to write (EXTRA_OUTPUT), written, and the result handed back. */
    private void takePhoto(Activity screen) throws Exception {
        // The screen must have started the camera for a result with EXTRA_OUTPUT set; the picture
        // is written in the external pictures folder under that Uri's last segment.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // RESULT_OK with null data, as a camera returns after it wrote to EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        env.runServices();
    }

    /** A text from the peer in its 1:1 conversation with Alice. */
    private void reply(TwoDevices.Peer from, String text) throws Exception {
        Message reply = env.client.newMessage(env.client.createTextPart(text));
        reply.setMessageType(MessageType.Text);
        // The id is generated from the peer's side with the peer first; the wait lasts until this
        // device's client has a message stored for that conversation.
        reply.setConvId(SdkHelpers.generateConversationId(from.userId, Collections.singletonList(env.userId)));
        from.sendMessage(reply, env.userId + "/" + env.deviceId);
        env.await(() -> env.client.getMessage(reply.getConvId()) != null);
    }

    private static String text(Message message) throws Exception {
        // Reads the first part as UTF-8; a message with no parts throws here.
        return new String(message.getMessageParts().get(0).getData(), "UTF-8");
    }

    @Test
    public void textIsSentAndRepliesShownAfterTheScreenWasLeft() throws Exception {
        // The controller is kept so the test can drive the screen's lifecycle below.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
                new Intent(env.app, MessageActivity.class).putExtra("CONVERSATION_ID", withBob().getId())).setup();
        Activity screen = controller.get();
        type(screen, "hello Bob");
        assertEquals("hello Bob", text(bob.receive()));

        // The list hears of new messages while the screen is shown again.
        Uri messages = AnanseMessage.getContentUri(env.app.getPackageName());
        // The number of observers on the messages Uri must stay the same after each return to the
        // screen, so showing it again neither drops nor duplicates the list's observer.
        int listening = shadowOf(env.app.getContentResolver()).getContentObservers(messages).size();
        assertTrue(listening > 0);
        controller.pause().resume(); // a permission prompt
        assertEquals(listening, shadowOf(env.app.getContentResolver()).getContentObservers(messages).size());
        controller.pause().stop().start().resume(); // the camera app
        assertEquals(listening, shadowOf(env.app.getContentResolver()).getContentObservers(messages).size());
        reply(bob, "hi Alice");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messages_list);
        // Two items, the text sent and the reply; the wait fails if the reply never reaches the
        // list.
        env.await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cameraAndGalleryPicturesAreSent() throws Exception {
        shadowOf(env.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = open(withBob());
        screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_attach).performClick();
        // Item 0 of the attach dialog starts the camera; item 1, below, starts the gallery picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(screen);
        screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File gallery = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png"));
        // The gallery result is a file: Uri outside the app's data folder.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        env.runServices();

        // Both pictures must reach the peer as image messages whose first part has an image MIME
        // type.
        for (int i = 0; i < 2; i++) {
            Message atBob = bob.receive();
            assertEquals(MessageType.Image, atBob.getMessageType());
            assertTrue(atBob.getMessageParts().get(0).getMimeType().startsWith("image/"));
        }
    }

    @Test
    public void participantPickedInTheAddressBarGetsTheMessage() throws Exception {
        // With no conversation id the screen opens with the address bar for choosing participants.
        Activity screen = open(MessageActivity.class, new Intent(env.app, MessageActivity.class));
        View bar = screen.findViewById(R.id.conversation_launcher);
        ((EditText) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_text)).setText("bob");
        // Typing "bob" gives a suggestion at position 0; clicking it adds him.
        row((RecyclerView) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_suggestions), 0).performClick();
        // The bar stays to edit the participants, and the menu is the new conversation's.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_call));
        type(screen, "found you");
        assertEquals("found you", text(bob.receive()));
        // Sending created the 1:1 conversation under the id generated from this user and bob.
        assertNotNull(env.client.getConversation(SdkHelpers.generateConversationId(env.userId, Collections.singletonList(bob.userId))));
    }

    @Test
    public void pullToRefreshFetchesMessages() throws Exception {
        Activity screen = open(withBob());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.message_refresh);
        // The refresh listener is read from the layout's private field and called directly, which
        // is what a pull gesture ends in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        env.runServices();
        // The last started intent must carry GET_MESSAGES as its ACTION extra.
        assertEquals("GET_MESSAGES", env.started.get(env.started.size() - 1).getStringExtra("ACTION"));
    }

    @Test
    public void failedMessageIsSentAgainOrDeleted() throws Exception {
        Conversation conversation = withBob();
        Activity screen = open(conversation);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messages_list);
        for (String text : new String[]{"lost", "lost too"}) {
            ((EditText) screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_text)).setText(text);
            screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_send).performClick();
            // The send never reached the server: the socket was down and the timeout passed.
            while (shadowOf(env.app).getNextStartedService() != null) { }
            Message lost = env.client.getMessage(conversation.getId());
            // The message the client returns for the conversation is marked SENT_FAILED for this
            // device; the loop does this for both texts.
            env.controller.updateDeviceStatus(lost.getId(), env.userId, env.deviceId, Message.MessageStatus.SENT_FAILED);
        }
        // A tap on the first row's cell opens the bottom sheet; Try again resends it, and only
        // "lost" reaches the peer.
        row(list, 0).findViewById(im.ananse.sdk.ui.R.id.cell).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_bottom_sheet_try_again).performClick();
        env.runServices();
        assertEquals("lost", text(bob.receive()));

        // A long click on the second row opens the sheet; deleting leaves one item in the list.
        row(list, 1).findViewById(im.ananse.sdk.ui.R.id.cell).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_bottom_sheet_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void oneToOneMenuCallsShowsContactCreatesGroupAndArchives() throws Exception {
        shadowOf(env.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        // Bob is found in the address book, as the Users tab's refresh finds him.
        Robolectric.setupContentProvider(SignInTest.Contacts.class, ContactsContract.AUTHORITY);
        env.app.startService(new Intent(env.app, AnanseEndpointSyncService.class).setAction("GET_CONTACTS")
                .putExtra("HASHES", SdkHelpers.findContactsByEmail(env.app, "alice@example.org")));
        env.await(() -> env.controller.getParticipant(bob.userId).getContactId() != null);
        Conversation conversation = withBob();
        Activity screen = open(conversation);
        menu(screen, R.id.action_call);
        env.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = started(CallActivity.class);
        // The call screen gets its start action and the conversation id as extras.
        assertEquals("im.ananse.app.START_CALL", call.getStringExtra("ACTION"));
        assertEquals(conversation.getId(), call.getStringExtra("CONVERSATION_ID"));

        menu(screen, R.id.action_view_contact);
        Intent contact = shadowOf(env.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // View contact opens the address book entry by its Uri under Contacts.CONTENT_URI.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), contact.getData());
        menu(screen, R.id.action_create_group);
        // Create group hands the new screen the current participants, here only bob.
        assertEquals(Collections.singletonList(bob.userId), started(GroupCreateActivity.class).getStringArrayListExtra("PARTICIPANTS"));

        // Archive works as a toggle. The first click archives and sends MainActivity a success
        // action; the archive item of a freshly opened screen unarchives.
        menu(screen, R.id.action_archive);
        assertTrue(env.client.getConversation(conversation.getId()).isArchived());
        assertEquals("ACTION_ARCHIVE_SUCCESS", started(MainActivity.class).getStringExtra("ACTION"));
        menu(open(conversation), R.id.action_archive);
        assertFalse(env.client.getConversation(conversation.getId()).isArchived());
        assertEquals("ACTION_UNARCHIVE_SUCCESS", started(MainActivity.class).getStringExtra("ACTION"));
    }

    @Test
    public void groupNeedsTwoParticipantsAndGetsItsNameAndPhoto() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        env.findContacts(carol);
        shadowOf(env.app).grantPermissions(Manifest.permission.CAMERA);
        GroupCreateActivity screen = open(GroupCreateActivity.class, new Intent(env.app, GroupCreateActivity.class)
                .putStringArrayListExtra("PARTICIPANTS", new ArrayList<>(Collections.singletonList(bob.userId))));
        // With a single participant, Create group starts no conversation screen and shows an alert
        // instead.
        menu(screen, R.id.action_create_group);
        assertNull(started(MessageActivity.class));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ((EditText) screen.findViewById(R.id.name)).setText("Friends");
        screen.findViewById(R.id.add_photo).performClick();
        takePhoto(screen);
        View bar = screen.findViewById(R.id.add_user_view);
        ((EditText) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_text)).setText("carol");
        // Adding carol brings the participants to two; the second Create group then goes through
        // with the name and photo.
        row((RecyclerView) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_suggestions), 0).performClick();
        menu(screen, R.id.action_create_group);

        Conversation group = env.client.getConversation(started(MessageActivity.class).getStringExtra("CONVERSATION_ID"));
        assertEquals(Arrays.asList(bob.userId, carol.userId), group.getParticipants());
        assertEquals("Friends", group.getTitle());
        // The group's avatar path points to a file holding data from the photo taken above.
        assertTrue(new File(group.getAvatarFilePath()).length() > 0);
    }

    @Test
    public void groupWithTheCameraCancelledGetsNoPhoto() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        env.findContacts(carol);
        shadowOf(env.app).grantPermissions(Manifest.permission.CAMERA);
        GroupCreateActivity screen = open(GroupCreateActivity.class, new Intent(env.app, GroupCreateActivity.class)
                .putStringArrayListExtra("PARTICIPANTS", new ArrayList<>(Arrays.asList(bob.userId, carol.userId))));
        screen.findViewById(R.id.add_photo).performClick();
        // A cancelled camera result leaves the group without an avatar path.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        menu(screen, R.id.action_create_group);
        assertNull(env.client.getConversation(started(MessageActivity.class).getStringExtra("CONVERSATION_ID")).getAvatarFilePath());
    }

    @Test
    public void groupMenuInvitesRenamesChangesPhotoArchivesAndLeaves() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        Conversation group = group(carol);
        shadowOf(env.app).grantPermissions(Manifest.permission.CAMERA);
        Activity screen = open(group);
        menu(screen, R.id.action_invite);
        assertEquals(group.getId(), started(GroupInviteActivity.class).getStringExtra("CONVERSATION_ID"));

        menu(screen, R.id.action_change_name);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("Old friends");
        // The positive button applies the typed name, and the stored title changes after the main
        // looper runs.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old friends", env.client.getConversation(group.getId()).getTitle());

        menu(screen, R.id.action_change_photo);
        // The photo item of the bottom sheet starts the camera, and takePhoto completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_bottom_sheet_photo_camera).performClick();
        takePhoto(screen);
        assertTrue(new File(env.client.getConversation(group.getId()).getAvatarFilePath()).length() > 0);

        menu(screen, R.id.action_archive);
        assertTrue(env.client.getConversation(group.getId()).isArchived());

        // Leaving sends a leave command to each peer and removes the conversation from the client.
        menu(screen, R.id.action_leave_group);
        env.runServices();
        assertEquals("leave", bob.receive().getCommand());
        assertEquals("leave", carol.receive().getCommand());
        assertNull(env.client.getConversation(group.getId()));
    }

    @Test
    public void invitedUserJoinsTheGroup() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        TwoDevices.Peer dave = env.peer("dave@example.org", "dave");
        Conversation group = group(carol);
        env.findContacts(dave);
        Activity screen = open(GroupInviteActivity.class, new Intent(env.app, GroupInviteActivity.class).putExtra("CONVERSATION_ID", group.getId()));
        // The fragment's root, the AddUserView, takes the id of its <fragment> tag.
        View bar = screen.findViewById(R.id.fragment);
        ((EditText) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_text)).setText("dave");
        row((RecyclerView) bar.findViewById(im.ananse.sdk.ui.R.id.atlas_address_bar_suggestions), 0).performClick();
        // The add action puts dave into the participants. Bob gets an update command that lists
        // only the added user, and the conversation screen starts.
        menu(screen, R.id.action_add);
        env.runServices();

        assertEquals(Arrays.asList(bob.userId, carol.userId, dave.userId), env.client.getConversation(group.getId()).getParticipants());
        Message update = bob.receive();
        assertEquals("update", update.getCommand());
        assertEquals(Collections.singletonList(dave.userId), update.getParticipants());
        assertNotNull(started(MessageActivity.class));
    }

    @Test
    public void newMessageIsNotifiedAndAnsweredInline() throws Exception {
        reply(bob, "are you there?");
        NotificationManager notifications = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reply must first be posted as a notification.
        env.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(withBob().getId(), content.getStringExtra("CONVERSATION_ID"));
        // Action 0 is the inline reply. Adding RemoteInput results under TEXT_REPLY mimics what
        // the system puts into the intent when the user types.
        Intent replyIntent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putString("TEXT_REPLY", "yes");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("TEXT_REPLY").build()}, replyIntent, typed);
        assertEquals(TaskIntentService.class.getName(), replyIntent.getComponent().getClassName());
        // The reply intent targets TaskIntentService; running it sends the text to bob and clears
        // the notification.
        env.app.startService(replyIntent);
        env.runServices();
        assertEquals("yes", text(bob.receive()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void sharedTextGoesToEachChosenConversation() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        env.findContacts(carol);
        // The replies create both conversations, so the share screen's list has two rows to pick.
        reply(bob, "hello");
        reply(carol, "hello");
        Activity screen = open(IncomingSharingActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at this").setClass(env.app, IncomingSharingActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.conversations_list);
        row(list, 0).performClick();
        row(list, 1).performClick();
        // Send shares the text to each picked conversation and then starts MainActivity.
        menu(screen, R.id.action_send);
        env.runServices();
        assertEquals("look at this", text(bob.receive()));
        assertEquals("look at this", text(carol.receive()));
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void screensForAConversationNoLongerStoredLeaveTheChoiceOrClose() throws Exception {
        // An unknown conversation id leaves the share screen open for the user to choose, while
        // the invite screen finishes.
        Activity share = open(IncomingSharingActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at this").putExtra("CONVERSATION_ID", "gone").setClass(env.app, IncomingSharingActivity.class));
        assertFalse(share.isFinishing());
        assertTrue(open(GroupInviteActivity.class, new Intent(env.app, GroupInviteActivity.class).putExtra("CONVERSATION_ID", "gone")).isFinishing());
    }

    @Test
    public void sharedImageVideoFileAndImagesReachTheDirectShareTarget() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "file content".getBytes("UTF-8"));
        // The same two picture Uris serve as the single image share and the multiple share.
        ArrayList<Uri> two = new ArrayList<>(Arrays.asList(Uri.fromFile(picture(new File(dir, "a.png"))), Uri.fromFile(picture(new File(dir, "b.png")))));
        // Another app's files, as its FileProvider hands them out: content: Uris without a path.
        File photo = picture(new File(dir, "Documents/ananse/files/photo.png"));
        File report = new File(photo.getParentFile(), "report.txt");
        Files.write(report.toPath(), "report content".getBytes("UTF-8"));
        Intent[] shares = {
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, two.get(0)),
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)),
                new Intent(Intent.ACTION_SEND).setType("text/x-notes").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes)),
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two),
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, otherApps(photo)),
                new Intent(Intent.ACTION_SEND).setType("text/x-notes").putExtra(Intent.EXTRA_STREAM, otherApps(report))};
        for (Intent share : shares) {
            // USER_ID sends straight to the conversation with that peer, as the direct-share
            // target does.
            open(IncomingSharingActivity.class, share.setClass(env.app, IncomingSharingActivity.class).putExtra("USER_ID", bob.userId));
            env.runServices();
        }
        List<String> received = new ArrayList<>();
        // Six shares give seven messages because the multiple share sends one per picture.
        for (int i = 0; i < 7; i++) {
            Message message = bob.receive();
            MessagePart part = message.getMessageParts().get(0);
            received.add(message.getMessageType() + " " + part.getFileName());
            for (File shared : new File[]{photo, report}) {
                // For the two content: shares, the data the peer fetches for the part must match
                // the file byte for byte.
                if (shared.getName().equals(part.getFileName())) assertArrayEquals(Files.readAllBytes(shared.toPath()), bob.fetch(part));
            }
        }
        // Sorting removes the order of arrival; a.png appears twice because it was shared once
        // alone and once with b.png.
        Collections.sort(received);
        assertEquals(Arrays.asList("File notes.txt", "File report.txt", "Image a.png", "Image a.png", "Image b.png", "Image photo.png", "Video clip.mp4"), received);
        assertNotNull(started(MessageActivity.class));
    }

    @Test
    public void filesOfTheAppItselfAreNotShared() throws Exception {
        // A file inside the app's own files folder, shared by a file: Uri.
        File own = new File(env.app.getFilesDir(), "files/secret.txt");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), "keys".getBytes("UTF-8"));
        open(IncomingSharingActivity.class, new Intent(Intent.ACTION_SEND).setType("text/x-notes").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own))
                .putExtra("USER_ID", bob.userId).setClass(env.app, IncomingSharingActivity.class));
        // No message is stored for the conversation with bob, so the share sent nothing.
        assertNull(env.client.getMessage(SdkHelpers.generateConversationId(env.userId, Collections.singletonList(bob.userId))));
    }

    @Test
    public void directShareOffersTheRecentParticipants() throws Exception {
        reply(bob, "hello");
        AnanseChooserTargetService service = Robolectric.buildService(AnanseChooserTargetService.class).create().get();
        // One target for the one recent peer: its title is his name, its extras carry his USER_ID,
        // and it opens IncomingSharingActivity.
        List<ChooserTarget> targets = service.onGetChooserTargets(new ComponentName(env.app, IncomingSharingActivity.class), null);
        assertEquals(1, targets.size());
        assertEquals("bob", targets.get(0).getTitle());
        assertEquals(bob.userId, targets.get(0).getIntentExtras().getString("USER_ID"));
        assertEquals(IncomingSharingActivity.class.getName(), targets.get(0).getComponentName().getClassName());
    }

    @Test
    public void pushFetchesMessagesOrTheirStatusAndARefreshedTokenReachesTheServer() throws Exception {
        for (String action : new String[]{"GET_MESSAGES", "GET_MESSAGE_STATUS"}) {
            // The push message's ACTION extra becomes the action of the sync service start that
            // follows.
            env.app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(env.app, AnanseFirebaseMessagingService.class)
                    .putExtra("from", "push").putExtra("ACTION", action));
            env.runServices();
            // The sync start is the latest intent started.
            Intent sync = env.started.get(env.started.size() - 1);
            assertEquals(AnanseEndpointSyncService.class.getName(), sync.getComponent().getClassName());
            assertEquals(action, sync.getAction());
        }
        env.app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setClass(env.app, AnanseFirebaseInstanceIDService.class));
        env.runServices();
        // A token refresh stores the current token locally, and the wait lasts until the stub
        // server holds it for this user and device.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SdkHelpers.getFcmToken(env.app));
        env.await(() -> token.equals(env.server.getPushToken(env.userId, SdkHelpers.getDeviceId(env.app))));
    }
}
