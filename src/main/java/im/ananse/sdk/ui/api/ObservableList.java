package im.ananse.sdk.ui.api;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Request;

/**
 * An ItemList that also takes per-message position and read-state updates, plus search and filter
 * text.
 */
public interface ObservableList<T extends Item> extends ItemList<T> {
  void reset();
  @Override
  void setFilter(Request.Callback callback);
  void setPosition(Message message, Integer value);
  void setRead(Message message, Boolean value);
  void setSearchText(String s);

  void setFilterText(String newText);
}
