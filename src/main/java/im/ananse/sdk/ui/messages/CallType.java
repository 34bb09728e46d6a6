/*
 * Call direction with stable int codes: 0 for incoming and 1 for outgoing.
 */
package im.ananse.sdk.ui.messages;

public enum CallType {
    Incoming(0),
    Outgoing(1);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
