/*
 * Message kinds, each carrying a label that is exactly its constant name, as getLabel returns it.
 */
package im.ananse.sdk.ui.messages;

public enum MessageType {

    Text("Text"),

    CallAudio("CallAudio"),
    CallVideo("CallVideo"),

    Image("Image"),
    Audio("Audio"),
    Video("Video"),
    File("File"),

    Command("Command");


    private final String label;

    MessageType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
