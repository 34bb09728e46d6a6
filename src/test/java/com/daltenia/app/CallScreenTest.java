/*
 * Drives voice calls end to end under Robolectric between two sides. One side is this device, used
 * through the app's call screen, call notification and History tab. The other is a peer whose call
 * signals travel as chat messages through TwoDevices and whose audio runs on a LoopbackAudioStack.
 * A signal is a text part that starts with a prefix such as "Incoming call:" and carries a call id
 * and an address; signal sends one from the peer, and signalAtBob reads the next one the peer got.
 * Once each stack knows the other's address, the peer's stack reports a code value into bobCodes,
 * and the screen must show the two matching icons. tearDown closes the peer's stack first, then
 * destroys the library's audio stack, then stops the environment.
 */
package com.daltenia.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.services.TaskIntentService;
import com.daltenia.app.staging.R;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.TwoDevices;
import im.ananse.sdk.audio.HostPort;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.EmojiAssets;
import im.ananse.stubs.LoopbackAudioStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls through the app's call screen and call notification: this device (Alice, under App) and
 * Bob, a peer device that signals through the chat server and talks through its own audio stack.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private TwoDevices env;
    private TwoDevices.Peer bob;
    private String conversationId;
    private LoopbackAudioStack bobStack;
    /**
     * Starts at -1, below any value the stack reports, so showsBobsCodes can wait for it to turn
     * non-negative; only the stack's callback writes it.
     */
    private final AtomicInteger bobCodes = new AtomicInteger(-1);

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        // Every data source gets an empty MediaInfo, so the shadow media player accepts whatever
        // sound the call screen plays instead of rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Granted up front so no call path stops at a runtime permission request.
        shadowOf(env.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // No conversation with Bob is stored yet: his first call makes it.
        conversationId = SdkHelpers.generateConversationId(env.userId, Collections.singletonList(bob.userId));
        // The constructor's callback is the only writer of bobCodes.
        bobStack = new LoopbackAudioStack(bobCodes::set);
        // TwoDevices gave this test its own LocalBroadcastManager: App's call receiver goes on it, as App.onCreate registered it.
        Field calls = App.class.getDeclaredField("callReceiver");
        calls.setAccessible(true);
        IntentFilter filter = new IntentFilter("im.ananse.action.statechanged");
        filter.addAction("im.ananse.action.income");
        // Without this registration, the state-changed and incoming broadcasts sent on the test's
        // manager would reach no receiver, and callScreen would wait for a start that never comes.
        LocalBroadcastManager.getInstance(env.app).registerReceiver((BroadcastReceiver) calls.get(env.app), filter);
        // App's user cache keeps the store of the test that made it.
        Field users = App.class.getDeclaredField("userProvider");
        users.setAccessible(true);
        // Clearing the static cache lets the next line build the user provider again for this
        // test's application.
        users.set(null, null);
        App.getUserProvider();
    }

    @After
    public void tearDown() throws Exception {
        bobStack.close();
        AnanseLibrary.destroyAudioStack();
        env.stop();
    }

    /**
     * Sends from the peer a text part carrying the call id, the address and the prefix, set on the
     * conversation with this user and addressed to this device as userId/deviceId; Stop and Busy
     * signals pass a null address.
     */
    private void signal(String prefix, String callId, String address) throws Exception {
        Message message = env.client.newMessage(env.client.createPartFromText(callId, address, prefix));
        message.setConvId(conversationId);
        bob.sendMessage(message, env.userId + "/" + env.deviceId);
    }

    /** The next call signal that Bob gets: {call id, address}. */
    private String[] signalAtBob(String prefix) throws Exception {
        String text = new String(bob.receive().getMessageParts().get(0).getData(), "UTF-8");
        assertTrue(text, text.startsWith(prefix));
        // The assert above fails with the received text as its message when the prefix differs. A
        // limit of -1 keeps a trailing empty field, so a text ending in "CALL1@" still splits into
        // {"CALL1", ""}.
        return text.substring(prefix.length()).split("@", -1);
    }

    private void bobTalksTo(String address) {
        // The address is parsed into host and port; a port that is not numeric makes parseInt
        // throw.
        HostPort alice = new HostPort(address);
        bobStack.setPeer(alice.getHost(), Integer.parseInt(alice.getPort()));
    }

    private NotificationManager notifications() {
        return (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification callNotification() throws Exception {
        final Notification[] found = new Notification[1];
        // A one-element array lets the lambda hand out the notification it saw; the wait ends once
        // the notification with id 2 has been posted.
        env.await(() -> (found[0] = shadowOf(notifications()).getNotification(2)) != null);
        return found[0];
    }

    private void shows(final CallActivity screen, final int id) throws Exception {
        env.await(() -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The screen shows the two icons of the codes that Bob's stack derived. */
    private void showsBobsCodes(CallActivity screen) throws Exception {
        // Wait first: the icons are checked against this same value, so it must exist before the
        // screen is read.
        env.await(() -> bobCodes.get() >= 0);
        int codes = bobCodes.get();
        shows(screen, R.id.call_security_image_1);
        shows(screen, R.id.call_security_image_2);
        // The low byte picks the first icon and the bits above it pick the second; codes 0x0305
        // expects icon(5) here and icon(3) below.
        assertEquals(icon(codes & 0xff), shadowOf(((ImageView) screen.findViewById(R.id.call_security_image_1)).getDrawable()).getCreatedFromResId());
        assertEquals(icon(codes >> 8), shadowOf(((ImageView) screen.findViewById(R.id.call_security_image_2)).getDrawable()).getCreatedFromResId());
    }

    /** The call screen that the app started, as it shows once the call's state reached it. */
    private ActivityController<CallActivity> callScreen() throws Exception {
        // awaitStart hands back the intent the app used to start CallActivity, so the screen is
        // built from the app's own extras.
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, env.awaitStart(CallActivity.class)).setup();
        // The action bar title becomes the peer's name only once the call state has reached the
        // screen, so the helper returns a screen that is ready to check.
        env.await(() -> "bob".equals(controller.get().getSupportActionBar().getTitle()));
        return controller;
    }

    /** The History tab of the main screen, laid out. */
    private RecyclerView historyTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Runs the page change and the tab's loading before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.history_list);
        // A RecyclerView has no child rows until it is measured and laid out; the fixed 480x800
        // area gives the rows room.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The names on the History tab's call rows, newest first. */
    private List<String> historyRows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only rows present as children, which means those that fit the area historyTab laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private int icon(int index) {
        // Turns an emoji index into the drawable named icon_ plus the asset name without .png;
        // getIdentifier returns 0 when no such drawable exists, and the comparison in
        // showsBobsCodes then fails.
        return env.app.getResources().getIdentifier("icon_" + EmojiAssets.emojiFiles[index].replace(".png", ""), "drawable", env.app.getPackageName());
    }

    @Test
    public void incomingCallRingsIsAnsweredFromTheNotificationAndEndedByTheCaller() throws Exception {
        signal("Incoming call:", "CALL1", bobStack.getAddress());
        ActivityController<CallActivity> controller = callScreen();
        CallActivity screen = controller.get();
        shows(screen, R.id.call_answer_button);
        assertEquals(View.GONE, screen.findViewById(R.id.call_volume_button).getVisibility());

        // Answering goes through the notification, which the test waits for only after the screen
        // is paused.
        controller.pause();
        Notification ringing = callNotification();
        // While the call is ringing, action 1 is Answer (action 0 is Dismiss, see the declined
        // test); sending its PendingIntent does what a tap would.
        assertEquals(env.app.getString(R.string.call_answer), ringing.actions[1].title);
        ringing.actions[1].actionIntent.send();
        // The accept signal carries the call id and this device's audio address; bobTalksTo gives
        // that address to the peer's stack.
        String[] accept = signalAtBob("Accept call:");
        assertEquals("CALL1", accept[0]);
        // The notification's service stops itself with the id of its latest start, the only one
        // that stops it; runServices numbers the starts in the order of env.started.
        TaskIntentService tasks = env.service(TaskIntentService.class);
        env.await(() -> shadowOf(tasks).isStoppedBySelf());
        // Keeps the 1-based position of the last TaskIntentService start: with started holding X,
        // TaskIntentService, Y, TaskIntentService, startId ends as 4.
        int startId = 0;
        for (int i = 0; i < env.started.size(); i++) {
            if (TaskIntentService.class.getName().equals(env.started.get(i).getComponent().getClassName())) startId = i + 1;
        }
        assertEquals(startId, shadowOf(tasks).getStopSelfId());
        bobTalksTo(accept[1]);
        controller.resume();
        showsBobsCodes(screen);
        // Back from the pause, the screen counts the call's time.
        env.await(() -> ((TextView) screen.findViewById(R.id.call_status_text)).getText().toString().matches("\\d\\d:\\d\\d"));

        screen.findViewById(R.id.call_verify_button).performClick();
        // One click on Verify marks both the stored conversation and the peer's participant record
        // as verified.
        assertTrue(Repository.getInstance(env.app).getConversation(conversationId).isVerified());
        assertTrue(env.controller.getParticipant(bob.userId).getVerified());

        // The caller ends the call. The screen must finish, and the History tab must list exactly
        // one row, for the peer.
        signal("Stop call:", "CALL1", null);
        env.await(screen::isFinishing);
        assertEquals(Collections.singletonList("bob"), historyRows(historyTab()));
    }

    @Test
    public void callFromTheConversationMenuIsAnsweredAndStoppedFromTheNotification() throws Exception {
        // The conversation must be stored before MessageActivity opens on its id.
        env.client.newConversation(env.userId, new ConversationOptions(), Collections.singletonList(bob.userId));
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent(env.app, MessageActivity.class).putExtra("CONVERSATION_ID", conversationId)).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_call);
        ActivityController<CallActivity> controller = callScreen();
        CallActivity screen = controller.get();
        // The outgoing call reaches the peer as an Incoming signal whose id and address the peer
        // answers with.
        String[] incoming = signalAtBob("Incoming call:");
        // The user leaves the screen and comes back: no second call is started.
        controller.pause().stop().restart().resume();
        env.await(() -> true);
        // Counts started intents with the call action; the pause, stop, restart and resume above
        // must not have added a second one.
        assertEquals(1, env.started.stream().filter(intent -> "im.ananse.action.call".equals(intent.getAction())).count());
        shows(screen, R.id.call_mic_off_button);
        // On an outgoing call the answer button stays hidden while the mic button shows.
        assertEquals(View.GONE, screen.findViewById(R.id.call_answer_button).getVisibility());

        // The peer accepts with the id it was given and its own stack's address, then points its
        // stack at the address it received.
        signal("Accept call:", incoming[0], bobStack.getAddress());
        bobTalksTo(incoming[1]);
        showsBobsCodes(screen);
        AudioManager audio = (AudioManager) env.app.getSystemService(Context.AUDIO_SERVICE);
        // The volume button toggles the speakerphone: on after the first click and off after the
        // second. The mic button in between mutes the microphone.
        screen.findViewById(R.id.call_volume_button).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.call_mic_off_button).performClick();
        assertTrue(audio.isMicrophoneMute());
        screen.findViewById(R.id.call_volume_button).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        controller.pause();
        Notification talking = callNotification();
        // While talking, action 0 is Stop.
        assertEquals(env.app.getString(R.string.call_stop), talking.actions[0].title);
        talking.actions[0].actionIntent.send();
        assertEquals(incoming[0], signalAtBob("Stop call:")[0]);
        env.await(screen::isFinishing);
        // Stopping from the notification ends with no notification left at all.
        env.await(() -> shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(Collections.singletonList("bob"), historyRows(historyTab()));
    }

    @Test
    public void incomingCallDeclinedFromTheNotificationIsAMissedCall() throws Exception {
        signal("Incoming call:", "CALL1", bobStack.getAddress());
        ActivityController<CallActivity> controller = callScreen();
        controller.pause();
        Notification ringing = callNotification();
        // While ringing, action 0 is Dismiss.
        assertEquals(env.app.getString(R.string.call_dismiss), ringing.actions[0].title);
        ringing.actions[0].actionIntent.send();

        assertEquals("CALL1", signalAtBob("Stop call:")[0]);
        env.await(controller.get()::isFinishing);
        // A dismissed incoming call is kept as one unread call history entry, which is the missed
        // call.
        assertEquals(1, Repository.getInstance(env.app).getUnreadCallHistoryCount());
        assertEquals(Collections.singletonList("bob"), historyRows(historyTab()));
    }

    @Test
    public void callBackFromTheHistoryTabFindsThePeerBusy() throws Exception {
        signal("Incoming call:", "CALL1", bobStack.getAddress());
        // A first call that the caller stops before any answer leaves one history row to tap.
        CallActivity missed = callScreen().get();
        signal("Stop call:", "CALL1", null);
        env.await(missed::isFinishing);
        // Tapping the row calls the peer back and starts a second call screen.
        historyTab().getChildAt(0).performClick();
        CallActivity screen = callScreen().get();
        String[] incoming = signalAtBob("Incoming call:");
        // A Busy signal with the new call id ends the call. Two history entries result, and the
        // newest, at position 0, has status Busy.
        signal("Busy call:", incoming[0], null);

        env.await(screen::isFinishing);
        assertEquals(2, Repository.getInstance(env.app).getCallHistoryCount());
        assertEquals(SendResult.Busy, Repository.getInstance(env.app).getCallHistoryByPosition(0).getHistoryStatus());
    }
}
