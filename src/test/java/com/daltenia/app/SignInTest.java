/*
 * Robolectric tests that drive the app's sign-in, username, invite and add-user screens against
 * the stub server held by a fresh TwoDevices for each test. Sign-in is played out by the two
 * signIn helpers. They install a fake Samsung Internet, tap the intro screen's button, and fetch
 * the stub's authorization page themselves. The redirect from that page goes back into the app,
 * and the result is passed to AppAuth's management activity and then to the intro screen. start
 * turns any started intent into a running activity of this app. rows lays out a list so its names
 * can be read. The nested Contacts provider supplies the address book that the invite screens
 * read, which is why setUp grants READ_CONTACTS and registers it before anything starts.
 */
package com.daltenia.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltenia.app.activity.IntroActivity;
import com.daltenia.app.activity.InviteFriendActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.UserAddActivity;
import com.daltenia.app.activity.UsernameActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.TwoDevices;

import net.openid.appauth.AuthorizationManagementActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, choosing a username, inviting friends and adding users, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Created anew in setUp and stopped in tearDown, so no server, device or started activity
     * carries over between tests.
     */
    private TwoDevices env;

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        // Without this grant the invite and add-user screens could not read the Contacts provider
        // registered on the next line.
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Queries the app makes to the contacts authority now reach the in-memory table of Bob,
        // Carol and Dave.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    @Test
    public void newUserSignsInChoosesNameAndInvitesContacts() throws Exception {
        // Bob exists before Alice signs in, so "bob" is already taken when she tries it as a
        // username.
        TwoDevices.Peer bob = env.peer("bob@example.org", "bob");
        signIn("alice@example.org");
        // Alice is unknown to the server, so sign-in leads to choosing a username rather than to
        // the main screen.
        ActivityController<?> username = start(env.awaitStart(UsernameActivity.class));
        EditText field = (EditText) username.get().findViewById(R.id.username);
        // Draining the services started so far makes the null check below concern only what typing
        // "no way" starts.
        env.runServices();
        field.setText("no way");
        // Index 2 of getCompoundDrawables is the right-hand drawable, the field's status icon; the
        // space makes the name invalid without asking the server.
        assertEquals(R.drawable.icon_error, shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId());
        assertNull(shadowOf(env.app).getNextStartedService());
        // "bob" passes the local check, so it is sent to the server, which answers that the name
        // is taken and the error icon stays.
        field.setText("bob");
        env.awaitLocal("ACTION_CHECK_USER_RESULT");
        assertEquals(R.drawable.icon_error, shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId());
        // The user leaves the screen and comes back: the answers still reach it.
        username.pause().stop().restart().resume();
        field.setText("alice");
        env.awaitLocal("ACTION_CHECK_USER_RESULT");
        // "alice" is free, so the server's answer switches the icon to done.
        assertEquals(R.drawable.icon_done, shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId());
        shadowOf(username.get()).clickMenuItem(R.id.action_next);
        Intent invite = env.awaitStart(InviteFriendActivity.class);

        String userId = PreferenceManager.getDefaultSharedPreferences(env.app).getString("USER_ID", null);
        // Seen from Bob's device, the name Alice chose now exists: his CHECK_USER for "alice"
        // answers true.
        bob.send("CHECK_USER", new JSONObject().put("username", "alice"));
        assertTrue(bob.await("CHECK_USER").getJSONObject("data").getBoolean("result"));
        // Polls until the server lists this device among Alice's message bundles, that is, until
        // the new device has published its keys.
        env.await(() -> {
            bob.send("GET_MESSAGE_BUNDLES", new JSONObject().put("participantIds", new org.json.JSONArray().put(userId)));
            return bob.await("GET_MESSAGE_BUNDLES").getJSONArray("data").toString().contains(env.deviceId);
        });
        // In the other direction, this device must have learned Bob's device before the invite
        // screen is checked.
        env.await(() -> env.controller.getDeviceIdsForUser(bob.userId).contains(String.valueOf(bob.deviceId)));

        Activity friends = start(invite).get();
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.recyclerview_list);
        // The address book holds Bob, Carol and Dave; only Carol and Dave are offered, Bob being
        // the peer registered above.
        assertEquals("[Carol, Dave]", rows(list).toString());
        // Carol is selected, then Dave is selected and deselected, which leaves one selection and
        // the "(1)" counted on the button.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        Button inviteButton = (Button) friends.findViewById(R.id.invite_button);
        assertEquals(env.app.getString(R.string.invite_friends_invite_button) + "(1)", inviteButton.getText().toString());
        inviteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        env.await(() -> env.server.getInvites().size() == 1);
        assertEquals("carol@example.org", env.server.getInvites().get(0).get("toEmail"));
        assertEquals("Carol", env.server.getInvites().get(0).get("toName"));
        // A further await after the invite arrives lets the count below show that one confirmation
        // sends exactly one invite.
        env.await(() -> true);
        assertEquals(1, env.server.getInvites().size());
        shadowOf(friends).clickMenuItem(R.id.action_skip);
        env.awaitStart(MainActivity.class);
    }

    @Test
    public void knownUserSignsInToMainScreen() throws Exception {
        // Bob already has the username "bob", so his sign-in skips the username screen and stores
        // the name he holds.
        env.peer("bob@example.org", "bob");
        signIn("bob@example.org");
        env.awaitStart(MainActivity.class);
        assertEquals("bob", PreferenceManager.getDefaultSharedPreferences(env.app).getString("USER_NAME", null));
    }

    @Test
    public void userInfoRefusedStartsNothingAndSignInIsTappedAgain() throws Exception {
        env.peer("bob@example.org", "bob");
        installBrowser("com.sec.android.app.sbrowser", ShadowBrowserDescriptor.CERTIFICATE);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // The tap comes before AUTH_SERVER is changed, so the authorization request still goes to
        // the test's own stub server.
        intro.get().findViewById(R.id.signin_google_button).performClick();
        // The user info comes from another sign-in server, which knows none of this one's tokens:
        // it answers 401 with a JSON error body.
        StubServer other = new StubServer(0).start();
        try {
            // Written after the tap, so only requests made later in this sign-in, such as fetching
            // the user info, reach the other server.
            PreferenceManager.getDefaultSharedPreferences(env.app).edit().putString("AUTH_SERVER", other.getAuthServer()).commit();
            signIn(intro, "bob@example.org");
            // Waits until either an activity has been started or the latest dialog has been shown
            // and dismissed, which marks the failed sign-in as over.
            env.await(() -> !env.started.isEmpty()
                    || ShadowDialog.getLatestDialog() != null && shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        } finally {
            other.stop();
        }
        assertTrue(env.started.isEmpty());

        // Points the app back at the real stub, then taps again, showing that the button still
        // works after the refused attempt.
        PreferenceManager.getDefaultSharedPreferences(env.app).edit().putString("AUTH_SERVER", env.server.getAuthServer()).commit();
        intro.get().findViewById(R.id.signin_google_button).performClick();
        signIn(intro, "bob@example.org");
        env.awaitStart(MainActivity.class);
    }

    @Test
    public void signInOpensNoBrowserButSamsungInternet() throws Exception {
        // The real hash of this certificate matches no browser AppAuth knows, so no browser
        // qualifies.
        installBrowser("org.example.browser", new Signature("0102"));
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        try {
            intro.get().findViewById(R.id.signin_google_button).performClick();
            fail("AppAuth found a browser");
        } catch (ActivityNotFoundException e) {
            // AppAuth's answer when no browser matches.
        }
        assertNull(shadowOf(env.app).getNextStartedActivity());
    }

    @Test
    public void cancelledSignInStaysOnIntro() throws Exception {
        // A null address plays the user returning from the browser without signing in.
        Activity intro = signIn(null);
        // Lets any work triggered by the cancellation run before checking that nothing was started
        // and the intro screen stays open.
        env.await(() -> true);
        assertFalse(intro.isFinishing());
        assertNull(shadowOf(env.app).getNextStartedActivity());
        assertNull(shadowOf(env.app).getNextStartedService());
    }

    @Test
    public void addUserSearchesAndInvites() throws Exception {
        // Alice is signed up with Bob as a known peer, so the add-user screen opens on a signed-in
        // device.
        env.signUp("alice@example.org", "alice", env.peer("bob@example.org", "bob"));
        Activity screen = Robolectric.buildActivity(UserAddActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_list);
        env.await(() -> list.getAdapter().getItemCount() == 2);
        // The button starts a chooser; the share intent it wraps is carried in the chooser's
        // EXTRA_INTENT.
        screen.findViewById(R.id.invite_friends_button).performClick();
        Intent share = shadowOf(env.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(env.app.getString(R.string.invitation_message), share.getStringExtra(Intent.EXTRA_TEXT));
        SearchView search = (SearchView) screen.findViewById(R.id.search_view);
        // "aro" occurs only in "Carol", so the filtered list drops to one row.
        search.setQuery("aro", false);
        env.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[Carol]", rows(list).toString());
        list.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        env.await(() -> env.server.getInvites().size() == 1);
        assertEquals("carol@example.org", env.server.getInvites().get(0).get("toEmail"));

        // This button offers inviting a typed address that matches no contact; it appears once the
        // query matches none.
        View typed = screen.findViewById(R.id.add_user_no_contact_button);
        search.setQuery("erin@", false);
        env.await(() -> typed.isShown());
        // "erin@" has nothing after the at sign, so the app shows the invalid-address dialog
        // instead of a confirmation.
        typed.performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(env.app.getString(R.string.error_invalid_email), shadowOf(refused).getMessage().toString());
        search.setQuery("erin@example.org", false);
        typed.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second invite is appended after Carol's, so Erin's is at index 1.
        env.await(() -> env.server.getInvites().size() == 2);
        assertEquals("erin@example.org", env.server.getInvites().get(1).get("toEmail"));
    }

    /** Installs a browser that opens http and https links and has a custom tabs service. */
    private void installBrowser(String packageName, Signature certificate) {
        ShadowPackageManager packages = shadowOf(env.app.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = packageName;
        browser.versionName = "1.0";
        // AppAuth identifies the browser by this certificate, whose hash ShadowBrowserDescriptor
        // supplies.
        browser.signatures = new Signature[]{certificate};
        packages.installPackage(browser);
        ComponentName activity = new ComponentName(packageName, packageName + ".Browser");
        // An activity handling VIEW on browsable http and https links is what makes the package
        // count as a browser.
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, filter);
        // A service answering the custom tabs action marks the browser as supporting custom tabs,
        // which AppAuth requires here.
        ComponentName tabs = new ComponentName(packageName, packageName + ".CustomTabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // No browser runs behind it to bind to; AppAuth then opens its tab without warming it up.
        shadowOf(env.app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** Taps sign-in on a new intro screen and plays Samsung Internet as below. */
    private Activity signIn(String email) throws Exception {
        // Signed with CERTIFICATE, the package is taken for Samsung Internet, the only browser
        // IntroActivity accepts.
        installBrowser("com.sec.android.app.sbrowser", ShadowBrowserDescriptor.CERTIFICATE);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        intro.get().findViewById(R.id.signin_google_button).performClick();
        return signIn(intro, email);
    }

    /**
     * Plays Samsung Internet for the sign-in just tapped on the intro screen: the stub's
     * authorization page is opened with the user's address as login_hint and its redirect handed
     * back to the app, or, for no address, the user returns without signing in. Returns the intro
     * screen.
     */
    private Activity signIn(ActivityController<IntroActivity> intro, String email) throws Exception {
        // The first start after the tap is AppAuth's management activity; running it makes it
        // start the browser intent read next.
        ActivityController<?> auth = start(shadowOf(env.app).getNextStartedActivity());
        Intent browser = shadowOf(env.app).getNextStartedActivity();
        assertEquals("com.sec.android.app.sbrowser", browser.getPackage());
        if (email == null) {
            auth.pause().resume();
        } else {
            // The authorization URL already has a query string, so the address is appended with an
            // ampersand after URL encoding.
            HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()
                    + "&login_hint=" + URLEncoder.encode(email, "UTF-8")).openConnection();
            // Without this the connection would follow the redirect itself, and the Location
            // header carrying the authorization response would be lost.
            page.setInstanceFollowRedirects(false);
            // The redirect URI resolves to the app's redirect-receiving activity, which hands the
            // response on through the activity started next.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
            // Pausing and delivering the response as a new intent mirrors returning from the
            // browser; on resume AppAuth forwards the result to the intro screen.
            auth.pause().newIntent(shadowOf(env.app).getNextStartedActivity()).resume();
        }
        // In both branches the management activity has by now started the intro screen's
        // completion or cancellation intent, which is delivered here.
        intro.newIntent(shadowOf(env.app).getNextStartedActivity());
        return intro.get();
    }

    /** The activity of this app that the intent resolves to, created and shown. */
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must resolve to an activity of this app; its class is then loaded by name and
        // created, started and resumed by setup.
        ComponentName component = intent.resolveActivity(env.app.getPackageManager());
        return Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The names the list shows, laid out on a phone-sized screen. */
    private static List<String> rows(RecyclerView list) {
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildCount would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that fit in the 480 by 800 area are created, so this reads the visible
            // names, each from the row's text1 view.
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /** The device's address book: e-mail rows with the columns of ContactsContract's data view. */
    public static class Contacts extends ContentProvider {
        /**
         * Created in onCreate and never closed; it lives as long as the provider in the test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every test starts from the same three
            // contacts.
            db = SQLiteDatabase.create(null);
            // Column names follow the ContactsContract data view, where data1 holds an email row's
            // address; data4 is left null for every row.
            db.execSQL("CREATE TABLE emails (contact_id INTEGER, raw_contact_id INTEGER, display_name TEXT, data1 TEXT, data4 TEXT)");
            String[] names = {"Bob", "Carol", "Dave"};
            for (int i = 0; i < names.length; i++) {
                db.execSQL("INSERT INTO emails (contact_id, raw_contact_id, display_name, data1) VALUES (?, ?, ?, ?)",
                        new Object[]{i + 1, i + 1, names[i], names[i].toLowerCase() + "@example.org"});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every contacts query reads this one table; projection and
            // selection go to SQLite as given and must name existing columns.
            return db.query("emails", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: it reports no MIME type, inserts nothing and changes no
            // rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
