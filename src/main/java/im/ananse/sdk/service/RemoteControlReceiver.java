/*
 * Handles media-button broadcasts. The volume up and down keys change the voice call stream by one
 * step, showing the system volume UI with a sound and vibration. The stop and play keys are only
 * logged, and key codes not listed are ignored.
 */
package im.ananse.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("ControlReceiver", "action=" + intent.getAction());
        String intentAction = intent.getAction();
        // Fetched before the action is checked, so it is looked up even for broadcasts that never
        // use it.
        AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            Log.i("RemoteControlReceiver", "keycode=" + keyEvent.getKeyCode());
            // Key codes not listed here fall through the switch with no effect.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.d("RemoteControlReceiver", "MEDIA_STOP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.d("RemoteControlReceiver", "MEDIA_PLAY");
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    Log.d("RemoteControlReceiver", "MEDIA_VOLUME_DOWN");
                    // Adjusts STREAM_VOICE_CALL rather than the default stream, so the change
                    // applies to call volume. The flags show the slider, play a tone and vibrate.
                    amanager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.d("RemoteControlReceiver", "MEDIA_VOLUME_UP");
                    amanager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
                    break;
            }

        }
        else if ("android.media.VOLUME_CHANGED_ACTION".equals(intentAction)) {
        }

    }

}
