/*
 * Kind of history entry, call or file, with int codes 0 and 1.
 */
package im.ananse.sdk.ui.messages;

public enum HistoryType {
    Call(0),
    File(1);

    private final int value;

    HistoryType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
