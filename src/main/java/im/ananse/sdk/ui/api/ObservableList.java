package im.ananse.sdk.ui.api;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Request;

/**
 * An ItemList of one conversation's messages that also sends, deletes and marks them read.
 */
public interface ObservableList<T extends Item> extends ItemList<T> {
  void reset();
  @Override
  void setCallback(Request.Callback callback);
  void deleteMessage(Message message, Integer value);
  void sendMessage(Message message, Boolean isResend);
  void markRead(String messageId);

  void setConversationId(String conversationId);
}
