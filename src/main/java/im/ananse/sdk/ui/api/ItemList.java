/*
 * Indexed list of Items with a text query, a result callback and observer hooks for change
 * notification.
 */
package im.ananse.sdk.ui.api;

import im.ananse.sdk.ui.messages.Request;

public interface ItemList<T extends Item> {
  int size();
  T get(int index);
  Integer indexOf(T item, int offset);
  void registerObserver();
  void notifyDataChanged();
  void unregisterObserver();
  void setQuery(String text);
  void setCallback(Request.Callback callback);
}
