/*
 * Drives the call screen through the fragment lifecycle. onCreate fetches the ChatController and
 * warns when there is no network. onCreateView wires CallView and builds the state receiver, which
 * is registered from onStart to onStop. On each resume, while the microphone is allowed, it
 * applies the activity intent's extras and asks CallService for its state. Each state broadcast
 * then refreshes the conversation, contact, status, verification codes and timer, and it closes
 * the screen once the call has stopped or failed negotiation. CallView user actions come back
 * through the CallListener methods, which call CallActions or the SDK, or reroute audio.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

import im.ananse.sdk.audio.CallActions;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.CallView;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.listeners.CallListener;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.Conversation;

/**
 * Call screen that keeps CallView in step with call-state broadcasts and starts or resumes a call
 * from intent or saved extras. argsApplied makes arguments apply only once, until it is cleared
 * when the receiver is unregistered or the call ends.
 */
public class CallActivityFragment extends BaseFragment implements CallListener {

    CallView callView;
    TextView errorText;
    String conversationId;
    String callId;
    BroadcastReceiver stateReceiver;
    /**
     * Starts true. onActivityCreated sets it false when RECORD_AUDIO is missing, and only a
     * granted request 22 sets it back. While it is false, onResume skips the intent extras, the
     * network watch and the state query.
     */
    Boolean micPermitted = true;
    /**
     * Stays null until onCreateView sets it to false. applyArguments unboxes it, so that method
     * must not run before the view is created.
     */
    Boolean argsApplied;
    AlertDialog noNetworkDialog;
    ChatController sdkService;
    Conversation conversation;
    User contact;
    /**
     * Kept across calls to applyArguments. A bundle without ACTION leaves the earlier value in
     * place.
     */
    String action = "";
    /**
     * True between onPause or onStop and the next onResume or onStart. While it is true, state
     * broadcasts do not restart the timer.
     */
    Boolean paused = false;

    /**
     * Holds only the two ids plus ACTION "None", which matches no case in applyArguments' switch.
     * onSaveInstanceState uses it, and so does the message menu item when it opens
     * MessageActivity.
     */
    private Bundle buildStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("CALL_ID", callId);
        bundle.putString("CONVERSATION_ID", conversationId);
        bundle.putString("ACTION", "None");
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set to true while this screen is resumed; onPause sets it back to false.
        paused = false;
        ((App) getActivity().getApplication()).setCallNotificationsSuppressed(true);

        if (micPermitted) {

            Intent intent = getActivity().getIntent();

            if (intent != null) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // This is a no-op while argsApplied is still true. A pause followed by a
                    // resume without an onStop therefore never repeats a START_CALL.
                    applyArguments(bundle);
                }

                // Paired with unregisterNetworkChanged in onPause.
                registerNetworkChanged(errorText);

                // Runs on every resume with the permission, whether or not the intent had extras.
                Intent intentResume = new Intent(getContext(), CallService.class);
                intentResume.setAction("im.ananse.action.getstate");
                getActivity().startService(intentResume);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // The timer is stopped here, and paused blocks a restart until the screen comes back.
        callView.stopTimer();
        unregisterNetworkChanged();

        ((App) getActivity().getApplication()).setCallNotificationsSuppressed(false);

        // The state query is sent again on the way out, after the suppression flag has been
        // lifted.
        Intent intentPause = new Intent(getContext(), CallService.class);
        intentPause.setAction("im.ananse.action.getstate");
        getActivity().startService(intentPause);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            noNetworkDialog.dismiss();
        }
        callView.unregisterDeviceCallback();
        stateReceiver = null;

    }

    AudioManager getAudioManager() {
        return (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_call, container, false);


        errorText =  (TextView) v.findViewById(R.id.error_text);

        callView = (CallView) v.findViewById(R.id.call_view);
        callView.setup(App.getMessageStore(), App.getUserProvider(), App.getPicasso());
        callView.setListener(this);
        // Each new view starts with arguments unapplied, so onViewStateRestored and the next
        // onResume can apply theirs.
        argsApplied = false;

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while getActivity() returns null are dropped.
                if (getActivity() != null) {


                    Boolean isCaller = intent.getBooleanExtra("IS_CALLER", false);

                    // The int extra is used as an index into values(), and it defaults to
                    // Incoming.value() when absent. An index outside the array throws. CALL_STATUS
                    // below is read the same way.
                    CallType callType = CallType.values()[intent.getIntExtra("CALL_TYPE", CallType.Incoming.value())];

                    CallStatus status = CallStatus.values()[intent.getIntExtra("CALL_STATUS", CallStatus.Waiting.value())];

                    // May be null, which is why it is checked before being passed to CallView.
                    String[] verifiedCodes = intent.getStringArrayExtra("CALL_VERIFIED_CODES");
                    // The call's id, so that arguments applied again never start a second call.
                    callId = intent.getStringExtra("CALL_ID");
                    conversationId = intent.getStringExtra("CONVERSATION_ID");
                    // Conversation and contact are reloaded from the SDK on every broadcast. The
                    // contact is always the first participant, so the list must not be empty.
                    // onCallVerified relies on the conversation set here.
                    conversation = sdkService.getConversation(conversationId);
                    contact = sdkService.getParticipant(conversation.getParticipants().get(0));

                    ((CallActivity) getActivity()).setTitle(contact.getName());

                    callView.setParticipant(contact, isCaller, conversation.isVerified());


                    if (verifiedCodes != null) {
                        callView.setVerificationCodes(verifiedCodes);
                    }

                    callView.setCallStatus(status);

                    // CALL_START_DATE is optional. When it is present and the screen is not
                    // paused, the timer restarts from that value, so a returning screen shows the
                    // true elapsed time.
                    if (intent.hasExtra("CALL_START_DATE")) {
                        //Recalculate timer
                        if (!paused){
                            callView.startTimer(intent.getLongExtra("CALL_START_DATE", 0));
                        }
                    }

                    if (status == CallStatus.Stoped || status == CallStatus.NegotiationFail) {
                        // call ended, so let the arguments be applied again and cancel the call notification
                        argsApplied = false;
                        NotificationHelper.cancelNotification(getContext(), 2);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }
        };

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 22 is the code used in onActivityCreated. Only the first result, RECORD_AUDIO, is
            // checked. A grant only flips micPermitted, and the resume work runs on the next
            // onResume. A denial or cancelled request ends the call through CallView.
            case 22: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    micPermitted = true;
                } else {
                    callView.endCall();
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The dialog cannot be cancelled, and its OK button backs out of the screen. onDestroy
        // dismisses the dialog if it is still showing.
        if (!NotificationHelper.isNetworkAvailable(getContext())) {
            noNetworkDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error_no_internet)
                    .setMessage(R.string.error_no_internet_desc)
                    .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().onBackPressed();

                        }
                    })
                    .setCancelable(false)
                    .show();
            // Finds the framework's alert title view by resource name so its text colour can be
            // set.
            int alertTitle = noNetworkDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView textView = (TextView) noNetworkDialog.findViewById(alertTitle);
            textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));

        }

        // Must be set before any state broadcast or applyArguments call, since both read
        // sdkService.
        sdkService = ChatController.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case R.id.action_message:
                // The state bundle added after CONVERSATION_ID carries the same id together with
                // ACTION "None". The item then falls through to the superclass return value.
                intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("CONVERSATION_ID", conversationId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(buildStateBundle());
                startActivity(intent);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter("im.ananse.action.statechanged");
        // Pairs with the unregisterReceiver call further down, which also clears argsApplied.
        // State broadcasts only arrive between the two.
        broadcastManager.registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * Runs once per argsApplied cycle. With a known callId it only copies CONVERSATION_ID, joining
     * the existing call. Otherwise only ACTION START_CALL does anything: for example, {ACTION:
     * START_CALL, CONVERSATION_ID: c1} with callId null calls startCall for c1. Once a broadcast
     * has supplied CALL_ID, a later pass takes the first branch instead.
     */
    public void applyArguments(Bundle args) {
        if (!argsApplied) {
            argsApplied = true;
            if (args.containsKey("ACTION")) action = args.getString("ACTION");
            if (args.containsKey("CALL_ID")) callId = args.getString("CALL_ID");

            if (callId != null) {
                // Becomes null if the bundle has no CONVERSATION_ID.
                conversationId = args.getString("CONVERSATION_ID");
            } else {
                switch (action) {

                    case "im.ananse.app.START_CALL":
                        // Without CONVERSATION_ID, the call starts for whatever conversationId was
                        // held before.
                        if (args.containsKey("CONVERSATION_ID")) {
                            conversationId = args.getString("CONVERSATION_ID");
                            conversation = sdkService.getConversation(conversationId);
                        }

                        CallActions.startCall(getContext(), conversationId);

                        break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        callView.stopTimer();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
        // After a stop, the next onResume reapplies the intent extras. Because callId is normally
        // known by then, no second call starts.
        argsApplied = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below Android M the permission is granted at install, so micPermitted stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                micPermitted = false;
                String[] permissionRequests = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                ActivityCompat.requestPermissions(getActivity(),
                        permissionRequests,
                        22);

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewStateRestored(Bundle). ACTION "None" keeps a restore from starting a second call.
        outState.putBundle("MESSAGE_BUNDLE", buildStateBundle());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle messageBundle = savedInstanceState.getBundle("MESSAGE_BUNDLE");
            if (messageBundle != null) {
                // Runs after onCreateView has reset argsApplied, so the saved ids are applied.
                applyArguments(messageBundle);
            }
        }
    }

    @Override
    public void onCallAnswer() {
        CallActions.answerCall(getContext());
    }

    @Override
    public void onCallEnd() {
        // Stops the call and releases the view, then finishes the screen if getActivity() is non-null.
        CallActions.stopCall(getContext(), true);
        callView.release();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The conversation is always marked verified. The participant is marked as well only when it
     * is the sole one. Relies on conversation having been set by a broadcast or a START_CALL.
     */
    @Override
    public void onCallVerified() {
        sdkService.setConversationVerified(conversationId, true);
        if (conversation.getParticipants().size() == 1) {
            sdkService.setParticipantVerified(conversation.getParticipants().get(0), true);
        }
    }

    @Override
    public void onChangeAudioOutput(int output) {
        // 1 is loudspeaker, 2 earpiece, 3 Bluetooth SCO, 4 microphone mute and 5 unmute; other
        // values are ignored. Earpiece and loudspeaker stop SCO first so audio leaves the headset.
        switch (output) {
            case 3:
                Log.d("CallFragment", "CALL_AUDIO_OUTPUT_BLUETOOTH");
                getAudioManager().setBluetoothScoOn(true);
                getAudioManager().startBluetoothSco();
                break;
            case 2:
                // earpiece
                getAudioManager().stopBluetoothSco();
                getAudioManager().setBluetoothScoOn(false);
                getAudioManager().setSpeakerphoneOn(false);
                break;
            case 1:
                // loudspeaker
                getAudioManager().stopBluetoothSco();
                getAudioManager().setBluetoothScoOn(false);
                getAudioManager().setSpeakerphoneOn(true);
                break;
            case 4:
                Log.d("CallFragment", "CALL_AUDIO_MUTE_ON");
                getAudioManager().setMicrophoneMute(true);
                break;
            case 5:
                Log.d("CallFragment", "CALL_AUDIO_MUTE_OFF");
                getAudioManager().setMicrophoneMute(false);
                break;
        }
    }

}
