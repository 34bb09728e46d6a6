/*
 * Drives the SDK's conversation list, message list, composer, address bar, history, user list and
 * call widgets under Robolectric against a signed-in SDK, then asserts what each row shows and
 * what its listeners report. setUp signs Alice in, saves Bob and Carol through the ChatController,
 * and builds an activity and a Picasso instance that loads avatars through the SDK client. Each
 * test creates its data through the client, controller or Repository before binding a widget. show
 * attaches a view to the activity, drains the main looper and forces an exact 480 by 1600 layout,
 * so RecyclerView rows exist before row and texts read them. The shared anonymous UserStore
 * resolves users through the controller, except for ids listed in notCached, which lets a test
 * model a saved user that the app has not cached.
 */
package im.ananse.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.ArchivedDirectConversationQuery;
import im.ananse.sdk.ParticipantQuery;
import im.ananse.sdk.SdkCoreTest;
import im.ananse.sdk.SdkManager;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.adapters.AddressBarAdapter;
import im.ananse.sdk.ui.adapters.CallHistoryAdapter;
import im.ananse.sdk.ui.adapters.ConversationListAdapter;
import im.ananse.sdk.ui.adapters.FileHistoryAdapter;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.cells.calls.CallHistoryCell;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageMessageParts;
import im.ananse.sdk.ui.cells.media.GalleryAttachmentItem;
import im.ananse.sdk.ui.cells.system.ComposerSystemMessages;
import im.ananse.sdk.ui.cells.system.SystemMessages;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.DefaultMessage;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.HistoryType;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.ChatTheme;
import im.ananse.sdk.ui.util.EmojiAssets;
import im.ananse.sdk.ui.util.image.download.AvatarDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's widgets bound the way the app's fragments bind them, with data put in through the SDK
 * as the app's flows put it: Alice (this device), Bob and Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkUiTest {
    private Application app;
    private Activity activity;
    private SdkManager client;
    private ChatController controller;
    private Picasso picasso;
    /** Users saved but missing from the app's cache of them. */
    private final List<String> notCached = new ArrayList<>();
    /**
     * Widgets look users up here: getUser returns the controller's saved participant, or null when
     * the id is in notCached. fillUsers hands back the map it was given unchanged, and clear does
     * nothing, so widgets see exactly the users saved in setUp or by a test.
     */
    private final UserStore users = new UserStore() {
        @Override
        public User getUser(String userId) {
            return notCached.contains(userId) ? null : controller.getParticipant(userId);
        }

        @Override
        public Map<String, User> fillUsers(String messages, Map<String, User> users) {
            return users;
        }

        @Override
        public void clear() {
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Alice is signed in before the controller is fetched and users are saved; every test
        // treats alice as this device's user, as in the conversation id alice_bob.
        client = SdkCoreTest.signInAlice(app);
        controller = ChatController.getInstance(app);
        saveUser("bob", "Bob", "bob@example.org");
        saveUser("carol", "Carol", "carol@example.org");
        // setup() takes the activity through create, start and resume, so the setContentView call
        // in show acts on a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Avatars are fetched through an AvatarDownloader that wraps the client, so rows that load
        // avatars go through the SDK's own download path.
        picasso = new Picasso.Builder(activity).downloader(new AvatarDownloader(client)).build();
    }

    /**
     * Saves a full, unverified participant whose username equals its id. The id is what
     * conversations, calls and the address bar refer to, and the name is what rows display; for
     * example, carol is saved as Carol and is later matched by the query car.
     */
    private void saveUser(String id, String name, String email) {
        User user = new AnanseParticipant();
        user.setId(id);
        user.setName(name);
        user.setUsername(id);
        user.setEmail(email);
        user.setFullUser(true);
        user.setVerified(false);
        controller.saveParticipant(user);
    }

    private Conversation conversationWithBob() {
        // Each call builds a fresh Conversation object for Alice and Bob. Its id comes out as
        // alice_bob, and the last test relies on two such objects being equal.
        return client.newConversation("alice", new ConversationOptions().withVibrate(true), Collections.singletonList("bob"));
    }

    /**
     * Puts the view on screen and lays it out.
     */
    private <T extends View> T show(T view) {
        // Fixed 480 by 1600 pixel params, together with the measure and layout calls below, give
        // the view a known size, so a RecyclerView creates holders for its visible positions that
        // row() later looks up.
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 1600));
        // Idling the main looper runs posted work, such as adapter updates, before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /**
     * Collects the text of every visible TextView in the subtree, depth first and parent before
     * children. Visibility is checked only on the TextView itself, so a visible TextView inside a
     * hidden parent is still collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position without a laid-out holder, so
     * callers must show() the list before asking for a row.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void archivedConversationListShowsTitleAndLastMessageAndReportsTaps() {
        Conversation conversation = conversationWithBob();
        Message message = client.newMessage(client.createTextPart("see you at noon"));
        message.setMessageType(MessageType.Text);
        message.setConversation(conversation);
        // The message is sent before the conversation is archived, so the archived conversation
        // has a last message for the row's preview.
        client.sendMessage(message);
        controller.archiveConversation(conversation.getId());

        final List<String> tapped = new ArrayList<>();
        // The list is shown once before init so that it is attached, and shown again after init so
        // that rows are laid out with data.
        AtlasConversationsRecyclerView list = show(new AtlasConversationsRecyclerView(activity, null));
        list.init(client, users, new ArchivedDirectConversationQuery(app), picasso)
                .setItemActionListener(new ConversationListAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(ConversationListAdapter adapter, Conversation conversation) {
                        tapped.add(conversation.getId());
                    }

                    @Override
                    public boolean onItemLongClick(ConversationListAdapter adapter, Conversation conversation) {
                        return false;
                    }

                    @Override
                    public void onCallClick(ConversationListAdapter adapter, Conversation conversation) {
                    }
                });
        show(list);

        assertEquals(1, list.getCount());
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains("Bob"));
        // Alice's own last message is previewed as You followed by its text.
        assertTrue(shown.toString(), shown.contains("You see you at noon"));
        row(list, 0).performClick();
        assertEquals(Collections.singletonList("alice_bob"), tapped);

        // Select mode gives each row a checkbox, and checking it records that conversation's id.
        list.setSelectMode(true);
        show(list);
        ((android.widget.CheckBox) row(list, 0).findViewById(R.id.selectCheckbox)).setChecked(true);
        assertEquals(Collections.singletonList("alice_bob"), list.getCheckedConversationIds());
    }

    @Test
    public void conversationRowsAreBoundAnewWhenReused() {
        // Three rows are built by hand: a direct conversation, an archived one whose id is passed
        // as the adapter's last argument and whose box starts checked, and an invitation with two
        // participants.
        Conversation direct = conversationWithBob();
        Conversation archived = client.newConversation("alice", new ConversationOptions(), Collections.singletonList("carol"));
        archived.setArchived(true);
        Conversation invitation = client.newConversation("alice", new ConversationOptions(), Arrays.asList("bob", "carol"));
        invitation.setType(Conversation.INVITATION);
        final List<Conversation> rows = Arrays.asList(direct, archived, invitation);
        // The ItemList is a fixed list: indexOf ignores its offset, and the observer, query and
        // callback hooks do nothing, so the adapter only reads size and get.
        ConversationListAdapter adapter = new ConversationListAdapter(activity, client, users, new ItemList<Conversation>() {
            public int size() { return rows.size(); }
            public Conversation get(int index) { return rows.get(index); }
            public Integer indexOf(Conversation item, int offset) { return rows.indexOf(item); }
            public void registerObserver() { }
            public void notifyDataChanged() { }
            public void unregisterObserver() { }
            public void setQuery(String text) { }
            public void setCallback(Request.Callback callback) { }
        }, picasso, Collections.singletonList(archived.getId()));
        // The invitation row's time view is later expected to be empty and bold under the theme
        // built here.
        ChatTheme theme = new ChatTheme.Builder().withLinkSize(Typeface.BOLD).withTextStyle(AtlasAddressBar.buildAvatarStyle(activity)).build();
        theme.setLinkTypeface(Typeface.DEFAULT);
        adapter.setStyle(theme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        show(list);

        assertEquals("", ((TextView) row(list, 2).findViewById(R.id.time)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) row(list, 2).findViewById(R.id.time)).getTypeface().getStyle());
        // The holder shown for the archived row at position 1 is rebound to the direct
        // conversation at position 0. Binding must clear the checkbox checked for the archived row
        // and show the call button, which proves that each bind resets the state left by the
        // previous one.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        CheckBox box = (CheckBox) holder.itemView.findViewById(R.id.selectCheckbox);
        assertTrue(box.isChecked());
        adapter.onBindViewHolder(holder, 0);
        assertFalse(box.isChecked());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.call_button).getVisibility());
        // Checking the box on the rebound holder and binding it again yields the archived id
        // followed by the direct id, in that order, with no id dropped or duplicated.
        box.setChecked(true);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Arrays.asList(archived.getId(), direct.getId()), adapter.getSelectedIds());
    }

    @Test
    public void composerSendsTypedTextAndMessagesListShowsTextAndFile() {
        Conversation conversation = conversationWithBob();
        AtlasMessagesRecyclerView messages = show(new AtlasMessagesRecyclerView(activity, null));
        // With SystemMessages, FileCellPresenter and TextCellPresenter registered, the list can
        // render both the text message and the file message sent below.
        messages.init(client, users, picasso)
                .addCellFactories(new SystemMessages(), new FileCellPresenter(activity, client), new TextCellPresenter());
        messages.setConversation(conversation);

        // The composer is never shown; clicking send works on the detached view.
        AtlasMessageComposer composer = new AtlasMessageComposer(activity, null)
                .init(client, users).setSystemMessages(new ComposerSystemMessages());
        composer.setConversation(conversation);
        EditText text = (EditText) composer.findViewById(R.id.atlas_message_composer_text);
        // The surrounding spaces are trimmed, so the sent part holds hello Bob, and the field is
        // emptied after sending.
        text.setText("  hello Bob ");
        composer.findViewById(R.id.atlas_message_composer_send).performClick();
        assertEquals("", text.getText().toString());
        Message sent = client.getMessage(conversation.getId());
        assertEquals("hello Bob", new String(sent.getMessageParts().get(0).getData()));
        assertEquals("text/plain", sent.getMessageParts().get(0).getMimeType());

        // Builds a file part from raw bytes with a local path under the app's files directory and
        // a size argument of 12. It is then named notes.txt, which is the text the file cell shows
        // in its cell_text view.
        MessagePart file = client.createPartFromBytesWithType("application/octet-stream", "notes.txt".getBytes(), app.getFilesDir() + "/notes.txt", 12);
        file.setFileName("notes.txt");
        Message fileMessage = client.newMessage(file);
        fileMessage.setMessageType(MessageType.File);
        fileMessage.setConversation(conversation);
        client.sendMessage(fileMessage);

        // The list is shown after both sends, so the adapter holds the text message at position 0
        // and the file message at position 1.
        show(messages);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("hello Bob", ((TextView) row(messages, 0).findViewById(R.id.cell_text)).getText().toString());
        assertEquals("notes.txt", ((TextView) row(messages, 1).findViewById(R.id.cell_text)).getText().toString());
        // The text row still carries the pending label when the list binds it.
        assertTrue(texts(row(messages, 0)).contains(app.getString(R.string.atlas_message_item_pending)));
    }

    @Test
    public void galleryPictureIsSentAsImageWithPreviewAndInfo() throws Exception {
        Conversation conversation = conversationWithBob();
        // Writes a real 1200 by 800 PNG, so the composer can read its bounds and build a preview;
        // the info part must report these same dimensions.
        File picture = new File(app.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AtlasMessageComposer composer = new AtlasMessageComposer(activity, null).init(client, users)
                .addAttachmentItems(new GalleryAttachmentItem(R.string.atlas_gallery_sender_chooser, R.drawable.atlas_attach, activity));
        composer.setConversation(conversation);

        // Hands the composer an activity result that carries the picture's file Uri, as a gallery
        // picker would return it. The request code and RESULT_OK passed here are expected to reach
        // the gallery attachment item, which sends the picture.
        composer.handleActivityResult(activity, 62, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Message sent = client.getMessage(conversation.getId());
        // The sent message holds three parts. The full image keeps the picture's path, the
        // preview's MIME type ends with PREVIEW_SUFFIX and its file is non-empty, and the info
        // part is UTF-8 JSON that gives the original width and height.
        assertTrue(ImageCellPresenter.isImage(sent));
        assertEquals(picture.getPath(), ImageMessageParts.getFilePart(sent).getLocalPath());
        assertTrue(ImageMessageParts.getThumbnailPart(sent).getMimeType().endsWith(ImageMessageParts.PREVIEW_SUFFIX));
        assertTrue(new File(ImageMessageParts.getThumbnailPart(sent).getLocalPath()).length() > 0);
        JSONObject info = new JSONObject(new String(ImageMessageParts.getInfoPart(sent).getData(), "UTF-8"));
        assertEquals(1200, info.getInt("width"));
        assertEquals(800, info.getInt("height"));
    }

    @Test
    public void addressBarAndAddUserViewSelectParticipants() {
        final List<List<String>> changes = new ArrayList<>();
        AtlasAddressBar bar = new AtlasAddressBar(activity, null);
        bar.init(client, users, picasso)
                .setOnParticipantsChangedListener(new AtlasAddressBar.OnParticipantsChangedListener() {
                    @Override
                    public void onParticipantsChanged(AtlasAddressBar addressBar, List<String> participantIds) {
                        changes.add(participantIds);
                    }
                });
        show(bar);
        ((EditText) bar.findViewById(R.id.atlas_address_bar_text)).setText("car");
        show(bar);
        RecyclerView suggestions = (RecyclerView) bar.findViewById(R.id.atlas_address_bar_suggestions);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        assertTrue(texts(row(suggestions, 0)).contains("Carol"));
        // Tapping the suggestion reports the new participant list once, as just carol, and clears
        // the text field.
        row(suggestions, 0).performClick();
        assertEquals(Collections.singletonList(Collections.singletonList("carol")), changes);
        assertEquals("", ((EditText) bar.findViewById(R.id.atlas_address_bar_text)).getText().toString());

        // In invite mode Bob is an existing participant, so adding him is ignored, and adding
        // Carol twice keeps a single entry. The chips container ends with two children.
        AddUserView invite = new AddUserView(activity, null).init(client, users, picasso)
                .setInviteMode(true).setExistingParticipants(Collections.singletonList("bob"));
        invite.addParticipant("bob");
        invite.addParticipant("carol");
        invite.addParticipant("carol");
        assertEquals(Collections.singletonList("carol"), invite.getSelectedParticipantIds());
        assertEquals(2, ((ViewGroup) invite.findViewById(R.id.atlas_address_bar_chips)).getChildCount());
    }

    /** Sends a file message to Bob and records its transfer, as the history lists show them. */
    private void sendFile(Message message) {
        message.setMessageType(MessageType.File);
        message.setConversation(conversationWithBob());
        client.sendMessage(message);
        AnanseFileTransferHistory transfer = new AnanseFileTransferHistory();
        transfer.setMessage(message);
        Repository.getInstance(app).insertFileTransferHistory(transfer);
    }

    /**
     * Saves a one-participant call whose conversation id has the form alice_ plus the participant
     * id. The ring and end dates are both set to the current time, and the read flag decides the
     * row's background in the history list.
     */
    private void saveCall(String id, String participantId, CallType callType, SendResult status, boolean read) {
        AnanseCallHistory call = new AnanseCallHistory();
        call.setId(id);
        call.setConversationId("alice_" + participantId);
        call.setParticipantIds(Collections.singletonList(participantId));
        call.setRingDate(new Date());
        call.setEndDate(new Date());
        call.setHistoryType(HistoryType.Call);
        call.setCallType(callType);
        call.setHistoryStatus(status);
        call.setRead(read);
        controller.saveCallHistory(call);
    }

    @Test
    public void historySwitchesBetweenCallsAndFiles() {
        // With one call and one file, each tab holds exactly one row. The call row names Bob, the
        // file row shows the file name and its sender Alice, and switching back to calls shows
        // Bob's email.
        saveCall("call-1", "bob", CallType.Incoming, SendResult.Success, true);

        MessagePart part = client.createPartFromBytesWithType("application/octet-stream", "plan.pdf".getBytes(), null, 3);
        part.setFileName("plan.pdf");
        sendFile(client.newMessage(part));

        AnanseHistoryRecyclerView history = show(new AnanseHistoryRecyclerView(activity, null));
        history.init(client, users, client.getCallHistory(), client.getFileTransfers(), picasso);
        show(history);
        assertEquals(1, history.getCount());
        assertTrue(texts(row(history, 0)).contains("Bob"));

        history.showFiles();
        show(history);
        assertEquals(1, history.getCount());
        List<String> shown = texts(row(history, 0));
        assertTrue(shown.toString(), shown.contains("plan.pdf"));
        assertTrue(shown.toString(), shown.contains("Alice"));

        history.showCalls();
        show(history);
        assertTrue(texts(row(history, 0)).contains("bob@example.org"));
    }

    @Test
    public void historyRowsAreBoundAnewWhenReusedAndReportLongPresses() {
        // Three calls are saved: an unread one from Bob, a read one from Carol, and an outgoing
        // canceled call to Dave. Dave is saved but listed in notCached, so getUser returns null
        // for him.
        saveCall("unread", "bob", CallType.Incoming, SendResult.Success, false);
        saveCall("read", "carol", CallType.Incoming, SendResult.Success, true);
        saveUser("dave", "Dave", "dave@example.org");
        notCached.add("dave");
        saveCall("unknown", "dave", CallType.Outgoing, SendResult.Canceled, true);
        // Two messages are built: a file message whose part has no file name, and an image message
        // whose second part carries the preview MIME type. Both are sent and recorded as
        // transfers.
        Message file = client.newMessage(client.createPartFromBytesWithType("application/octet-stream", "plan.pdf".getBytes(), null, 3));
        MessagePart picture = client.createPartFromBytesWithType("image/png", new byte[3], null, 3);
        picture.setFileName("photo.png");
        Message image = client.newMessage(picture, client.createPartFromBytesWithType("image/png" + ImageMessageParts.PREVIEW_SUFFIX, new byte[3], null, 3));
        sendFile(file);
        sendFile(image);
        final List<String> longPressed = new ArrayList<>();
        ItemList<HistoryItem> calls = client.getCallHistory();
        ItemList<FileTransfer> files = client.getFileTransfers();
        AnanseHistoryRecyclerView history = show(new AnanseHistoryRecyclerView(activity, null));
        history.init(client, users, calls, files, picasso).setCallActionListener(new CallHistoryAdapter.CallActionListener() {
            @Override
            public void onItemClicked(HistoryItem historyItem) {
            }

            @Override
            public void onItemLongClicked(HistoryItem historyItem) {
                longPressed.add(historyItem.getId());
            }
        }).setFileActionListener(new FileHistoryAdapter.FileActionListener() {
            @Override
            public void onItemClicked(FileTransfer fileTransfer) {
            }

            @Override
            public void onItemLongClicked(FileTransfer fileTransfer) {
                longPressed.add(fileTransfer.getMessage().getId());
            }
        });
        show(history);
        // Rows follow the call list's own order, so positions are looked up by id rather than
        // assumed.
        Map<String, Integer> positions = new HashMap<>();
        for (int i = 0; i < calls.size(); i++) {
            positions.put(calls.get(i).getId(), i);
        }
        // The long press on the unread row is consumed and reported with its id. The same holder
        // is then rebound to the read call and then to the unknown call, and each bind replaces
        // what the previous one set.
        RecyclerView.ViewHolder holder = history.findViewHolderForAdapterPosition(positions.get("unread"));
        assertTrue(holder.itemView.performLongClick());
        history.getAdapter().onBindViewHolder(holder, positions.get("read"));
        // Binding a read call leaves the row with no background.
        assertNull(holder.itemView.getBackground());
        history.getAdapter().onBindViewHolder(holder, positions.get("unknown"));
        // Dave cannot be resolved, so the title is empty. The outgoing canceled call shows the
        // missed_call icon.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.missed_call, shadowOf(((ImageView) holder.itemView.findViewById(R.id.call_type)).getDrawable()).getCreatedFromResId());

        history.showFiles();
        show(history);
        // The order of transfers is not fixed, so the image row's position is worked out from the
        // list; the other row holds the plain file.
        int imageRow = files.get(0).getMessage().getId().equals(image.getId()) ? 0 : 1;
        holder = history.findViewHolderForAdapterPosition(1 - imageRow);
        assertTrue(holder.itemView.performLongClick());
        ((ImageView) holder.itemView.findViewById(R.id.thumbnail)).setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        history.getAdapter().onBindViewHolder(holder, imageRow);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable());
        // Exactly two long presses are recorded, in order: the unread call's id, then the plain
        // file's message id.
        assertEquals(Arrays.asList("unread", file.getId()), longPressed);
    }

    @Test
    public void userListFiltersByItsQuery() {
        ParticipantQuery query = new ParticipantQuery(client, app);
        final List<String> tapped = new ArrayList<>();
        AnanseUserRecyclerView list = show(new AnanseUserRecyclerView(activity, null));
        list.init(client, users, query, picasso).setContactClickListener(new AddressBarAdapter.ContactClickListener() {
            @Override
            public void onContactClicked(User contact) {
                tapped.add(contact.getId());
            }
        });
        show(list);
        // With no query set, the list shows at least Bob and Carol.
        assertTrue(list.getCount() >= 2);

        // The query is set and registered before refresh, so the list reloads filtered by car and
        // keeps only Carol.
        query.setQuery("car");
        query.registerObserver();
        list.refresh();
        show(list);
        assertEquals(1, list.getCount());
        assertTrue(texts(row(list, 0)).contains("Carol"));
        row(list, 0).performClick();
        assertEquals(Collections.singletonList("carol"), tapped);
    }

    @Test
    public void callViewShowsStateAndTheTwoVerificationIcons() {
        CallView call = show(new CallView(activity, null));
        call.setup(client, users, picasso);
        call.setParticipant(controller.getParticipant("bob"), true, false);
        call.setCallStatus(CallStatus.Waiting);
        // Idling the looper lets posted status updates reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = (TextView) call.findViewById(R.id.call_status_text);
        assertEquals(app.getString(R.string.call_ringing), status.getText().toString());
        assertEquals(View.GONE, call.findViewById(R.id.call_answer_button).getVisibility());

        // Each verification code is an index into EmojiAssets.emojiFiles. In the Started state
        // both security images become visible and show the drawable named icon_ plus that file
        // name without .png, and the verify button appears.
        call.setVerificationCodes(new String[]{"3", "200"});
        call.setCallStatus(CallStatus.Started);
        shadowOf(Looper.getMainLooper()).idle();
        for (Object[] icon : new Object[][]{{R.id.call_security_image_1, 3}, {R.id.call_security_image_2, 200}}) {
            ImageView image = (ImageView) call.findViewById((Integer) icon[0]);
            assertEquals(View.VISIBLE, image.getVisibility());
            String name = "icon_" + EmojiAssets.emojiFiles[(Integer) icon[1]].replace(".png", "");
            assertEquals(app.getResources().getIdentifier(name, "drawable", app.getPackageName()),
                    shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_verify_button).getVisibility());

        // The default zone is switched to one with a half-hour offset and restored in finally. The
        // start time is 3725000 ms ago, which is 3725 s or 62 min 5 s, so the timer must read
        // 62:05: minutes run past 59 and no zone offset is added.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            call.startTimer(new Date().getTime() - 3725000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("62:05", status.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void callRecordsAndCallSignalsResolve() {
        // The call record is sent as an asm/call-history part that holds the call serialized to
        // JSON. buildCallInfo reads it back and titles it with Bob's name followed by the
        // call_call_you string.
        AnanseCallHistory call = new AnanseCallHistory();
        call.setParticipantIds(Collections.singletonList("bob"));
        call.setEndDate(new Date());
        call.setCallType(CallType.Incoming);
        call.setHistoryStatus(SendResult.Success);
        Message record = client.newMessage(client.createPartFromBytes("asm/call-history", FileUtility.toJson(call).getBytes()));
        assertEquals("Bob " + app.getString(R.string.call_call_you), new CallHistoryCell(activity, client, null).buildCallInfo(client, users, record).getTitle());

        // resolveCall parses the part's data into a call status. Accept call:42@host gives
        // Started, and after the data is replaced with the Stop form and resolved again, the
        // status is Stoped.
        MessagePart signal = new DefaultMessage("signal", "asm/call", "Accept call:42@host".getBytes());
        signal.resolveCall();
        assertEquals(CallStatus.Started, signal.getCallStatus());
        signal.setData("Stop call:42@host".getBytes());
        signal.resolveCall();
        assertEquals(CallStatus.Stoped, signal.getCallStatus());
        // The part returned by createPartFromText already has its call status set, without a
        // separate resolveCall.
        assertEquals(CallStatus.Started, client.createPartFromText("42", "host", "Accept call:").getCallStatus());
    }

    @Test
    public void partsAndConversationsWithOneIdAreOne() {
        // Two parts with the same id, and two separately built Alice and Bob conversations, each
        // collapse to a single HashSet entry, so equality follows the id.
        assertEquals(1, new HashSet<>(Arrays.asList(new DefaultMessage("part", "text/plain", null), new DefaultMessage("part", "text/plain", null))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(conversationWithBob(), conversationWithBob())).size());
    }
}
