package com.daltenia.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.staging.R;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.TwoDevices;
import im.ananse.sdk.audio.HostPort;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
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

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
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
    private final AtomicInteger bobCodes = new AtomicInteger(-1);

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(env.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        conversationId = env.client.newConversation(env.userId, new ConversationOptions(), Collections.singletonList(bob.userId)).getId();
        bobStack = new LoopbackAudioStack(bobCodes::set);
    }

    @After
    public void tearDown() throws Exception {
        bobStack.close();
        AnanseLibrary.destroyAudioStack();
        env.stop();
    }

    private void signal(String prefix, String callId, String address) throws Exception {
        Message message = env.client.newMessage(env.client.createPartFromText(callId, address, prefix));
        message.setConvId(conversationId);
        bob.sendMessage(message, env.userId + "/" + env.deviceId);
    }

    /** The next call signal that Bob gets: {call id, address}. */
    private String[] signalAtBob(String prefix) throws Exception {
        String text = new String(bob.receive().getMessageParts().get(0).getData(), "UTF-8");
        assertTrue(text, text.startsWith(prefix));
        return text.substring(prefix.length()).split("@", -1);
    }

    private void bobTalksTo(String address) {
        HostPort alice = new HostPort(address);
        bobStack.setPeer(alice.getHost(), Integer.parseInt(alice.getPort()));
    }

    private Notification callNotification() throws Exception {
        NotificationManager manager = (NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        env.await(() -> (found[0] = shadowOf(manager).getNotification(2)) != null);
        return found[0];
    }

    private void shows(final CallActivity screen, final int id) throws Exception {
        env.await(() -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The screen shows the two icons of the codes that Bob's stack derived. */
    private void showsBobsCodes(CallActivity screen) throws Exception {
        env.await(() -> bobCodes.get() >= 0);
        int codes = bobCodes.get();
        shows(screen, R.id.call_security_image_1);
        shows(screen, R.id.call_security_image_2);
        assertEquals(icon(codes & 0xff), shadowOf(((ImageView) screen.findViewById(R.id.call_security_image_1)).getDrawable()).getCreatedFromResId());
        assertEquals(icon(codes >> 8), shadowOf(((ImageView) screen.findViewById(R.id.call_security_image_2)).getDrawable()).getCreatedFromResId());
    }

    private int icon(int index) {
        return env.app.getResources().getIdentifier("icon_" + EmojiAssets.emojiFiles[index].replace(".png", ""), "drawable", env.app.getPackageName());
    }

    @Test
    public void incomingCallRingsIsAnsweredFromTheNotificationAndEndedByTheCaller() throws Exception {
        signal("Incoming call:", "CALL1", bobStack.getAddress());
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, env.awaitStart(CallActivity.class)).setup();
        CallActivity screen = controller.get();
        env.await(() -> "bob".equals(screen.getSupportActionBar().getTitle()));
        shows(screen, R.id.call_answer_button);
        assertEquals(View.GONE, screen.findViewById(R.id.call_volume_button).getVisibility());

        controller.pause();
        Notification ringing = callNotification();
        assertEquals(env.app.getString(R.string.call_answer), ringing.actions[1].title);
        ringing.actions[1].actionIntent.send();
        String[] accept = signalAtBob("Accept call:");
        assertEquals("CALL1", accept[0]);
        bobTalksTo(accept[1]);
        controller.resume();
        showsBobsCodes(screen);

        screen.findViewById(R.id.call_verify_button).performClick();
        assertTrue(Repository.getInstance(env.app).getConversation(conversationId).isVerified());

        signal("Stop call:", "CALL1", null);
        env.await(screen::isFinishing);
    }
}
