/*
 * Contract for looking up users by id, filling a user map, and clearing.
 */
package im.ananse.sdk.ui.contacts;

import java.util.Map;

public interface UserStore {
    User getUser(String userId);

    Map<String, User> fillUsers(String messages, Map<String, User> users);

    void clear();
}
