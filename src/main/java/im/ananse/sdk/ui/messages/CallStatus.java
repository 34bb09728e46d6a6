/*
 * Call states with fixed int codes 0 to 7, read through value(); @Keep keeps the enum through code
 * shrinking.
 */
package im.ananse.sdk.ui.messages;

import android.support.annotation.Keep;

@Keep
public enum CallStatus {
    Waiting(0),
    Started(1),
    Stoped(2),
    NoAnswer(3),
    Decline(4),
    Error(5),
    Negotiating(6),
    NegotiationFail(7);

    private final int val;

    CallStatus(int v) {
        this.val = v;
    }

    public int value() {
        return val;
    }
}
