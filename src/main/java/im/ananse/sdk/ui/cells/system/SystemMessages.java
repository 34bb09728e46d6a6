/*
 * Recognises command messages for the message list and draws them as text. prepareSystemMessage
 * marks a message that carries a command as a Command message before it goes out.
 */
package im.ananse.sdk.ui.cells.system;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageType;

/**
 * Cell for system messages: messages that carry a command for the conversation rather than
 * content. The cell names the command.
 */
public class SystemMessages extends TextCellPresenter {

    public static boolean isSystemMessage(Message message) {
        // Either test is enough, so a message typed Command with no command still counts.
        return message.getCommand() != null || message.getMessageType() == MessageType.Command;
    }

    /**
     * Before sending, a message carrying a command is typed Command, so it is sent as one.
     */
    public static void prepareSystemMessage(Message message) {
        if (message.getCommand() != null) {
            message.setMessageType(MessageType.Command);
        }
    }

    @Override
    public boolean canHandle(Message message) {
        return isSystemMessage(message);
    }

    @Override
    public TextCellModel buildCellModel(ChatClient client, UserStore userStore, Message message) {
        // String.valueOf turns a null command into the text "null" instead of throwing.
        return new TextCellModel(String.valueOf(message.getCommand()));
    }
}
