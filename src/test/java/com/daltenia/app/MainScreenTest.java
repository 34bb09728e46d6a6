/*
 * Drives the app's main screen under Robolectric, with Alice signed in on this device and Bob, and
 * sometimes Carol, acting as peers that send her messages through the SDK. setUp builds a fresh
 * TwoDevices environment before each test and tearDown stops it afterwards. The helpers deliver
 * Bob's messages, start activities from the intents the screen records, select tabs and click
 * RecyclerView rows. Every helper that changes the UI idles the main looper afterwards, so work
 * the change posted has run before the asserts. Each test covers one area: badges and search, the
 * Users and History tabs, archived conversations, settings, privacy and logout, the network
 * banner, and badges that change while the screen is shown.
 */
package com.daltenia.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.IntroActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.activity.UserAddActivity;
import com.daltenia.app.fragment.UserFragment;
import com.daltenia.app.staging.R;

import im.ananse.sdk.ArchivedDirectConversationQuery;
import im.ananse.sdk.TwoDevices;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.util.imagepopup.AtlasImagePopupActivity;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the main screen does, with Alice signed in on this device and Bob a peer device. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Alice's side: the tests use its app, client, controller, userId and deviceId.
     */
    private TwoDevices env;
    /**
     * Made before Alice signs up so it can be handed to signUp; the Users tab test expects Bob to
     * be listed before any refresh.
     */
    private TwoDevices.Peer bob;

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so each test's environment is
        // stopped before the next one builds its own.
        env.stop();
    }

    /** Bob sends Alice a message of this type in their 1:1 conversation; returns its conversation id. */
    private String fromBob(Message message, MessageType type) throws Exception {
        message.setMessageType(type);
        // The id is derived from Bob's user id and a one-item list holding Alice's, which makes it
        // the id of their 1:1 conversation.
        message.setConvId(SdkHelpers.generateConversationId(bob.userId, Collections.singletonList(env.userId)));
        // The message is addressed to one device only, in the form userId/deviceId.
        bob.sendMessage(message, env.userId + "/" + env.deviceId);
        // Blocks until Alice's client has stored the message, so callers can start the screen
        // knowing it has been delivered.
        env.await(() -> env.client.getMessage(message.getConvId()) != null);
        return message.getConvId();
    }

    /** Bob sends Alice and Carol a text in a new group; returns the message, stored on this device. */
    private Message toGroup(TwoDevices.Peer carol) throws Exception {
        Message message = env.client.newMessage(env.client.createTextPart("hi all"));
        message.setMessageType(MessageType.Text);
        // Two recipients make this a group conversation id rather than a 1:1 one.
        message.setConvId(SdkHelpers.generateConversationId(bob.userId, Arrays.asList(env.userId, carol.userId)));
        // Unlike fromBob, this does not wait for delivery; each caller awaits whatever shows that
        // the message arrived.
        bob.sendMessage(message, env.userId + "/" + env.deviceId, carol.path());
        return message;
    }

    private Activity main() throws Exception {
        // Goes through start(), so the screen is fully set up and its looper work has run before
        // the caller looks at it.
        return start(new Intent(env.app, MainActivity.class));
    }

    /** Selects the tab and returns its page. */
    private static View page(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Idles the main looper so that whatever the tab selection posted, such as the pager
        // switching pages, has run before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The view comes from the fragment that getItem returns for that position; it is null
        // until that page's view has been made.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The position of the row whose text shows this name. */
    private static int row(RecyclerView list, String name) {
        // A RecyclerView creates no child rows until it is measured and laid out. Only rows that
        // fit in the 800-pixel height are searched.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on a substring of all the row's text, and returns the adapter position
            // rather than the child index, which is what clickRow expects.
            if (text(list.getChildAt(i)).contains(name)) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        // Fails the test directly instead of returning a sentinel position.
        throw new AssertionError(name + " not listed");
    }

    private static String text(View view) {
        // A TextView ends the recursion with its own text.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        // The loop condition re-checks the type, so a view that is neither a TextView nor a
        // ViewGroup yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Each child's text is followed by a space. For a row whose two TextViews show A and
            // B, the result is "A B ".
            all.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return all.toString();
    }

    private static void layOut(RecyclerView list) {
        // Exact specs give the list a fixed 480 by 800 pixel size whatever its parent would allow.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static TextView badge(Activity main, int position) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Each tab carries a custom view holding the badge. Tests read its text as the unread
        // count and expect it GONE when nothing is unread.
        return (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.badge);
    }

    /** Clicks the view with this id in the list's row at this position, or the row itself for id 0. */
    private static void clickRow(RecyclerView list, int position, int id) {
        // Laid out first, because findViewHolderForAdapterPosition returns null for a row that has
        // no view yet, and the next line would then fail.
        layOut(list);
        // itemView is the whole row; with id 0 it is clicked itself.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Idled so the intents or list updates the click posts are in place before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // The shadow hands out each started intent once, so repeated calls walk through them in
        // the order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** A part of Bob's whose content he stored, encrypted, under a presigned URL. */
    private MessagePart uploaded(String type, String name, byte[] content) throws Exception {
        // Bob asks the server for an upload URL, and the reply carries the URL and the object name
        // under data.
        bob.send("GET_PUT_PRESIGNED_URL", new JSONObject());
        JSONObject upload = bob.await("GET_PUT_PRESIGNED_URL").getJSONObject("data");
        HttpURLConnection put = (HttpURLConnection) new URL(upload.getString("url")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The content is stored only in encrypted form, using the password that is later put on
        // the part.
        put.getOutputStream().write(new AES256JNCryptor().encryptData(content, "secret".toCharArray()));
        // A status other than 200 means nothing was stored, so the test stops here rather than
        // failing later on a download.
        assertEquals(200, put.getResponseCode());
        // The part's inline bytes are just the file name. The content itself reaches Alice only by
        // downloading the object named below.
        MessagePart part = env.client.createPartFromBytes(type, name.getBytes());
        part.setFileName(name);
        part.setObjectName(upload.getString("objectName"));
        // Must equal the password used in encryptData above, or the receiver cannot decrypt the
        // download.
        part.setFilePassword("secret");
        return part;
    }

    /** The next activity of this app that the shown one started (the system's permission prompt left aside). */
    private static Intent started(Activity shown) {
        Intent intent;
        // Intents without a component are skipped; next() fails the test if the queue runs out
        // before one of the app's own activities turns up.
        do intent = next(shown); while (intent.getComponent() == null);
        return intent;
    }

    /** Starts the activity that the shown one asks for on the menu item with this id. */
    private static Activity fromMenu(Activity shown, int item) throws Exception {
        // The menu click only records the started intent; nothing is launched until start() builds
        // that activity.
        shadowOf(shown).clickMenuItem(item);
        return start(started(shown));
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so the intent must be explicit. setup()
        // takes the activity through create, start and resume and makes it visible.
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void tabsShowUnreadCountsAndSearchFiltersTheFirstThree() throws Exception {
        // One unread text from Bob, delivered before the screen starts, so the first tab's badge
        // has something to count.
        fromBob(env.client.newMessage(env.client.createTextPart("hi Alice")), MessageType.Text);
        Activity main = main();
        assertEquals("1", badge(main, 0).getText().toString());
        // Tab 1 is the group tab and tab 3 the history tab; neither has anything unread yet.
        assertEquals(View.GONE, badge(main, 1).getVisibility());
        assertEquals(View.GONE, badge(main, 3).getVisibility());
        // A query that reaches the Users tab before its view is made filters it once made.
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Position 2 is the Users tab. Its query is set while its view may not exist yet.
        Fragment usersTab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        ((UserFragment) usersTab).setSearchText("carol");
        // The pager also builds the pages next to the current one, so choosing page 1 makes the
        // Users page's view as well.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored query matches no one, since Carol is not a peer in this test, so the
        // empty-search notice shows as soon as the view exists.
        assertEquals(View.VISIBLE, usersTab.getView().findViewById(R.id.empty_search_states).getVisibility());

        View privateTab = page(main, 0);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // With submit false, the query applies as a text change; the asserts show that lists
        // filter on text changes alone.
        search.setQuery("nobody", false);
        shadowOf(Looper.getMainLooper()).idle();
        // No conversation matches, so the Private tab swaps its list for its empty notice.
        assertEquals(View.VISIBLE, privateTab.findViewById(R.id.empty_states).getVisibility());
        View users = page(main, 2);
        // Two upper-case letters still find Bob, so the matching ignores case.
        search.setQuery("BO", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) users.findViewById(R.id.users_list)).getAdapter().getItemCount());
        search.setQuery("carol", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, users.findViewById(R.id.empty_search_states).getVisibility());
        page(main, 3);
        // The search view is hidden on the History tab, which the search does not filter.
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void usersTabListsContactsRefreshesSearchesAndOpensTheirConversation() throws Exception {
        // Carol exists as a peer but is not yet among Alice's users.
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        // Registers SignInTest.Contacts under the contacts authority, so the address book the app
        // reads comes from that provider.
        Robolectric.setupContentProvider(SignInTest.Contacts.class, ContactsContract.AUTHORITY);
        Activity main = main();
        View users = page(main, 2);
        RecyclerView list = (RecyclerView) users.findViewById(R.id.users_list);
        // Before the refresh, only Bob is listed.
        assertEquals(1, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) users.findViewById(R.id.user_refresh);
        // The listener is private, and a swipe gesture is hard to simulate, so the test fetches it
        // by reflection and calls onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh runs asynchronously; two rows mean the contacts lookup has added Carol.
        env.await(() -> list.getAdapter().getItemCount() == 2);

        // Alice's id comes first here, whereas fromBob puts Bob first.
        String withBob = SdkHelpers.generateConversationId(env.userId, Collections.singletonList(bob.userId));
        // Tapping twice checks that a second tap opens the same conversation id as the first.
        for (int i = 0; i < 2; i++) {
            // The row shows the name that the address book gives.
            clickRow(list, row(list, "Bob"), 0);
            Intent open = next(main);
            assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(withBob, open.getStringExtra("CONVERSATION_ID"));
        }
        // The tap has created the conversation in Alice's client.
        assertNotNull(env.client.getConversation(withBob));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("carol", false);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        // The query leaves exactly one laid-out row.
        assertEquals(1, list.getChildCount());
        clickRow(list, row(list, "Carol"), 0);
        assertEquals(SdkHelpers.generateConversationId(env.userId, Collections.singletonList(carol.userId)), next(main).getStringExtra("CONVERSATION_ID"));
        // The floating button leads to adding a user rather than to a conversation.
        users.findViewById(R.id.floating_action_button).performClick();
        assertEquals(UserAddActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void historyTabCallsBackAndDownloadsAndOpensFiles() throws Exception {
        String withBob = fromBob(env.client.newMessage(env.client.createTextPart("hi Alice")), MessageType.Text);
        // Bob rang while Alice was busy: CallService tells him so and records the missed call.
        env.app.startService(new Intent(env.app, CallService.class).setAction("im.ananse.action.busy")
                .putExtra("CALL_STOP_PRESSED", true).putExtra("CONVERSATION_ID", withBob).putExtra("CALL_ID", "call-1"));
        // Waits until the controller counts the missed call as unread, which is what the History
        // badge shows.
        env.await(() -> env.controller.getUnreadCallHistoryCount() == 1);
        // Declared as application/octet-stream; the VIEW intent below still expects text/plain, so
        // the type it opens with does not come from this declared type.
        MessagePart part = uploaded("application/octet-stream", "notes.txt", "file content".getBytes("UTF-8"));
        fromBob(env.client.newMessage(part), MessageType.File);
        MessagePart full = uploaded("image/jpeg", "photo.jpg", png(40, 30));
        // Three parts: an 8 by 6 preview, the uploaded full image and a JSON part whose width of
        // 40 and height of 30 become the ImageInfo checked below.
        Message image = env.client.newMessage(env.client.createPartFromBytes("image/jpeg+preview", png(8, 6)), full,
                env.client.createPartFromBytes("application/json+imageSize", "{orientation:0,width:40,height:30}".getBytes()));
        fromBob(image, MessageType.Image);

        Activity main = main();
        assertEquals("1", badge(main, 3).getText().toString());
        View history = page(main, 3);
        // Showing the History tab clears its badge.
        assertEquals(View.GONE, badge(main, 3).getVisibility());
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_list);
        // With the default filter, row 0 is the missed call, and tapping it calls Bob back.
        clickRow(list, 0, 0);
        Intent call = next(main);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("im.ananse.app.START_CALL", call.getStringExtra("ACTION"));
        assertEquals(withBob, call.getStringExtra("CONVERSATION_ID"));
        // The participants are the other people in the conversation, so Alice herself is not
        // included.
        assertEquals(Collections.singletonList(bob.userId), call.getStringArrayListExtra("PARTICIPANTS"));

        ((Spinner) history.findViewById(R.id.history_type_spinner)).setSelection(1);
        shadowOf(env.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points the public directory at external storage, so that, with the permission granted
        // above, the download has somewhere to write.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        clickRow(list, row(list, "notes.txt"), 0);
        Intent[] view = new Intent[1];
        env.await(() -> {
            // Drains every activity started so far. Anything other than a chooser is dropped, and
            // the wrapped VIEW intent is kept once a chooser appears.
            for (Intent started; (started = shadowOf(env.app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) view[0] = started.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return view[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/plain", view[0].getType());
        // The stored local file holds the decrypted content, which shows that the download also
        // decrypted it with the part's password.
        assertEquals("file content", new String(Files.readAllBytes(new File(env.client.getPart(part.getId()).getLocalPath()).toPath()), "UTF-8"));

        // The list has two rows, so 1 minus the text file's row is the photo's row: if the file is
        // at 0, this clicks 1, and the other way round.
        clickRow(list, 1 - row(list, "notes.txt"), 0);
        Intent popup = next(main);
        assertEquals(AtlasImagePopupActivity.class.getName(), popup.getComponent().getClassName());
        // The popup is given the full part's id, so it can fetch the large image itself.
        assertEquals(full.getId(), popup.getStringExtra("fullId"));
        assertEquals(40, ((ImageCellPresenter.ImageInfo) popup.getSerializableExtra("info")).width);
        // The first tap, before the download: the preview shows, then the full image once it is stored.
        ImageView shown = (ImageView) ((ViewGroup) start(popup).findViewById(android.R.id.content)).getChildAt(0);
        Drawable preview = shown.getDrawable();
        assertNotNull(preview);
        // Picasso hands its results over in batches, 200 ms apart on the clock that Robolectric runs.
        env.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() != preview;
        });
        // An intrinsic width of 40 rather than 8 shows that the full image replaced the preview.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough, since the tests check only sizes. The quality argument has no
        // effect on PNG output.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void archivedConversationsAreListedOpenedCalledAndUnarchived() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        // One 1:1 conversation and one group conversation are stored before anything is archived.
        String withBob = fromBob(env.client.newMessage(env.client.createTextPart("hi Alice")), MessageType.Text);
        Message toGroup = toGroup(carol);
        // toGroup does not wait for delivery itself, so the wait happens here.
        env.await(() -> env.client.getMessage(toGroup.getConvId()) != null);
        // The conversation menus' Archive.
        env.controller.archiveConversation(withBob);
        env.controller.archiveConversation(toGroup.getConvId());
        Activity main = main();

        // Archived group conversations and archived private ones are listed by separate menu
        // items, so each list holds one row.
        Activity groups = fromMenu(main, R.id.action_archived_group);
        RecyclerView groupList = (RecyclerView) groups.findViewById(R.id.conversations_list);
        assertEquals(1, groupList.getAdapter().getItemCount());
        clickRow(groupList, 0, 0);
        assertEquals(toGroup.getConvId(), next(groups).getStringExtra("CONVERSATION_ID"));

        Activity archived = fromMenu(main, R.id.action_archived_private);
        RecyclerView list = (RecyclerView) archived.findViewById(R.id.conversations_list);
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, 0, 0);
        assertEquals(withBob, next(archived).getStringExtra("CONVERSATION_ID"));
        // The row's call button starts a call, while the row itself opens the conversation.
        clickRow(list, 0, R.id.call_button);
        Intent call = next(archived);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("im.ananse.app.START_CALL", call.getStringExtra("ACTION"));
        assertEquals(withBob, call.getStringExtra("CONVERSATION_ID"));

        // Selection mode must be on before the row's checkbox is shown and can be ticked.
        shadowOf(archived).clickMenuItem(R.id.action_select);
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(list, 0, R.id.selectCheckbox);
        // Unarchiving returns to MainActivity, and the relaunched screen shows the success
        // message.
        shadowOf(archived).clickMenuItem(R.id.action_unarchive);
        Intent back = next(archived);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        Activity again = start(back);
        assertTrue(text(again.findViewById(android.R.id.content)).contains(again.getString(R.string.unarchive_success)));
        // No archived direct conversations remain in storage.
        assertEquals(0, new ArchivedDirectConversationQuery(env.app).size());
    }

    @Test
    public void settingsShowTheAddressPushSwitchAndToneAndOpenTheSecurityPage() throws Exception {
        Activity settings = fromMenu(main(), R.id.action_settings);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment);
        // The sign-in item's title shows the signed-in address.
        assertEquals("Signed in as alice@example.org", fragment.findPreference(settings.getString(R.string.pref_key_log_in)).getTitle().toString());
        ListView items = (ListView) fragment.getView().findViewById(android.R.id.list);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(env.app);
        // List positions: 0 is the sign-in item, 1 the push switch, 2 the alert tone and 3 the
        // security page. Clicking the switch turns push off, so the default of true is not
        // returned.
        items.performItemClick(null, 1, 1);
        assertFalse(prefs.getBoolean(settings.getString(R.string.pref_key_push_notification_switch), true));
        items.performItemClick(null, 2, 2);
        // The tone item opens a dialog whose list holds the choices; picking row 1 stores the
        // value at index 1 of the values array.
        ListView tones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tones.performItemClick(null, 1, 1);
        String[] values = settings.getResources().getStringArray(R.array.pref_alerttone_values);
        assertEquals(values[1], prefs.getString(settings.getString(R.string.pref_key_sound_alerttone), null));

        items.performItemClick(null, 3, 3);
        Intent intent = next(settings);
        // The security item starts an implicit intent, so it is resolved here to give start() the
        // class name it needs.
        intent.setComponent(intent.resolveActivity(settings.getPackageManager()));
        Activity security = start(intent);
        assertEquals(security.getString(R.string.pref_title_security), security.getTitle().toString());
        fragment = (PreferenceFragment) security.getFragmentManager().findFragmentById(R.id.fragment);
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The first security item opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyPageShowsAndLogOutGoesBackToTheIntroScreenLeavingNoData() throws Exception {
        String withBob = fromBob(env.client.newMessage(env.client.createTextPart("hi Alice")), MessageType.Text);
        Activity main = main();
        Activity privacy = fromMenu(main, R.id.action_privacy);
        // The privacy text appears somewhere in the page's content.
        assertTrue(text(privacy.findViewById(android.R.id.content)).contains(privacy.getString(R.string.privacy_text)));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        // started() skips intents without a component, such as a system permission prompt.
        Intent intro = started(main);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The flag clears the task, so nothing signed-in stays behind the intro screen.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        // Logging out disconnects the store and removes Bob's conversation and participant record
        // from this device.
        assertFalse(App.getMessageStore().isConnected());
        assertNull(env.client.getConversation(withBob));
        assertNull(env.controller.getParticipant(bob.userId));
        // Once signed out, StartApp.launch gives an IntroActivity.
        assertEquals(IntroActivity.class, StartApp.launch(env.app).getClass());
    }

    @Test
    public void bannerTellsOfALostNetworkOnEachTabAndOfPushTurnedOff() throws Exception {
        // Notification preferences are switched on before the screen starts; the push-off message
        // is checked only at the end, after the switch has been turned off.
        SdkHelpers.enableNotificationPrefs(env.app);
        ConnectivityManager connectivity = (ConnectivityManager) env.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means offline when the screen starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity main = main();
        TextView banner = null;
        // Every one of the four tabs has its own banner, and each must show the message.
        for (int tab = 0; tab < 4; tab++) {
            banner = (TextView) page(main, tab).findViewById(R.id.error_text);
            assertEquals(main.getString(R.string.error_no_internet), banner.getText().toString());
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The broadcast is what makes the screen check connectivity again; restoring the network
        // info alone changes nothing on screen.
        env.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last tab's banner is checked once the network is back.
        assertEquals(View.GONE, banner.getVisibility());
        // Push turned off in the settings.
        PreferenceManager.getDefaultSharedPreferences(env.app).edit().putBoolean(main.getString(R.string.pref_key_push_notification_switch), false).commit();
        env.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.error_no_push_notification), banner.getText().toString());
    }

    @Test
    public void badgesFollowWhatArrivesWhileShownAndSeenCallsStopCounting() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        View privateTab = page(main, 0);
        // With no conversations yet, the Private tab shows its empty notice.
        assertEquals(View.VISIBLE, privateTab.findViewById(R.id.empty_states).getVisibility());
        assertEquals(View.GONE, badge(main, 1).getVisibility());
        Message toGroup = toGroup(carol);
        // The group message arrives while the screen is shown; the group tab's badge updates, and
        // the Private tab's stays hidden.
        env.await(() -> badge(main, 1).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(main, 1).getText().toString());
        assertEquals(View.GONE, badge(main, 0).getVisibility());
        // A first conversation arriving while the Private tab shows its empty notice is listed.
        fromBob(env.client.newMessage(env.client.createTextPart("hi Alice")), MessageType.Text);
        env.await(() -> privateTab.findViewById(R.id.conversations_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, privateTab.findViewById(R.id.empty_states).getVisibility());

        // A missed call in the group conversation, recorded as unread call history.
        env.app.startService(new Intent(env.app, CallService.class).setAction("im.ananse.action.busy")
                .putExtra("CALL_STOP_PRESSED", true).putExtra("CONVERSATION_ID", toGroup.getConvId()).putExtra("CALL_ID", "call-1"));
        env.await(() -> badge(main, 3).getVisibility() == View.VISIBLE);
        page(main, 3);
        // Pausing and resuming while the History tab is shown marks its calls as seen, which
        // clears both the badge and the stored unread count.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge(main, 3).getVisibility());
        assertEquals(0, env.controller.getUnreadCallHistoryCount());
    }
}
