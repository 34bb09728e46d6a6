/*
 * Drives whole voice calls between this device, Alice, and a peer device, Bob, through the SDK's
 * call actions, the chat server's text signals and two audio stacks that really exchange packets
 * over the loopback interface. Each test places, receives, refuses or ends a call, then checks the
 * shared trail of outcomes. That trail is the state broadcasts collected from the local broadcast
 * manager, the signals Bob receives, the call-history row with its conversation message, and the
 * audio mode of the `AudioManager`. Helpers build on each other: `placeCall` then `startedCall`,
 * and `signal` or `signalAtBob` for each step of the call protocol.
 */
package im.ananse.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.AudioRecord;
import android.support.v4.content.LocalBroadcastManager;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.audio.CallActions;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.audio.HostPort;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.stubs.LoopbackAudioStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call jobs between this device (Alice, through the SDK and CallService) and Bob, a peer
 * device that signals through the chat server and talks through its own loopback audio stack.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Test environment with Alice signed up and her contact Bob; rebuilt before every test, so no
     * signals, broadcasts or stored history carry over between tests.
     */
    private TwoDevices env;
    private TwoDevices.Peer bob;
    private String conversationId;
    private LoopbackAudioStack bobStack;
    /**
     * Holds the codes Bob's stack reports through its callback; -1 means it has reported nothing
     * yet, which is why `assertSameCodes` waits for a value of zero or more.
     */
    private final AtomicInteger bobCodes = new AtomicInteger(-1);

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        // The device's media decoder: the ringtone and dialing tone play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
        // Every test's call runs in this one-to-one conversation; `history` later looks up the
        // call's outcome message by the same id.
        conversationId = env.client.newConversation(env.userId, new ConversationOptions(), Collections.singletonList(bob.userId)).getId();
        IntentFilter filter = new IntentFilter("im.ananse.action.statechanged");
        filter.addAction("im.ananse.action.income");
        // Collects every state change and incoming-call broadcast in order, so later checks can
        // scan the whole list, including broadcasts sent before the check began.
        LocalBroadcastManager.getInstance(env.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                env.localBroadcasts.add(intent);
            }
        }, filter);
        // Bob's stack reports its derived codes straight into `bobCodes`; it is created before any
        // call so `bobStack.getAddress()` can be put in Bob's signals.
        bobStack = new LoopbackAudioStack(bobCodes::set);
    }

    @After
    public void tearDown() throws Exception {
        // Bob's stack is closed first and the SDK's native stack destroyed next, so neither
        // outlives the test and holds a socket or thread into the next one.
        bobStack.close();
        AnanseLibrary.destroyAudioStack();
        env.stop();
    }

    /** The first state broadcast with this status. */
    private Intent state(final CallStatus status) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable; the null check
        // keeps the earliest match, not the last.
        final Intent[] found = new Intent[1];
        env.await(() -> {
            for (Intent intent : env.localBroadcasts) {
                if (found[0] == null && "im.ananse.action.statechanged".equals(intent.getAction())
                        && intent.getIntExtra("CALL_STATUS", -1) == status.value()) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Unlike `state`, this does not wait; it answers only for the broadcasts collected so far, and
     * it matches on the status extra whatever the broadcast's action.
     */
    private boolean stateSeen(CallStatus status) {
        for (Intent intent : env.localBroadcasts) {
            if (intent.getIntExtra("CALL_STATUS", -1) == status.value()) return true;
        }
        return false;
    }

    /** The next call signal that Bob gets: {call id, address}. */
    private String[] signalAtBob(String prefix) throws Exception {
        // Blocks for Bob's next message and takes its first part as UTF-8 text, which must start
        // with the expected prefix or the assert fails with the text as its message.
        String text = new String(bob.receive().getMessageParts().get(0).getData(), "UTF-8");
        assertTrue(text, text.startsWith(prefix));
        return text.substring(prefix.length()).split("@", -1);
    }

    private void signal(TwoDevices.Peer from, String conversation, String prefix, String callId, String address) throws Exception {
        // The message is built with Alice's client but sent by the peer `from`, addressed to
        // Alice's user and device as "user/device".
        Message message = env.client.newMessage(env.client.createPartFromText(callId, address, prefix));
        message.setConvId(conversation);
        from.sendMessage(message, env.userId + "/" + env.deviceId);
    }

    private void bobTalksTo(String address) {
        // Points Bob's stack at the address Alice put in her signal, split into host and numeric
        // port, so his packets reach her stack.
        HostPort alice = new HostPort(address);
        bobStack.setPeer(alice.getHost(), Integer.parseInt(alice.getPort()));
    }

    /** Both stacks heard each other: the codes in Alice's state are the ones Bob's stack derived. */
    private void assertSameCodes(Intent started) throws Exception {
        // Waits until Bob's stack has derived codes, which needs packets from both sides.
        env.await(() -> bobCodes.get() >= 0);
        int codes = bobCodes.get();
        // The low byte and the rest form the two codes: for 0x0305 (773) the expected array is
        // {"5", "3"}.
        assertArrayEquals(new String[]{String.valueOf(codes & 0xff), String.valueOf(codes >> 8)},
                started.getStringArrayExtra("CALL_VERIFIED_CODES"));
    }

    /** Alice calls Bob: returns {call id, Alice's audio address} from the "Incoming call:" Bob got. */
    private String[] placeCall() throws Exception {
        // Bob must see the incoming-call signal before Alice's Waiting state is checked; both come
        // from this one action.
        CallActions.startCall(env.app, conversationId);
        String[] incoming = signalAtBob("Incoming call:");
        Intent waiting = state(CallStatus.Waiting);
        assertEquals(incoming[0], waiting.getStringExtra("CALL_ID"));
        assertEquals(CallType.Outgoing.value(), waiting.getIntExtra("CALL_TYPE", -1));
        // The call owns the audio route from the moment it is placed, before any answer.
        env.await(() -> audioMode() == AudioManager.MODE_IN_COMMUNICATION);
        return incoming;
    }

    /** Alice calls Bob and Bob accepts; returns the call id once the call is started on both sides. */
    private String startedCall() throws Exception {
        String[] incoming = placeCall();
        // Bob accepts with his own stack's address, and only then aims his stack at Alice's, so
        // each side knows the other's address.
        signal(bob, conversationId, "Accept call:", incoming[0], bobStack.getAddress());
        bobTalksTo(incoming[1]);
        // The Started state is checked only after Bob's codes match, so the call counts as started
        // on both sides.
        assertSameCodes(state(CallStatus.Started));
        return incoming[0];
    }

    /**
     * The audio hardware's part: the microphone hears a tone and each record period reaches
     * CallService's recorder callback, until Bob's stack plays the tone.
     */
    private void bobHearsAliceSay(final short level) throws Exception {
        // Every sample the shadowed microphone reads is the given level, so Bob's stack should
        // later play that level back.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, level);
                return size;
            }
        });
        // Reaches the recorder that CallService's call handler holds, through private fields,
        // because the test has to feed its period events by hand.
        Field handler = CallService.class.getDeclaredField("callHandler");
        handler.setAccessible(true);
        Object callHandler = handler.get(env.service(CallService.class));
        Field recorder = callHandler.getClass().getDeclaredField("recorder");
        recorder.setAccessible(true);
        // The hook the platform calls from native code; invoking it with the weak reference it
        // expects simulates one record period on that recorder.
        Method period = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
        period.setAccessible(true);
        // Each attempt reads 240 samples from Bob's stack and succeeds once the first one equals
        // the level.
        short[] heard = new short[240];
        env.await(() -> {
            Object mic = recorder.get(callHandler);
            // The recorder can still be null while the call is being set up; then only Bob's stack
            // is read and the loop tries again.
            if (mic != null) period.invoke(null, new WeakReference<>(mic), 3 /* NATIVE_EVENT_NEW_POS */, 0, 0, null);
            bobStack.fill(heard, heard.length);
            return heard[0] == level;
        });
    }

    private int audioMode() {
        return ((AudioManager) env.app.getSystemService(Context.AUDIO_SERVICE)).getMode();
    }

    /** The newest call-history entry and the conversation's asm/call-history message agree on it. */
    private AnanseCallHistory history(String conversation, SendResult status, CallType type, String sender) throws Exception {
        // Waits for both the history row and the conversation's last message, since either can be
        // written first.
        env.await(() -> Repository.getInstance(env.app).getCallHistoryCount() > 0 && env.client.getMessage(conversation) != null);
        AnanseCallHistory history = Repository.getInstance(env.app).getCallHistoryByPosition(0);
        assertEquals(conversation, history.getConversationId());
        assertEquals(status, history.getHistoryStatus());
        assertEquals(type, history.getCallType());
        Message message = env.client.getMessage(conversation);
        assertEquals(MessageType.CallAudio, message.getMessageType());
        assertEquals("asm/call-history", message.getMessageParts().get(0).getMimeType());
        // The JSON in the history message must name the outcome, for example
        // "historyStatus":"Canceled".
        assertTrue(new String(message.getMessageParts().get(0).getData(), "UTF-8").contains("\"historyStatus\":\"" + status + "\""));
        // The sender shows who started the call: Bob for a call he placed, Alice for hers.
        assertEquals(sender, message.getSender().getId());
        return history;
    }

    @Test
    public void placedCallIsAnsweredStartedWithTheSameCodesAndCarriesTheMicrophone() throws Exception {
        String[] incoming = placeCall();
        // Alice's audio address is on the loopback interface, where Bob's stack can reach it
        // within the test.
        assertTrue(incoming[1].startsWith("127.0.0.1:"));
        signal(bob, conversationId, "Accept call:", incoming[0], bobStack.getAddress());
        bobTalksTo(incoming[1]);

        Intent started = state(CallStatus.Started);
        assertEquals(incoming[0], started.getStringExtra("CALL_ID"));
        assertTrue(started.getBooleanExtra("IS_CALLER", false));
        assertTrue(started.hasExtra("CALL_START_DATE"));
        assertSameCodes(started);
        // The call carries audio: a level of 1000 from Alice's microphone reaches Bob's stack.
        bobHearsAliceSay((short) 1000);
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        signal(bob, conversationId, "Incoming call:", "CALL1", bobStack.getAddress());
        // The incoming broadcast comes first; the Waiting state that follows describes the ringing
        // call.
        env.awaitLocal("im.ananse.action.income");
        Intent ringing = state(CallStatus.Waiting);
        assertEquals("CALL1", ringing.getStringExtra("CALL_ID"));
        assertFalse(ringing.getBooleanExtra("IS_CALLER", true));
        assertEquals(conversationId, ringing.getStringExtra("CONVERSATION_ID"));

        CallActions.answerCall(env.app);
        // Answering sends Bob an accept with Alice's own address; Bob's stack is aimed at it only
        // after the Negotiating state is seen.
        String[] accept = signalAtBob("Accept call:");
        assertEquals("CALL1", accept[0]);
        state(CallStatus.Negotiating);
        bobTalksTo(accept[1]);
        assertSameCodes(state(CallStatus.Started));
    }

    @Test
    public void declinedIncomingCallIsRecordedAsMissed() throws Exception {
        signal(bob, conversationId, "Incoming call:", "CALL1", bobStack.getAddress());
        state(CallStatus.Waiting);
        // While the call rings, the audio mode is the ringtone mode, not the call mode used for
        // placed calls.
        assertEquals(AudioManager.MODE_RINGTONE, audioMode());
        CallActions.dismissCall(env.app);

        assertEquals("CALL1", signalAtBob("Stop call:")[0]);
        assertEquals(SendResult.Canceled.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        assertFalse(history(conversationId, SendResult.Canceled, CallType.Incoming, bob.userId).getRead());
        // The refused call is the only unread entry in the call history.
        assertEquals(1, Repository.getInstance(env.app).getUnreadCallHistoryCount());
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void calleeInAnotherCallAnswersBusy() throws Exception {
        TwoDevices.Peer carol = env.peer("carol@example.org", "carol");
        // Carol must be a known contact before Alice can open a conversation with her.
        env.findContacts(carol);
        String withCarol = env.client.newConversation(env.userId, new ConversationOptions(), Collections.singletonList(carol.userId)).getId();
        String callId = startedCall();

        // Carol's address is never used, since Alice answers busy without talking to it.
        signal(carol, withCarol, "Incoming call:", "CAROL1", "127.0.0.1:9");
        String text = new String(carol.receive().getMessageParts().get(0).getData(), "UTF-8");
        // The busy answer has the call id and an empty address after the "@".
        assertEquals("Busy call:CAROL1@", text);
        assertFalse(history(withCarol, SendResult.Canceled, CallType.Incoming, carol.userId).getRead());
        // Carol's refused call must leave Bob's call running: no Stopped state at all.
        assertFalse(stateSeen(CallStatus.Stoped));
        CallActions.hangUpCall(env.app);
        // Hanging up afterwards still ends Bob's call, by its own id.
        assertEquals(callId, signalAtBob("Stop call:")[0]);
    }

    @Test
    public void busyAnswerEndsThePlacedCallAndItsAudio() throws Exception {
        String[] incoming = placeCall();
        // The busy signal has no address, since a busy callee opens no audio.
        signal(bob, conversationId, "Busy call:", incoming[0], null);

        assertEquals(SendResult.Busy.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        history(conversationId, SendResult.Busy, CallType.Outgoing, env.userId);
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void hangingUpEndsBothSidesAndAStopForAnotherCallIsIgnored() throws Exception {
        String callId = startedCall();
        // A stop for a call id that is not the current one.
        signal(bob, conversationId, "Stop call:", "OLDCALL", null);
        // Bob's text is sent after the stop, so once it is stored the stop has had its chance to
        // arrive; the extra second gives any late Stopped broadcast time to show up.
        Message later = env.client.newMessage(env.client.createTextPart("still there?"));
        later.setMessageType(MessageType.Text);
        later.setConvId(conversationId);
        bob.sendMessage(later, env.userId + "/" + env.deviceId);
        env.await(() -> env.client.getMessage(conversationId) != null);
        long settled = System.currentTimeMillis() + 1000;
        env.await(() -> System.currentTimeMillis() > settled);
        assertFalse(stateSeen(CallStatus.Stoped));

        CallActions.hangUpCall(env.app);
        assertEquals(callId, signalAtBob("Stop call:")[0]);
        assertEquals(SendResult.Success.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        // Hung up by Alice, the entry is already read, unlike the refused incoming call.
        assertTrue(history(conversationId, SendResult.Success, CallType.Outgoing, env.userId).getRead());
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void peerEndingTheCallEndsItHere() throws Exception {
        String callId = startedCall();
        signal(bob, conversationId, "Stop call:", callId, null);

        assertEquals(SendResult.Success.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        history(conversationId, SendResult.Success, CallType.Outgoing, env.userId);
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void droppedStackEndsTheCall() throws Exception {
        startedCall();
        // A notification from the audio stack itself, with no signal from Bob, ends the started
        // call.
        AnanseLibrary.audioStackNotificationCallback(2, 0, 0);

        assertEquals(SendResult.Success.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        history(conversationId, SendResult.Success, CallType.Outgoing, env.userId);
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void networkSwitchDuringTheCallDropsIt() throws Exception {
        startedCall();
        ConnectivityManager connectivity = (ConnectivityManager) env.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Picks the network type the device is not on now, so the change below is a real switch.
        int other = connectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, other, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what makes the SDK notice the new network.
        env.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(SendResult.Success.value(), state(CallStatus.Stoped).getIntExtra("CALL_HISTORY_STATUS", -1));
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    public void failedNegotiationIsRecordedAndStopsTheAudio() throws Exception {
        placeCall();
        // Arrives while the call is only placed, so it ends in NegotiationFail, recorded as a
        // failed outgoing call.
        AnanseLibrary.audioStackNotificationCallback(1, 2, 0);

        assertEquals(SendResult.Failed.value(), state(CallStatus.NegotiationFail).getIntExtra("CALL_HISTORY_STATUS", -1));
        history(conversationId, SendResult.Failed, CallType.Outgoing, env.userId);
        env.await(() -> audioMode() == AudioManager.MODE_NORMAL);
    }
}
