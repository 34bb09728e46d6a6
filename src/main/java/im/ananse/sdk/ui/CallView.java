/*
 * Renders a call screen whose buttons, status text and verification icons follow a CallStatus, and
 * forwards user actions to a CallListener. setup must run first: it inflates the layout, binds the
 * views, wires the button handlers, builds the audio output list and, from API 23, registers an
 * AudioDeviceCallback that rebuilds that list when devices change. Status changes, verification
 * codes and the elapsed clock are each applied by a Runnable posted to a Handler on the
 * constructing thread's looper. The output list starts with speakerphone and handset entries and
 * gains Bluetooth headsets asynchronously; the volume button opens a picker only once such an
 * entry exists.
 */
package im.ananse.sdk.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.adapters.OutputSourceAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.listeners.CallListener;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.util.EmojiAssets;
import im.ananse.sdk.ui.util.TextLayout;
import im.ananse.sdk.ui.util.TextStyle;
import im.ananse.sdk.ui.util.images.avatars.AvatarTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CallView extends RelativeLayout {

    /**
     * Static, so one count is shared by every CallView instance; startTimer sets it from the wall
     * clock and each timer tick adds 1000 ms.
     */
    private static long elapsedMillis = 0L;
    ImageView avatarView;
    /**
     * Boxed; updateCallControls unboxes it in the Waiting case, so setParticipant must have set it
     * to a non-null value by then.
     */
    Boolean incoming;
    TextView securityDesc;
    TextView securityDesc2;
    TextView statusText;
    ImageView securityImage1;
    ImageView securityImage2;
    TextView verifyDesc;
    Button verifyButton;
    ImageView verifiedImage;
    TextView verifiedText;
    ImageButton volumeButton;
    ImageButton endButton;
    ImageButton answerButton;
    ImageButton micButton;
    /**
     * Boxed; setup sets it false, setParticipant and the verify button can change it, and
     * updateCallControls unboxes it on every call.
     */
    Boolean verified;
    /**
     * Set by setVerificationCodes; loadVerificationIcons acts only when it holds exactly two
     * decimal indexes into EmojiAssets.emojiFiles.
     */
    String[] iconCodes;
    private CallListener listener;
    private Picasso picasso;
    private TextLayout style;
    private AudioManager audioManager;
    /**
     * Decides which controls updateCallControls shows; setup starts it at Waiting.
     */
    CallStatus callStatus;
    AudioDeviceCallback deviceCallback;
    private BluetoothProfile.ServiceListener profileListener;
    /**
     * Rebuilt by getOutputSources: entry type 1 is speakerphone, 2 is handset and 3 is a connected
     * Bluetooth headset.
     */
    List<OutputSourceAdapter.OutputSource> outputSources;

    /**
     * Bound to the looper of the thread that constructs the view, so ticks run there; the status
     * and icon handlers below are bound the same way.
     */
    private Handler timerHandler = new Handler(Looper.myLooper());

    /**
     * Shows the count, then adds a fixed 1000 ms per tick instead of rereading the clock. It
     * re-posts itself, so it keeps running until stopTimer removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            updateElapsed();
            elapsedMillis += 1000;
            timerHandler.postDelayed(this, 1000);
        }
    };

    private Handler statusHandler = new Handler(Looper.myLooper());

    /**
     * Posted by setCallStatus; it reads callStatus only when it runs, so several quick status
     * changes may be drawn as just the last one.
     */
    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            updateCallControls();
        }
    };

    private Handler iconHandler = new Handler(Looper.myLooper());

    /**
     * Posted by setVerificationCodes; it reads iconCodes when it runs, so a second call before
     * then replaces the codes it shows.
     */
    private Runnable iconRunnable = new Runnable() {
        @Override
        public void run() {
            loadVerificationIcons();
        }
    };

    /**
     * Skips initAttributes, so style is built only by the other two constructors.
     */
    public CallView(Context context) {
        super(context);
    }

    public CallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Each color comes from the resolved styled attributes, or from the named color resource when
     * none is resolved; button colors go into a TextLayout and avatar colors into a nested
     * TextStyle.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TextLayout.Builder builder = new TextLayout.Builder();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CallView,
                R.style.CallView, defStyle);

        builder.withTextColor(typedArray.getColor(R.styleable.CallView_textColor,
                context.getResources().getColor(R.color.atlas_color_primary_text)));

        builder.withEndButtonBackgroundColor(typedArray.getColor(R.styleable.CallView_endButtonBackgroundColor,
                context.getResources().getColor(R.color.atlas_button_red)));

        builder.withAnswerButtonBackgroundColor(typedArray.getColor(R.styleable.CallView_answerButtonBackgroundColor,
                context.getResources().getColor(R.color.atlas_button_green)));

        builder.withEnabledButtonBackgroundColor(typedArray.getColor(R.styleable.CallView_enabledButtonBackgroundColor,
                context.getResources().getColor(R.color.atlas_color_primary_gray)));

        builder.withDisabledButtonBackgroundColor(typedArray.getColor(R.styleable.CallView_disabledButtonBackgroundColor,
                context.getResources().getColor(R.color.atlas_color_primary_black)));

        TextStyle.Builder styleBuilder = new TextStyle.Builder();

        styleBuilder.withTextColor(typedArray.getColor(R.styleable.CallView_avatarTextColor,
                context.getResources().getColor(R.color.atlas_avatar_text)));

        styleBuilder.withBackgroundColor(typedArray.getColor(R.styleable.CallView_avatarBackgroundColor,
                context.getResources().getColor(R.color.atlas_avatar_background)));

        styleBuilder.withBorderColor(typedArray.getColor(R.styleable.CallView_avatarBorderColor,
                context.getResources().getColor(R.color.atlas_avatar_border)));

        builder.withTextStyle(styleBuilder.build());
        // Recycled only after the last getColor, since a recycled TypedArray must not be read.
        typedArray.recycle();

        style = builder.build();
    }

    /**
     * Shows the given sources in a bottom-sheet list; picking one dismisses the sheet, sends
     * output code 1, 2 or 3 to the listener for entry type 1, 2 or 3 and sets the matching volume
     * icon, while any other type only dismisses.
     */
    private void showOutputSheet(final LayoutInflater liInflater, List<OutputSourceAdapter.OutputSource> outputSources) {
        // setup sheet
        View sheetView = liInflater.inflate(R.layout.bottom_sheet_audio_output, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(sheetView);

        // bind views
        RecyclerView outputList = (RecyclerView) sheetView.findViewById(R.id.output_sources);
        LinearLayoutManager outputLlm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        outputList.setLayoutManager(outputLlm);

        // bind adapter
        final OutputSourceAdapter adapter = new OutputSourceAdapter(new OutputSourceAdapter.OnSourceSelectedListener() {
            @Override
            public void onSourceSelected(int position, int type, String name) {
                dialog.dismiss();
                if (type == 1) {
                    CallView.this.listener.onChangeAudioOutput(1);
                    volumeButton.setImageResource(R.drawable.speaker_phone);
                } else if (type == 2) {
                    CallView.this.listener.onChangeAudioOutput(2);
                    volumeButton.setImageResource(R.drawable.speaker_handset);
                } else if (type == 3) {
                    CallView.this.listener.onChangeAudioOutput(3);
                    volumeButton.setImageResource(R.drawable.speaker_bluetooth_active);
                    Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                    for (BluetoothDevice bondedDevice : bondedDevices) {
                        if (name.equals(bondedDevice.getName())) {
                        }
                    }
                }
            }
        });
        outputList.setAdapter(adapter);
        adapter.setItems(outputSources);

        // show dialog
        dialog.show();
    }

    /**
     * Replaces outputSources with a new list of the two built-in entries, then, if a Bluetooth
     * adapter exists and is on, requests the headset profile proxy; headsets are appended later in
     * onServiceConnected, so right after this returns the list may still hold only two entries.
     */
    private void getOutputSources() {
        outputSources = new ArrayList<>();

        // native sources
        outputSources.add(new OutputSourceAdapter.OutputSource(
                1,
                getResources().getString(R.string.call_speaker_phone)));

        outputSources.add(new OutputSourceAdapter.OutputSource(
                2,
                getResources().getString(R.string.call_phone_speaker)));

        // request bluetooth devices
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null && adapter.isEnabled()){

            // Appends each connected headset as a type 3 entry unless an entry with that name is
            // already present, adding to whatever list outputSources refers to when the callback
            // runs, then closes the proxy once read.
            profileListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        BluetoothHeadset headset = (BluetoothHeadset) proxy;
                        List<BluetoothDevice> devices = headset.getConnectedDevices();
                        for (BluetoothDevice device : devices) {
                            Log.i("CallView", device.getName());
                            boolean exists = false;
                            for (OutputSourceAdapter.OutputSource source : outputSources) {
                                if (source.getName().equals(device.getName())) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outputSources.add(new OutputSourceAdapter.OutputSource(
                                        3,
                                        device.getName()));
                            }
                        }
                    }

                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // nothing
                }
            };

            adapter.getProfileProxy(getContext(), profileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Shows minutes and seconds of the elapsed count. Example: 65,000 ms shows "01:05", and an
     * hour and a minute shows "61:00".
     */
    private void updateElapsed() {
        statusText.setText(String.format(Locale.US, "%02d:%02d", elapsedMillis / 60000, elapsedMillis / 1000 % 60));
    }

    /**
     * Picks the icon from current AudioManager routing: Bluetooth SCO wins over speakerphone, and
     * the handset icon is the fallback.
     */
    private void updateAudioOutputIcon() {
        if (audioManager.isBluetoothScoOn()) {
            // bluetooth active
            volumeButton.setImageResource(R.drawable.speaker_bluetooth_active);
        } else if (audioManager.isSpeakerphoneOn()) {
            // speaker phone active
            volumeButton.setImageResource(R.drawable.speaker_phone);
        } else {
            // phone speaker active
            volumeButton.setImageResource(R.drawable.speaker_handset);
        }
    }

    /**
     * Must run before the other public methods, since it inflates atlas_call_view into this view
     * and assigns every view field; returns this for chaining.
     */
    public CallView setup(ChatClient chatClient, UserStore userStore, Picasso picasso) {
        final LayoutInflater liInflater = LayoutInflater.from(getContext());
        View view = liInflater.inflate(R.layout.atlas_call_view, this, true);

        this.picasso = picasso;

        // acquire audio manager
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // updateCallControls is not called here, so the controls keep their layout defaults until
        // a status is applied.
        verified = false;
        callStatus = CallStatus.Waiting;

        avatarView = (ImageView) view.findViewById(R.id.call_avatar);
        verifyButton = (Button) view.findViewById(R.id.call_verify_button);
        volumeButton = (ImageButton) view.findViewById(R.id.call_volume_button);
        endButton = (ImageButton) view.findViewById(R.id.call_end_button);
        answerButton = (ImageButton) view.findViewById(R.id.call_answer_button);
        micButton = (ImageButton) view.findViewById(R.id.call_mic_off_button);
        securityDesc = (TextView) view.findViewById(R.id.call_security_desc);
        securityDesc2 = (TextView) view.findViewById(R.id.call_security_desc_2);
        statusText = (TextView) view.findViewById(R.id.call_status_text);
        securityImage1 = (ImageView) view.findViewById(R.id.call_security_image_1);
        securityImage2 = (ImageView) view.findViewById(R.id.call_security_image_2);
        verifyDesc = (TextView) view.findViewById(R.id.call_verify_button_desc);
        verifiedImage = (ImageView) view.findViewById(R.id.call_verified_image);
        verifiedText = (TextView) view.findViewById(R.id.call_verified_text);

        // Notifies any listener, marks the call verified locally, then redraws at once on the
        // click thread.
        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCallVerified();
                }
                verified = true;
                updateCallControls();
            }
        });

        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });

        endButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });

        // With a Bluetooth entry present (more than the two built-in entries) it opens the picker;
        // otherwise it flips speakerphone and reports code 2 when turning it off or 1 when turning
        // it on. The list is rebuilt afterwards so the next click sees current headsets. Requires
        // a listener to be set.
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outputSources.size() > 2) {
                    // more than 2 output sources
                    showOutputSheet(liInflater, outputSources);
                } else {
                    // toggle speaker
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        listener.onChangeAudioOutput(2);
                        volumeButton.setImageResource(R.drawable.speaker_handset);
                        Log.d("CallView", "CALL_AUDIO_OUTPUT_SPEAKER_PHONE");
                    } else {
                        audioManager.setSpeakerphoneOn(true);
                        listener.onChangeAudioOutput(1);
                        volumeButton.setImageResource(R.drawable.speaker_phone);
                        Log.d("CallView", "CALL_AUDIO_OUTPUT_PHONE_SPEAKER");
                    }
                }
                getOutputSources();
            }
        });

        // Chooses by the current AudioManager mute state: muted reports code 5 with the plain
        // icon, otherwise code 4 with the active icon; this handler does not change the mute state
        // itself. Requires a listener to be set.
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager.isMicrophoneMute()) {
                    listener.onChangeAudioOutput(5);
                    micButton.setImageResource(R.drawable.micoff);
                } else {
                    listener.onChangeAudioOutput(4);
                    micButton.setImageResource(R.drawable.micoff_active);
                }
            }
        });

        getOutputSources();

        // AudioDeviceCallback exists only from API 23; with a null Handler its events arrive on
        // the main looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // register audio device callback
            deviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    // A device was added (for example Bluetooth headset got connected)
                    super.onAudioDevicesAdded(addedDevices);
                    getOutputSources();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    // A device was removed (for example Bluetooth headset got disconnected)
                    super.onAudioDevicesRemoved(removedDevices);
                    // Rereads routing before rebuilding the list, so the icon stops showing
                    // Bluetooth once SCO is off.
                    updateAudioOutputIcon();
                    getOutputSources();
                }
            };

            audioManager.registerAudioDeviceCallback(deviceCallback, null);
        }

        return this;
    }

    /**
     * Removes the callback registered in setup; below API 23, or when none was registered, it does
     * nothing.
     */
    public void unregisterDeviceCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // if callback has been registered
            if (deviceCallback != null) {
                audioManager.unregisterAudioDeviceCallback(deviceCallback);
            }
        }
    }

    /**
     * Acts only while callStatus is Started. startTime is wall-clock milliseconds: a start 90,000
     * ms ago sets the count to 90,000, and the immediate first tick shows 01:30. Removing pending
     * ticks first keeps a repeated call from running two tick loops.
     */
    public void startTimer(long startTime) {
        if (CallStatus.Started.equals(callStatus)) {
            timerHandler.removeCallbacks(timerRunnable);
            elapsedMillis = new Date().getTime() - startTime;
            timerHandler.post(timerRunnable);
        }
    }

    /**
     * Loads the avatar through the Picasso given to setup, so setup must run first; incoming and
     * verified are only stored and take effect on the next updateCallControls.
     */
    public void setParticipant(User user, Boolean incoming, Boolean verified) {
        picasso.load(user.getAvatarUrl()).tag(new AvatarTag("call_avatar")).into(avatarView);
        this.incoming = incoming;
        this.verified = verified;
    }

    /**
     * Icons are loaded later on the icon handler's looper, not within this call.
     */
    public void setVerificationCodes(String[] icons) {
        iconCodes = icons;
        // post icon data
        iconHandler.post(iconRunnable);
    }

    /**
     * Waiting hides the security views and, when incoming, shows volume, mic and end with ringing
     * text, otherwise end and answer with calling text; Negotiating shows the in-call buttons;
     * NegotiationFail changes only the text; Started shows the in-call buttons plus either the
     * verified views or the icons and verify button. The last block then forces the verified
     * layout in every state whenever verified is true.
     */
    public void updateCallControls() {
        switch (callStatus) {
            case Waiting:
                securityDesc.setVisibility(VISIBLE);
                securityImage1.setVisibility(GONE);
                securityImage2.setVisibility(GONE);
                verifyDesc.setVisibility(GONE);
                verifyButton.setVisibility(GONE);

                if (incoming) {
                    // show volume, end and mic buttons
                    volumeButton.setVisibility(VISIBLE);
                    micButton.setVisibility(VISIBLE);
                    endButton.setVisibility(VISIBLE);
                    answerButton.setVisibility(GONE);
                    statusText.setText(R.string.call_ringing);

                } else {
                    // show end and answer buttons
                    volumeButton.setVisibility(GONE);
                    micButton.setVisibility(GONE);
                    endButton.setVisibility(VISIBLE);
                    answerButton.setVisibility(VISIBLE);
                    statusText.setText(R.string.call_calling);
                }

                break;
            case Negotiating:
                statusText.setText(R.string.call_connecting);
                volumeButton.setVisibility(VISIBLE);
                micButton.setVisibility(VISIBLE);
                endButton.setVisibility(VISIBLE);
                answerButton.setVisibility(GONE);
                break;
            case NegotiationFail:
                statusText.setText(R.string.call_connecting_fail);
                break;
            case Started:
                // hide description
                securityDesc.setVisibility(GONE);

                volumeButton.setVisibility(VISIBLE);
                micButton.setVisibility(VISIBLE);
                endButton.setVisibility(VISIBLE);
                answerButton.setVisibility(GONE);

                if (verified) {
                    securityImage1.setVisibility(GONE);
                    securityImage2.setVisibility(GONE);
                    verifyDesc.setVisibility(GONE);
                    verifyButton.setVisibility(GONE);
                    verifiedImage.setVisibility(VISIBLE);
                    verifiedText.setVisibility(VISIBLE);
                } else {
                    securityImage1.setVisibility(VISIBLE);
                    securityImage2.setVisibility(VISIBLE);
                    verifyDesc.setVisibility(VISIBLE);
                    verifyButton.setVisibility(VISIBLE);
                }
                break;
        }

        if (verified) {
            securityDesc.setVisibility(GONE);
            securityImage1.setVisibility(GONE);
            securityImage2.setVisibility(GONE);
            verifyDesc.setVisibility(GONE);
            verifyButton.setVisibility(GONE);
            verifiedImage.setVisibility(VISIBLE);
            verifiedText.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing without a listener. Status moves to Negotiating and controls redraw before
     * onCallAnswer runs, so the answer button is already hidden when the listener is called.
     */
    public void answerCall() {
        if (listener != null) {
            callStatus = CallStatus.Negotiating;
            updateCallControls();
            listener.onCallAnswer();
        }
    }

    /**
     * Only notifies the listener; callStatus, the timer and the controls stay unchanged.
     */
    public void endCall() {
        if (listener != null) {
            listener.onCallEnd();
        }
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Stops only the timer; the device callback is removed separately by unregisterDeviceCallback.
     */
    public void release() {
        stopTimer();
    }

    /**
     * setVerificationCodes must have set iconCodes first. Each code is parsed as a decimal index:
     * code "7" picks emojiFiles[7], gains the prefix icon_ and loses .png, and that name is looked
     * up as a drawable in this package, where an unknown name yields id 0. A non-numeric code or
     * an index outside the array throws.
     */
    public void loadVerificationIcons() {
        if (iconCodes.length == 2) {
            // map icon index to string file name
            String file1 = "icon_" + EmojiAssets.emojiFiles[Integer.parseInt(iconCodes[0])];
            String file2 = "icon_" + EmojiAssets.emojiFiles[Integer.parseInt(iconCodes[1])];

            String name1 = file1.replace(".png", "");
            String name2 = file2.replace(".png", "");

            // load icon resources
            securityImage1.setImageResource(getResources().getIdentifier(name1, "drawable", getContext().getPackageName()));
            securityImage2.setImageResource(getResources().getIdentifier(name2, "drawable", getContext().getPackageName()));

            // set description and enlarge the corresponding icon
            if (incoming) {
                verifyDesc.setText(R.string.call_verify_desc_left);

                ViewGroup.LayoutParams params = securityImage1.getLayoutParams();
                // Changes the height and width to the specified *pixels*
                params.height = params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                securityImage1.setLayoutParams(params);
                securityImage1.requestLayout();
            } else {
                verifyDesc.setText(R.string.call_verify_desc_right);

                ViewGroup.LayoutParams params = securityImage2.getLayoutParams();
                // 64 dp converted by screen density; at density 2.0 both width and height become
                // 128 px.
                params.height = params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                securityImage2.setLayoutParams(params);
                securityImage2.requestLayout();
            }
        }
    }

    public void setCallStatus(CallStatus status) {
        // call status
        callStatus = status;

        // update call controls on the handler's thread
        statusHandler.post(statusRunnable);
    }

    /**
     * Used by all the button handlers; the volume and mic handlers require it to be set before
     * they are clicked.
     */
    public void setListener(CallListener listener) {
        this.listener = listener;
    }
}
