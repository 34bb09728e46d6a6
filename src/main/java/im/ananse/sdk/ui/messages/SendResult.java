/*
 * Outcome of a send, mapped by value() to int codes 0 to 3.
 */
package im.ananse.sdk.ui.messages;

public enum SendResult {
    Success(0),
    Failed(1),
    Canceled(2),
    Busy(3);

    private int value;

    SendResult(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
