/*
 * Runs voice calls as an Android started service. onStartCommand turns action intents into
 * numbered messages for one HandlerThread at urgent-audio priority, and that thread's handler
 * steps through dialing, ringing, answering, streaming and teardown. Call state fields (callId,
 * callStatus, isCaller, the dates, the conversation) are shared between that thread and
 * main-thread receivers, and each change is published as a local "statechanged" broadcast. Audio
 * moves in 240-frame steps between AudioRecord/AudioTrack and AnanseLibrary. Stack callbacks and
 * connectivity changes arrive as broadcasts that start, fail or drop the call, and end paths save
 * call history before teardown message 2 runs.
 */
package im.ananse.sdk.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.sdk.R;
import im.ananse.sdk.SdkManager;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.service.RemoteControlReceiver;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.HistoryType;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.LayerAtlasLogger;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * CallService that performs all background audio processing
 */
public class CallService extends Service {

    /**
     * File the audio stack library keeps for its key-exchange data. onCreate sets it to
     * "anansezrtp.dat" in the app's files directory, and it is passed to initAudioStack when a
     * call is placed (message 0) or answered (message 4).
     */
    static String zrtpPath;
    /**
     * Minimum capture buffer in bytes for 48 kHz mono 16-bit PCM, as reported by the platform. The
     * recorder is created with ten times this size.
     */
    private static final int recordBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Each 16-bit sample takes two bytes, so halving the byte size gives the capacity in shorts,
     * the unit the short[] read and write calls use.
     */
    private static final int recordBufferShorts = recordBufferSize/2;
    /**
     * Minimum playback buffer in bytes for the same 48 kHz mono 16-bit format. The AudioTrack is
     * created with four times this size.
     */
    private static final int playBufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Playback buffer size in shorts. With one channel, one short is one frame.
     */
    private static final int playBufferShorts = playBufferSize/2;
    private static boolean inCall = false;
    private static boolean recording = false;

    /**
     * Set true once initAudioStack returns a relay address in message 0 or 4. Teardown (message 2)
     * calls destroyAudioStack only while this is true and then clears it, so each successful init
     * is destroyed once.
     */
    static boolean audioStackActive = false;
    /**
     * Gates both periodic audio callbacks. While true they neither push captured samples into the
     * stack nor pull output from it. It is set true before teardown is queued (callend, busy,
     * stopAudio) and reset to false by the call, income and answer actions.
     */
    static boolean callEnded = false;


    /**
     * Worker thread that owns the call state machine and the audio objects. onCreate creates it,
     * and onStartCommand creates it again if it is missing.
     */
    private CallHandler callHandler;

    /**
     * Empty notification passed to startForeground, which keeps the service in the foreground
     * while a call is being set up or is running.
     */
    Notification notification;
    /**
     * Proximity screen-off wake lock, acquired when a call is placed or answered and released on
     * every end path. It is not reference counted, so a single release frees it no matter how
     * often it was acquired.
     */
    PowerManager.WakeLock wakeLock;
    Vibrator vibrator;
    /**
     * Shared by the incoming ringtone and the outgoing dialing tone. stopRingtone stops and
     * releases whichever one is playing.
     */
    MediaPlayer ringtonePlayer;
    /**
     * Built from the relay address string that initAudioStack returns. Its formatted address is
     * sent to the peer in the incoming-call or accept-call text message.
     */
    HostPort outgoingPeer;
    /**
     * Parsed from the CALL_PEER_INFO extra of an incoming call. When the call is answered, its
     * host and port become the peer passed to message 1.
     */
    HostPort incomingPeer; // peer calling us

    /**
     * Non-null while a call is tracked. broadcastState sends nothing while it is null, and the
     * "exist" action reports result 1 only when it is set. Outgoing calls get the hex form of 12
     * SecureRandom bytes; incoming calls take CALL_ID from the intent.
     */
    String callId;
    /**
     * Outgoing or Incoming. It decides the sender of the saved history message and whether a
     * canceled call stays unread.
     */
    CallType callDirection;
    /**
     * Boxed flag, true when this side placed the call. onAudioStackDropped unboxes it, so it must
     * be set (by message 0 or 3) before a drop is handled.
     */
    Boolean isCaller;

    /**
     * startDate stays null until the stack reports the call started, and while it is null
     * broadcastState leaves out CALL_START_DATE. ringDate is set when dialing or ringing begins,
     * endDate when the call ends. All three are copied into the saved history.
     */
    Date startDate;
    Date ringDate;
    Date endDate;

    /**
     * Id from the call or income intent. The matching Conversation is loaded from the repository
     * in messages 0 and 3 and is used by every notification and by saveCallHistory.
     */
    String conversationId;
    Conversation conversation;
    /**
     * Local user id from the default SharedPreferences key USER_ID, read in onCreate. It is the
     * sender of history messages for outgoing calls.
     */
    String userId;

    /**
     * Outcome written into call history. The busy action sets it to Busy before teardown so that
     * stopCall keeps it instead of overwriting it with Canceled. resetCallState clears it.
     */
    SendResult historyStatus;
    /**
     * Call lifecycle as used here: Waiting while dialing or ringing, Negotiating after answering,
     * Started when the stack reports success, NegotiationFail on failure, and Stoped at the end.
     * stopCall and onAudioStackDropped save history only when the status is not already Stoped.
     */
    CallStatus callStatus;
    /**
     * Two strings, the negotiation method and cipher decoded from the stack's start callback, sent
     * as CALL_VERIFIED_CODES in each state broadcast.
     */
    String[] verifiedCodes;

    /**
     * Obtained in onCreate. Audio focus, speakerphone routing and the communication/normal mode
     * switches all go through it.
     */
    AudioManager audioManager;
    int audioMode;
    /**
     * Local broadcast manager obtained in onCreate. In this class it is used to unregister
     * audioStackReceiver in onDestroy; broadcastState fetches its own instance.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * SdkManager instance used as a ChatClient to look up conversations and to build and send
     * call-signalling messages.
     */
    ChatClient messageRepository;
    BroadcastReceiver networkReceiver;
    BroadcastReceiver audioStackReceiver;
    ConnectivityManager connectivityManager;
    /**
     * activeNetwork and networkType are captured when a call, incoming call or setpeer command
     * arrives. networkType is the baseline the connectivity handler compares against, and it stays
     * 0 if none of those commands has run.
     */
    NetworkInfo activeNetwork;
    int networkType;

    // helper method to convert AudioManager mode ints to readable strings.
    static String modeName(int mode) {
        String name = "ERROR";
        switch(mode) {
            case AudioManager.MODE_CURRENT: name = "MODE_CURRENT";        break; //=-1;
            case AudioManager.MODE_NORMAL:name = "MODE_NORMAL";           break; //= 0;
            case AudioManager.MODE_RINGTONE:name = "MODE_RINGTONE";       break; //= 1;
            case AudioManager.MODE_IN_CALL:name = "MODE_IN_CALL";         break; //= 2;
            case AudioManager.MODE_IN_COMMUNICATION:name = "MODE_IN_COMMUNICATION"; break; //= 3;
            case AudioManager.MODE_INVALID:name = "MODE_INVALID";         break; //= -2;
        }
        return name;
    }

    /**
     * Logs each extra key and value of the intent at error level between start and end markers. An
     * intent with no extras logs nothing.
     */
    public static void dumpIntent(Intent intent){
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Iterator<String> it = bundle.keySet().iterator();
            String tag = "CallService";
            Log.e(tag,"Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(tag,"[" + key + "=" + bundle.get(key)+"]");
            }
            Log.e(tag,"Dumping Intent end");
        }
    }


    // method to set the speakerphone off, handy so we can re-use it.
    public static void disableSpeakerphone(AudioManager manager) {
        manager.setSpeakerphoneOn(false);
    }

    /*******************************************************************************
     * Low Level Notification messages
     ******************************************************************************/
    private void sendBusyNotification(String conversationId, String callId) {
        MessagePart part = messageRepository.createPartFromText(callId, null, "Busy call:");
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setConversation(messageRepository.getConversation(conversationId));
        msg.setConvId(conversationId);
        messageRepository.sendMessage(msg);
    }


    /**
     * Signals the callee that a call is coming. The peer argument is this side's relay address,
     * and the current conversation field must already be set, which message 0 does before calling
     * this.
     */
    private void sendIncomingNotification(String peer) {
        MessagePart part = messageRepository.createPartFromText(callId, peer, "Incoming call:");
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setConversation(conversation);
        msg.setConvId(conversation.getId());
        messageRepository.sendMessage(msg);
    }

    /**
     * Answer-side counterpart of the incoming notification: it tells the caller the call was
     * accepted and gives this side's relay address as the peer.
     */
    private void sendAcceptNotification(String peer) {
        MessagePart part = messageRepository.createPartFromText(callId, peer, "Accept call:");
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setConversation(conversation);
        msg.setConvId(conversation.getId());
        messageRepository.sendMessage(msg);
    }

    /**
     * Removes every queued message with codes 0 through 6, the full set the handler understands,
     * so a new command does not run after stale ones. A message already being handled is not
     * interrupted.
     */
    private void cancelPendingMessages() {
        //clear all pending messages on the call handler.
        callHandler.handler.removeMessages(0);
        callHandler.handler.removeMessages(2);
        callHandler.handler.removeMessages(6);
        callHandler.handler.removeMessages(4);
        callHandler.handler.removeMessages(5);
        callHandler.handler.removeMessages(1);
        callHandler.handler.removeMessages(3);
    }

    /**
     * Publishes the current call state as a local "im.ananse.action.statechanged" broadcast.
     * Whenever callId is set, callDirection, callStatus and conversation must be non-null, because
     * they are read without checks. Dates go out as epoch milliseconds.
     */
    private void broadcastState() {
        if(callId != null){
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent intent = new Intent();
            intent.setAction("im.ananse.action.statechanged");
            intent.putExtra("CALL_ID", callId);
            intent.putExtra("IS_CALLER", isCaller);
            intent.putExtra("CALL_TYPE", callDirection.value());
            intent.putExtra("CALL_STATUS", callStatus.value());
            intent.putExtra("CALL_VERIFIED_CODES", verifiedCodes);
            intent.putExtra("CONVERSATION_ID", conversation.getId());
            if(startDate != null)
                intent.putExtra("CALL_START_DATE", startDate.getTime());
            if(historyStatus != null)
                intent.putExtra("CALL_HISTORY_STATUS", historyStatus.value());
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sends a "Stop call:" text part to the current conversation. Messages 2 and 6 call it only
     * when their data carries CALL_STOP_PRESSED as true.
     */
    private void sendStopNotification() {
        MessagePart part = messageRepository.createPartFromText(callId, null, "Stop call:");
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setConversation(conversation);
        msg.setConvId(conversation.getId());
        messageRepository.sendMessage(msg);
    }


    /**
     * Final step of teardown (message 2) and dismiss (message 6), so it runs on the handler
     * thread. The outcome is Success if the call had Started, otherwise Canceled unless a busy
     * action already set Busy. History is saved only if it was not already marked Stoped, so a
     * failure or drop that saved history and then queued teardown is not recorded twice.
     */
    private void stopCall() {


        Log.i("CallService", "onStopCall");

        stopRingtone();

        if (conversation != null && callStatus != CallStatus.Stoped) {
            if(CallStatus.Started.equals(callStatus)) {
                historyStatus = SendResult.Success;
            } else {
                if(historyStatus != SendResult.Busy)
                    historyStatus = SendResult.Canceled;
            }
            endDate = new Date();
            callStatus = CallStatus.Stoped;


            saveCallHistory();
        }

        // The status is set again outside the branch so the broadcast reports Stoped even when no
        // conversation was loaded. The broadcast must come before resetCallState, because
        // broadcastState sends nothing once callId is null.
        callStatus = CallStatus.Stoped;
        broadcastState();
        resetCallState();

        // Drops anything still queued for the ended call, such as a late start-audio message. The
        // isAlive check avoids touching a handler whose thread has finished.
        if (callHandler.isAlive() && callHandler.handler != null)
            callHandler.handler.removeCallbacksAndMessages(null);

        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
    /**
     * Clears only the fields that mark a call as active and its stored outcome. The other call
     * fields are overwritten when the next call starts.
     */
    private void resetCallState() {
        callId = null;
        historyStatus = null;
    }


    /**
     * Plays the ringtone chosen in preferences, a raw resource looked up by name with
     * "ringtones_atria_48k" as the default, looping on the ring stream. If opening or preparing
     * the file throws IOException, it is logged and the audio-mode and vibration setup below still
     * runs.
     */
    public void startRingtone()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String ringtoneName = prefs.getString(getApplicationContext().getString(R.string.pref_key_sound_ringtone), "ringtones_atria_48k");
        int id = getApplicationContext().getResources().getIdentifier(ringtoneName, "raw", getApplicationContext().getPackageName());
        Resources r = getApplicationContext().getResources();
        try {
            AssetFileDescriptor assetFile = r.openRawResourceFd(id);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.reset();
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.setDataSource(
                    assetFile.getFileDescriptor(),
                    assetFile.getStartOffset(),
                    assetFile.getLength());
            ringtonePlayer.prepare();
            ringtonePlayer.start();

            assetFile.close();

        } catch (IOException e) {
            LayerAtlasLogger.logException(e.getMessage(), e);
        }

        AudioManager am = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // Handle the media bluetooth headset radio is still playing
        if(am.isBluetoothScoOn()){
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
        // Ringtone mode is set after the player starts. The mode goes back to normal in teardown
        // (message 2) or on dismiss (message 6).
        am.setMode(AudioManager.MODE_RINGTONE);

        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration is off unless the vibrate preference is switched on.
        Boolean vibrate = prefs.getBoolean(getApplicationContext().getString(R.string.pref_key_vibrate_switch), false);
        if (vibrate) {
            // The pattern means wait 0 ms, vibrate 200 ms, pause 500 ms. Repeat index 0 loops the
            // whole pattern until stopRingtone cancels the vibrator.
            long[] pattern = {0,200,500};
            vibrator.vibrate(pattern,0);
        }
    }


    /**
     * Invoked by the audio-stack receiver for callback type 0, code 0. The two arguments are
     * unpacked from one int: data 0x0302 gives method 0x02 (low byte) and cipher 0x03 (second
     * byte). It marks the call Started and stamps startDate, which later decides a Success
     * outcome.
     */
    public void onCallStarted(int negotiationMethod, int negotiationCypher) {
        verifiedCodes = new String[] { String.valueOf(negotiationMethod), String.valueOf(negotiationCypher)};
        callStatus = CallStatus.Started;
        startDate = new Date();
        broadcastState();
    }

    /**
     * Saves an unread, Canceled, incoming call history for the given conversation, with start, end
     * and ring dates all set to now, and builds a call-history message whose sender is the first
     * participant. It is used by the busy action when the stop flag is set, and it needs a
     * conversation with at least one participant.
     */
    public void recordMissedCall(String conversationId) {
        Conversation conversation = messageRepository.getConversation(conversationId);

        AnanseCallHistory history = new AnanseCallHistory();
        history.setId(UUID.randomUUID().toString());
        history.setConversationId(conversationId);
        history.setParticipantIds(conversation.getParticipants());
        history.setStartDate(new Date());
        history.setEndDate(new Date());
        history.setRingDate(new Date());
        history.setHistoryType(HistoryType.Call);
        history.setCallType(CallType.Incoming);
        history.setHistoryStatus(SendResult.Canceled);
        history.setRead(false);

        ChatController controller = ChatController.getInstance(getApplicationContext());
        controller.saveCallHistory(history);

        String json = FileUtility.toJson(history);
        MessagePart part = messageRepository.createPartFromBytes("asm/call-history", json.getBytes());
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setMessageType(MessageType.CallAudio);
        msg.setSender(controller.getParticipant((String) conversation.getParticipants().get(0)));
        msg.setConversation(conversation);
        msg.setRead(false);

        controller.markAsRead(msg);
    }
    /**
     * Plays the looping outgoing tone on the voice-call stream through the earpiece, in
     * communication mode. The MediaPlayer is created before the try block, so ringtonePlayer is
     * set even if opening the resource fails and stopRingtone can still release it.
     */
    public void startDialingTone() {
        ringtonePlayer = new MediaPlayer();
        Resources r = getApplicationContext().getResources();
        AudioManager am;
        try {
            AssetFileDescriptor assetFile = r.openRawResourceFd(R.raw.ringtones_triton_48k);
            ringtonePlayer.reset();
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.setDataSource(
                    assetFile.getFileDescriptor(),
                    assetFile.getStartOffset(),
                    assetFile.getLength());
            ringtonePlayer.prepare();
            ringtonePlayer.start();

            assetFile.close();
        }catch(IOException e){
            Log.i("CallService", e.getMessage(), e);
        }

        am = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // Handle the media bluetooth headset radio is still playing
        if(am.isBluetoothScoOn()){
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        }
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);

    }

    /**
     * Handles stack failure callbacks with codes 0 and 1. History is saved as Failed,
     * NegotiationFail is broadcast while callId is still set, and then callId is cleared.
     * stopAudio then marks the call Stoped and queues teardown, so the stopCall that teardown runs
     * saves nothing more.
     */
    public void failCall(int code) {
        stopRingtone();
        historyStatus = SendResult.Failed;
        endDate = new Date();

        if (conversation != null)
            saveCallHistory();
        callStatus = CallStatus.NegotiationFail;
        broadcastState();
        callId = null;
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        stopForeground(true);
        stopAudio();
    }

    /**
     * Handles stack failure codes 2 and 3 with the same steps as failCall: save a Failed history,
     * broadcast NegotiationFail, clear the call id and wake lock, leave the foreground, and queue
     * audio teardown.
     */
    public void failNegotiation(int code) {
        stopRingtone();
        historyStatus = SendResult.Failed;
        endDate = new Date();

        if(conversation != null)
            saveCallHistory();
        callStatus = CallStatus.NegotiationFail;
        broadcastState();
        callId = null;
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        stopForeground(true);
        stopAudio();
    }
    /** Queues the audio teardown (what=2) for a call that has already ended and been recorded. */
    private void stopAudio() {
        callStatus = CallStatus.Stoped;
        // Set before the stop is queued, so any periodic audio callbacks already waiting on the
        // handler skip the audio stack.
        callEnded = true;
        callHandler.handler.sendEmptyMessage(2);
    }

    /**
     * Synchronized because it is reached from both the main thread (stack callbacks) and the
     * handler thread. The player field is nulled after release, so a second call skips it.
     * vibrator.cancel runs every time the vibrator has been fetched.
     */
    public synchronized void stopRingtone() {
        if(ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if(vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Stores a call history record through ChatController and wraps its JSON in an
     * "asm/call-history" message. The caller must ensure conversation is non-null. An incoming
     * call that ended Canceled is stored unread, and every other outcome is stored read. The
     * sender is the first participant for incoming calls and the local userId for outgoing ones.
     */
    public void saveCallHistory() {
        AnanseCallHistory history = new AnanseCallHistory();
        history.setId(UUID.randomUUID().toString());
        history.setConversationId(conversation.getId());
        history.setParticipantIds(conversation.getParticipants());
        history.setStartDate(startDate);
        history.setEndDate(endDate);
        history.setRingDate(ringDate);
        history.setHistoryType(HistoryType.Call);
        history.setCallType(callDirection);
        history.setHistoryStatus(historyStatus);
        if(historyStatus == SendResult.Canceled && callDirection == CallType.Incoming) {
            history.setRead(false);
        } else {
            history.setRead(true);
        }

        ChatController controller = ChatController.getInstance(getApplicationContext());
        controller.saveCallHistory(history);

        String json = FileUtility.toJson(history);
        MessagePart part = messageRepository.createPartFromBytes("asm/call-history", json.getBytes());
        Message msg = messageRepository.newMessage(new MessagePart[]{part});
        msg.setMessageType(MessageType.CallAudio);
        if(callDirection == CallType.Incoming) {
            msg.setSender(controller.getParticipant((String) conversation.getParticipants().get(0)));
        } else {
            msg.setSender(controller.getParticipant(userId));
        }

        msg.setConversation(conversation);
        msg.setRead(false);

        controller.markAsRead(msg);
    }


    /**
     * Handles callback type 2, failure code 4, and connectivity loss. For example, a callee still
     * ringing (isCaller false, status Waiting) that gets a drop saves a Canceled history and
     * leaves the foreground, but queues no audio teardown because audio was never started.
     */
    public void onAudioStackDropped(int code) {

        Log.i("CallService", "audioStackOtherDropped");

        stopRingtone();
        // A drop on a call that is already stopped only rebroadcasts and resets. Audio is stopped
        // only if this side placed the call or the call had started. The stop is queued once the
        // drop is recorded, so case 2's stopCall finds the status Stoped and saves nothing more.
        boolean stopAudio = false;
        if (!CallStatus.Stoped.equals(callStatus)) {
            stopAudio = isCaller || CallStatus.Started.equals(callStatus);

            if (conversation != null && callStatus != CallStatus.Stoped) {
                if(CallStatus.Started.equals(callStatus)) {
                    historyStatus = SendResult.Success;
                } else {
                    historyStatus = SendResult.Canceled;
                }
                endDate = new Date();
                callStatus = CallStatus.Stoped;

                saveCallHistory();
            }


        }
        callStatus = CallStatus.Stoped;
        broadcastState();
        resetCallState();
        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        // Foreground status is dropped even when no teardown is queued.
        stopForeground(true);
        if (stopAudio)
            callHandler.handler.sendEmptyMessage(2); // stop audio
    }

    /**
     * Single worker thread at urgent-audio priority that runs the call state machine. The
     * AudioRecord and AudioTrack it holds are created in message 1 and released in message 2, and
     * their periodic callbacks are delivered to the same handler. It also listens for audio-focus
     * changes.
     */
    private class CallHandler extends HandlerThread implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Null until initHandler runs, and initHandler must run after start().
         */
        public Handler handler;

        public AudioTrack player;
        public AudioRecord recorder;

        /**
         * Allocated in message 1 as twice the minimum capture size in shorts. Each capture
         * callback reads at most 240 shorts into its start.
         */
        private short[] recordBuffer = null;
        /**
         * Allocated in message 1 as four times the minimum playback size in shorts. Each playback
         * callback fills its first pendingFrames entries, at most 960.
         */
        private short[] playBuffer;

        /**
         * Playback head tracking, in frames. The difference between the current and last head
         * positions is how much the track consumed since the previous callback. lastHeadPosition
         * is reset to 0 whenever a new track is created.
         */
        private int lastHeadPosition = 0;
        private int headPosition = 0;
        private int pendingFrames = 0;

        /**
         * Media-button intent aimed at RemoteControlReceiver. It is registered through a
         * PendingIntent with request code 878 whenever focus is granted or regained.
         */
        Intent mediaButtonIntent;

        public CallHandler(){
            super("CallHandlerThread", android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }

        /**
         * Builds the handler on this thread's looper. HandlerThread.getLooper waits until a
         * started thread has prepared its looper, which is why both creation sites call start()
         * first.
         */
        protected void initHandler() {

            mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, CallService.this, RemoteControlReceiver.class);

            //noinspection HandlerLeak
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    Bundle data = msg.getData();
                    String peerHostName;
                    int peerPort;
                    int isCallee;

                    switch (msg.what) {
                        case 0: { // start outgoing call
                            handler.removeMessages(0);
                            isCaller = true;
                            startDate = null;
                            ringDate = new Date();
                            callDirection = CallType.Outgoing;
                            callStatus = CallStatus.Waiting;
                            conversationId = data.getString("CONVERSATION_ID");
                            conversation = messageRepository.getConversation(conversationId);

                            // The call id is the hex form of 12 bytes from SecureRandom.
                            byte[] bytes = new byte[12];
                            SecureRandom random = new SecureRandom();
                            random.nextBytes(bytes);
                            callId = FileUtility.toHex(bytes);

                            // Broadcasting before initAudioStack lets listeners learn the new call
                            // id and Waiting status before the stack is set up.
                            broadcastState();

                            String user = data.getString("username");
                            String pass = data.getString("password");
                            String realm = data.getString("realm");
                            String domain = data.getString("server");
                            String port = data.getString("port");
                            Log.d("CallService", "Start and Ananse Call");
                            Log.d("CallService", "Extras : \nusername : " + user + "\npassword : ****" + "\nrealm : " + realm
                                    + "\nserver : " + domain + "\nport : " + port);
                            // Sets up the stack with credentials and server settings from the
                            // intent. It returns a relay address string or null. On null, the call
                            // stays Waiting with no dialing tone, no notification and
                            // audioStackActive still false.
                            String turnIp = AnanseLibrary.initAudioStack(zrtpPath, user, pass, realm, domain, port);
                            Log.i("CallService", "Turn ip: " + turnIp);
                            if(turnIp != null) {
                                outgoingPeer = new HostPort(turnIp);
                                // The incoming-call notification carries this side's relay address
                                // in host-and-port form.
                                sendIncomingNotification(outgoingPeer.formatAddress());
                                audioStackActive = true;

                                // proximity wake lock held for the duration of the call
                                if(wakeLock == null) {
                                    PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));
                                    if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                                        wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call");
                                        if (wakeLock != null) {
                                            // With reference counting off, the single release on
                                            // an end path frees the lock even after repeated
                                            // acquires.
                                            wakeLock.setReferenceCounted(false);
                                        }
                                    }
                                }

                                if(wakeLock != null && !wakeLock.isHeld())
                                    wakeLock.acquire();

                                // The dialing tone starts only once the stack is up and the callee
                                // has been notified.
                                startDialingTone();
                            }
                            break;
                        }

                        // Starts two-way audio. It is reached from the setpeer action directly,
                        // from message 5 with the accepted intent's extras, and from message 4
                        // with the stored incoming peer. The data must hold a non-null peerIp, a
                        // nonzero peerPort and an isCallee value. Because 99 is the getInt
                        // default, a result of 99 means the key was missing, and the case throws
                        // on the handler thread.
                        case 1: { // start audio
                            handler.removeMessages(1);
                            int result = 0;

                            // Request AudioFocus and set MODE_COMMUNICATION (voip).
                            Log.d("CallService", "Requesting Audio Focus");
                            // If focus is refused, only a toast is shown. Mode, peer and audio
                            // setup below still go ahead.
                            result = audioManager.requestAudioFocus(CallHandler.this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                                Log.d("CallService", "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
                                audioManager.registerMediaButtonEventReceiver(PendingIntent.getBroadcast(CallService.this,878, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                            } else {
                                Toast.makeText(CallService.this, "Failed to get AudioFocus!", Toast.LENGTH_LONG).show();
                            }
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                            peerHostName = data.getString("peerIp");
                            peerPort = data.getInt("peerPort", 0);
                            isCallee = data.getInt("isCallee", 99);
                            if (peerHostName == null || peerPort == 0 || isCallee == 99)
                                throw new RuntimeException("PeerPort cannot be 0!!!!");
                            else
                                AnanseLibrary.setPeer(peerHostName, peerPort, isCallee);

                            Log.d("CallService", "MIN_RECORD_BUFFER_SIZE : " + recordBufferSize);
                            Log.d("CallService", "ANANSE_DESIRED_BUFFER_SIZE: 960");
                            Log.d("CallService", "MIN_RECORD_BUFFER_SIZE_SHORT : " + recordBufferShorts);
                            Log.d("CallService", "MIN_PLAY_BUFFER_SIZE_SHORT : " + playBufferShorts);
                            Log.d("CallService", "USING Buffer Size AudioRecord callback interval: 960");



                            if (recorder != null) {
                                recorder.release();
                                recorder = null;
                            }
                            // Any recorder left from an earlier call is released first, so only
                            // one capture stream is open. The new one uses the voice-communication
                            // source at 48 kHz mono 16-bit with ten times the minimum buffer.
                            recorder = new AudioRecord(
                                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                    48000,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    recordBufferSize*10);



                            // The echo canceller and noise suppressor are attached to the
                            // recorder's session only when the device reports them as available.
                            // The returned effect objects are not kept.
                            if(AcousticEchoCanceler.isAvailable()){
                                Log.d("CallService", "ECHO CANCELLATION ACTIVATED");
                                AcousticEchoCanceler.create(recorder.getAudioSessionId());
                            }else{
                                Log.d("CallService", "ECHO CANCELLATION NOT ACTIVATED");
                            }

                            if(NoiseSuppressor.isAvailable()){
                                Log.d("CallService", "NOISE SUPRESSION ACTIVATED");
                                NoiseSuppressor.create(recorder.getAudioSessionId());
                            }else{
                                Log.d("CallService", "NOISE SUPRESSION NOT ACTIVATED");
                            }
                            // 240 frames at 48000 Hz is a 5 ms period. Each callback reads up to
                            // 240 mono samples and passes them to stackInput, and a read that
                            // returns 0 or a negative error code is skipped.
                            recorder.setPositionNotificationPeriod(240);


                            recordBuffer = new short[recordBufferShorts*2];
                            recorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener(){
                                public void onPeriodicNotification(AudioRecord recorder) {
                                    if(!callEnded) {
                                        int readShorts = recorder.read(recordBuffer, 0, 240);
                                        if (readShorts > 0)
                                            AnanseLibrary.stackInput(recordBuffer, readShorts);
                                    }
                                }
                                public void onMarkerReached(AudioRecord recorder) {}
                            }, handler);

                            // Routing goes to the earpiece before capture starts.
                            disableSpeakerphone(audioManager); // put audio to reciever
                            recorder.startRecording();

                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            lastHeadPosition = 0;
                            // Any previous track is released first. The new track plays in stream
                            // mode on the voice-call stream at 48 kHz mono with four times the
                            // minimum buffer.
                            player = new AudioTrack(
                                    AudioManager.STREAM_VOICE_CALL,
                                    48000,
                                    AudioFormat.CHANNEL_OUT_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    playBufferSize*4,
                                    AudioTrack.MODE_STREAM);



                            playBuffer = new short[playBufferShorts*4];
                            // Feeds the track with exactly what it consumed since the last
                            // callback, capped at 960 frames (20 ms). For example, last 4800 and
                            // head 6000 gives 1200, which is capped to 960, and the stored head
                            // becomes 5760, so the 240 frames not refilled count next time. Output
                            // is pulled from stackOutput into playBuffer and written.
                            // IllegalStateException from a released track is only logged.
                            player.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener(){
                                int written = 0;

                                public void onPeriodicNotification(AudioTrack track) {
                                    if(!callEnded) {
                                        try {
                                            headPosition = track.getPlaybackHeadPosition();
                                            pendingFrames = headPosition - lastHeadPosition;
                                            if (pendingFrames > 960) {
                                                pendingFrames = 960;
                                                headPosition = lastHeadPosition + pendingFrames;
                                            }
                                            if (pendingFrames > 0){
                                                AnanseLibrary.stackOutput(playBuffer, pendingFrames);
                                                written = track.write(playBuffer, 0, pendingFrames);
                                            }
                                            lastHeadPosition = headPosition;
                                        }catch (IllegalStateException e){
                                            Log.d("CallService", "AudioTrack.onperiodNotification invalid state");
                                        }
                                    }
                                }


                                public void onMarkerReached(AudioTrack track) {
                                    Log.d("CallService", "AudioTrack.onMarkerReached");
                                }
                            }, handler);

                            // A full buffer of silence is written before play(), so the track has
                            // data from the first moment and the callbacks only replace what the
                            // head consumes.
                            int write_result = player.write(new short[playBufferShorts*4], 0, playBufferShorts*4);
                            Log.d("CallService", "AudioTrack.write written : " + write_result);
                            Log.d("CallService", "AudioTrack.getPlaybackHeadPosition : " + player.getPlaybackHeadPosition());

                            player.play();
                            // The notification period is set after play(), also at 240 frames (5
                            // ms), and its result is logged.
                            int set_result = player.setPositionNotificationPeriod(240);
                            Log.d("CallService", "AudioTrack.getPositionNotificationPeriod : " + player.getPositionNotificationPeriod());
                            Log.d("CallService", "AudioTrack.setPositionNotificationPeriod (0==SUCCESS) : " + set_result);
                            Log.d("CallService", "AudioTrack.getPlayState : " + player.getPlayState());

                        }
                        break;

                        // Tears down audio for every end path: callend, a busy action without the
                        // stop flag, stopAudio after failures, and drops of started or caller-side
                        // calls. The track is paused, flushed and its notifications zeroed before
                        // release, so no callback writes to it afterwards. Then focus is
                        // abandoned, the stack is destroyed if active, the mode returns to normal,
                        // and stopCall finishes the bookkeeping.
                        case 2: { // stop audio
                            handler.removeMessages(2);
                            if (player != null) {
                                if(player.getState() != AudioTrack.STATE_UNINITIALIZED) {
                                    Log.d("CallService", "track not null destroying");
                                    player.pause();
                                    player.flush();
                                    player.setPositionNotificationPeriod(0);
                                }
                                player.release();
                                player = null;
                            }

                            if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                                Log.d("CallService", "recorder not null destroying");
                                recorder.stop();
                                recorder.setPositionNotificationPeriod(0);
                                recorder.release();
                                recorder = null;
                            }

                            Log.d("CallService", "Attempted End Ananse Call");
                            Log.d("CallService", "**** CALL IN PROGRESS Ending Ananse Call - Destroy AudioStack");


                            audioManager.abandonAudioFocus(CallHandler.this);

                            disableSpeakerphone(audioManager);

                            if (audioStackActive) {
                                AnanseLibrary.destroyAudioStack();
                                audioStackActive = false;
                            }
                            Log.d("CallService","AudioManager Mode PRE Set Mode Call : " + modeName(audioManager.getMode()));
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            Log.d("CallService","AudioManager Mode POST Set Mode Call + " + modeName(audioManager.getMode()));
                            // Messages sent with sendEmptyMessage carry an empty bundle, so
                            // getBoolean returns false and no stop notification is sent on those
                            // paths.
                            Boolean stopPressed = Boolean.valueOf(data.getBoolean("CALL_STOP_PRESSED"));
                            if(stopPressed)
                                sendStopNotification();
                            stopCall();
                        }
                        break;

                        // Callee-side setup: it records the call id, conversation and peer address
                        // from the income intent, starts ringing, then broadcasts the Waiting
                        // state.
                        case 3: { // incoming call
                            handler.removeMessages(3);
                            isCaller = false;
                            startDate = null;
                            ringDate = new Date();
                            callDirection = CallType.Incoming;
                            callStatus = CallStatus.Waiting;
                            callId = data.getString("CALL_ID");
                            conversationId = data.getString("CONVERSATION_ID");
                            conversation = messageRepository.getConversation(conversationId);
                            String ipv4_port = data.getString("CALL_PEER_INFO");
                            incomingPeer = new HostPort(ipv4_port);
                            startRingtone();
                            broadcastState();
                            break;
                        }

                        // The caller side learns the peer answered. stopRingtone also stops the
                        // dialing tone, and the accepted intent's extras are forwarded unchanged
                        // as the start-audio data, so they must carry peerIp, peerPort and
                        // isCallee.
                        case 5: { // call accepted by the peer
                            handler.removeMessages(5);
                            stopRingtone();

                            android.os.Message startMsg = obtainMessage();
                            startMsg.what = 1;
                            startMsg.setData(data);
                            sendMessage(startMsg);
                            break;
                        }

                        // Answers the call: broadcasts Negotiating, sets up the stack, and sends
                        // this side's relay address to the caller. Then it queues start-audio with
                        // the stored incoming peer and isCallee 1. That message runs only after
                        // this case returns, so audioStackActive and the wake lock are in place by
                        // then.
                        case 4: { // answer incoming call
                            handler.removeMessages(4);
                            stopRingtone();
                            callStatus = CallStatus.Negotiating;

                            broadcastState();
                            String user = data.getString("username");
                            String pass = data.getString("password");
                            String realm = data.getString("realm");
                            String domain = data.getString("server");
                            String port = data.getString("port");
                            Log.d("CallService", "Start and Ananse Call");
                            Log.d("CallService", "Extras : \nusername : " + user + "\npassword : ****" + "\nrealm : " + realm
                                    + "\nserver : " + domain + "\nport : " + port);
                            String turnIp = AnanseLibrary.initAudioStack(zrtpPath, user, pass, realm, domain, port);
                            Log.i("CallService", "Turn ip: " + turnIp);
                            if(turnIp != null) {
                                outgoingPeer = new HostPort(turnIp);
                                sendAcceptNotification(outgoingPeer.formatAddress());

                                android.os.Message netMsg = obtainMessage();
                                netMsg.what = 1;

                                Bundle bundle = new Bundle();
                                bundle.putString("peerIp", incomingPeer.getHost());
                                bundle.putInt("peerPort", Integer.valueOf(incomingPeer.getPort()));
                                bundle.putInt("isCallee", 1);
                                netMsg.setData(bundle);
                                sendMessage(netMsg);
                                audioStackActive = true;

                                // proximity wake lock held for the duration of the call
                                if(wakeLock == null) {
                                    PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));
                                    if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                                        wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call");
                                        if (wakeLock != null) {
                                            wakeLock.setReferenceCounted(false);
                                        }
                                    }
                                }
                                if(wakeLock != null && !wakeLock.isHeld())
                                    wakeLock.acquire();

                            }
                            break;
                        }


                        // Ends a ringing or dialing call. It stops the tones, restores normal mode
                        // and finishes through stopCall, but unlike message 2 it does not release
                        // the recorder, player or audio stack.
                        case 6: { // dismiss call
                            handler.removeMessages(6);
                            stopRingtone();
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            Boolean stopPressed = Boolean.valueOf(data.getBoolean("CALL_STOP_PRESSED"));
                            if(stopPressed)
                                sendStopNotification();
                            stopCall();
                            break;
                        }

                    }
                }
            };
        }


        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_LOSS");
                    audioManager.abandonAudioFocus(this);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_GAIN");
                    audioManager.registerMediaButtonEventReceiver(PendingIntent.getBroadcast(CallService.this,878, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT");
                    audioManager.registerMediaButtonEventReceiver(PendingIntent.getBroadcast(CallService.this,878, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                    audioManager.registerMediaButtonEventReceiver(PendingIntent.getBroadcast(CallService.this,878, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    audioManager.registerMediaButtonEventReceiver(PendingIntent.getBroadcast(CallService.this,878, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    audioManager.abandonAudioFocus(this);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d("CallService", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    audioManager.abandonAudioFocus(this);
                    break;
                default:
                    Log.d("CallService", "Unsupported AudioFocus Change!");
            }
        }

    }




    /*******************************************************************************
     * Service base implementation.
     ******************************************************************************/



    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients drive the service only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        // Set here so it is ready before any call message reaches initAudioStack.
        zrtpPath = getFilesDir() + "/anansezrtp.dat";
        Log.d("CallService", "ZRTP file path : " + zrtpPath);

        if (callHandler == null) {
            callHandler = new CallHandler();
            callHandler.start();
            callHandler.initHandler();
        }

        notification = new Notification();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.d("CallService","AudioManager Mode CALLSERVICE onCreate Mode Call : " + audioManager.getMode());
        messageRepository = SdkManager.getInstance(getApplicationContext());
        userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USER_ID", "");

        /*
         * Register receiver for audiostack.
         */
        audioStackReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if("im.ananse.action.audiostack.callback".equals(action)) {
                    // Missing extras default to 0, so an intent with none of them reads as a
                    // successful start with method 0 and cipher 0.
                    int type = intent.getIntExtra("CALL_AUDIOSTACK_TYPE", 0);
                    int code = intent.getIntExtra("CALL_AUDIOSTACK_CODE", 0);
                    int data = intent.getIntExtra("CALL_AUDIOSTACK_DATA", 0);

                    switch (type) {
                        case 0: {
                            if(code == 0)
                                onCallStarted(data & 0xff, (data >> 8) & 0xff);
                            break;
                        }
                        case 1: {
                            switch (code) {
                                case 0:
                                case 1:
                                    failCall(code);
                                    break;
                                case 2:
                                case 3:
                                    failNegotiation(code);
                                    break;
                                case 4:
                                    onAudioStackDropped(code);
                                    break;
                            }
                            break;
                        }
                        case 2: {
                            onAudioStackDropped(code);
                            break;
                        }
                    }
                }
            }
        };

        LocalBroadcastManager audiostackManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter astackFilter = new IntentFilter("im.ananse.action.audiostack.callback");
        audiostackManager.registerReceiver(audioStackReceiver, astackFilter);


        // The proximity lock is created up front when the device supports that level. It is
        // acquired only in messages 0 and 4.
        PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));
        if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call");
            if (wakeLock != null) {
                wakeLock.setReferenceCounted(false);
            }
        }



        /*
         * Register a network receiver
         */
        connectivityManager = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE));

        // Connectivity broadcasts are readdressed to this service and restarted into it, so they
        // are handled in onStartCommand's CONNECTIVITY_ACTION case alongside the call commands.
        networkReceiver = new BroadcastReceiver() {
            private String logTag = "CallService.cBr";
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(logTag, intent.toString());
                // forward the connectivity change to onStartCommand
                intent.setClass(CallService.this, CallService.class);
                CallService.this.startService(intent);
            }
        };

        broadcastManager  = LocalBroadcastManager.getInstance(this);
        // The network receiver is registered with the system context, not the local manager,
        // because connectivity changes are system broadcasts.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }


    @Override
    public void onDestroy() {
        Log.d("CallService", "***************************************************Stopping CallService***************************************************");
        callHandler.quitSafely();
        callHandler.handler.removeCallbacksAndMessages(null);
        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        unregisterReceiver(networkReceiver);
        broadcastManager.unregisterReceiver(audioStackReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        /*
         * check if we don't have a message handler yet?
        */
        if(callHandler == null) {
            callHandler = new CallHandler();
            callHandler.start();
            callHandler.initHandler();
        }


        audioMode = audioManager.getMode();
        Log.d("CallService", "AudioManager Mode CALLSERVICE onStartCommand Mode Call + " + modeName(audioManager.getMode()));


        // The service is started via the Intent.
        if (intent != null) {
            android.os.Message msg;

            switch (intent.getAction()) {


                // Places a call. The current network type is recorded as the baseline for later
                // connectivity checks, audio callbacks are re-enabled, and the service enters the
                // foreground before message 0 is queued.
                case "im.ananse.action.call":
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null ) //connected to the internet
                    {
                        networkType = activeNetwork.getType();
                    }

                    callEnded = false;
                    startForeground(878, notification);

                    msg = callHandler.handler.obtainMessage();
                    msg.what = 0;
                    msg.setData(intent.getExtras());
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    break;

                // Only earlier incoming-call messages are removed here, so queued messages with
                // other codes, such as a teardown, still run.
                case "im.ananse.action.income":
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null ) //connected to the internet
                    {
                        networkType = activeNetwork.getType();
                    }
                    callEnded = false;
                    startForeground(878, notification);

                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 3;
                    callHandler.handler.removeMessages(3);
                    callHandler.handler.sendMessage(msg);
                    break;

                // Answering re-enables the audio callbacks and replaces any pending commands with
                // message 4.
                case "im.ananse.action.answer":
                    callEnded = false;
                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 4;
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    break;

                // Foreground status is dropped as soon as the dismiss is queued, before the
                // handler runs it.
                case "im.ananse.action.dismiss":
                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 6;
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    stopForeground(true);
                    break;

                // Forwards the peer's acceptance with the intent's extras, which message 5 passes
                // on as start-audio data.
                case "im.ananse.action.accepted":
                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 5;
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    break;

                // Starts audio directly with the peer details in the intent's extras, recording
                // the network baseline and entering the foreground first.
                case "im.ananse.action.setpeer":
                    activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null ) //connected to the internet
                    {
                        networkType = activeNetwork.getType();
                    }
                    startForeground(878, notification);
                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 1;
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    break;

                // callEnded is set immediately so the audio callbacks stop using the stack before
                // teardown runs. The wake lock and foreground are released here rather than
                // waiting for the handler.
                case "im.ananse.action.callend":
                    callEnded = true;
                    msg = callHandler.handler.obtainMessage();
                    msg.setData(intent.getExtras());
                    msg.what = 2;
                    cancelPendingMessages();
                    callHandler.handler.sendMessage(msg);
                    if (wakeLock != null && wakeLock.isHeld())
                        wakeLock.release();
                    stopForeground(true);
                    break;

                // Treats the call as dropped when the network type changed or the connection is
                // not CONNECTED. For example, a call that began with networkType 1 and now reports
                // type 0 goes to onAudioStackDropped(4).
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if ( networkInfo != null) {
                        int newNetworkType = networkInfo.getType();
                        NetworkInfo.State state = networkInfo.getState();


                        Log.d("CallService", "Connectivity Broadcast Received");
                        Log.d("CallService", intent.toString());
                        Log.d("CallService", "Old network type : " + networkType + "\nNew nework type : " + newNetworkType);
                        dumpIntent(intent);


                        if (newNetworkType != networkType || state != NetworkInfo.State.CONNECTED) {

                            Log.d("CallService", "Switched networks or lost old connection");
                            onAudioStackDropped(4);
                        } else {
                            Log.d("CallService", "Network change has not affected connection");
                        }
                    }else
                        Log.e("CallService","NETWORKINFO NOT AVAILABLE");
                    break;

                // With the stop flag set, it sends a busy message and saves a missed-call record
                // for the ids in the intent, without touching the current call. Otherwise it marks
                // the outcome Busy, disables audio callbacks and queues teardown, whose stopCall
                // keeps Busy.
                case "im.ananse.action.busy": {
                    Bundle dataBundle = intent.getExtras();
                    Boolean stopPressed = dataBundle.getBoolean("CALL_STOP_PRESSED");
                    String conversationId = dataBundle.getString("CONVERSATION_ID");
                    String callId = dataBundle.getString("CALL_ID");
                    if(stopPressed) {
                        sendBusyNotification(conversationId, callId);
                        recordMissedCall(conversationId);
                    } else {
                        historyStatus = SendResult.Busy;
                        callEnded = true;
                        cancelPendingMessages();
                        callHandler.handler.sendEmptyMessage(2);
                    }
                    stopForeground(true);
                    break;
                }

                // Answers through the supplied ResultReceiver: code 1 with CALL_ID while a call is
                // tracked, otherwise code 0 with an empty bundle.
                case "im.ananse.action.exist": {
                    Bundle dataBundle = intent.getExtras();
                    ResultReceiver resultReceiver = dataBundle.getParcelable("RESULT_RECEIVER");
                    if(resultReceiver != null) {
                        Bundle bundle = new Bundle();
                        if (callId != null) {
                            bundle.putString("CALL_ID", callId);
                            resultReceiver.send(1, bundle);
                        } else {
                            resultReceiver.send(0, bundle);
                        }
                    }
                    break;
                }

                // Rebroadcasts the current state on request. Nothing is sent when no call id is
                // set.
                case "im.ananse.action.getstate":
                    broadcastState();
                    break;

            }
        }

        return START_STICKY;
    }
}
