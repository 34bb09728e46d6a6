/*
 * Call lifecycle callbacks; @Keep keeps them through code shrinking.
 */
package im.ananse.sdk.ui.listeners;

import android.support.annotation.Keep;

@Keep
public interface CallListener {

    void onCallEnd();

    void onCallVerified();

    void onChangeAudioOutput(int option);

    void onCallAnswer();
}
