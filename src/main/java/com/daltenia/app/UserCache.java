/*
 * Keeps an in-memory map of chat participants keyed by id. The map is reloaded in the background
 * from the chat controller and kept current by a content observer on the participant URI.
 * refreshUsers runs at most one load at a time; each load replaces the whole map under its lock
 * and then tells listeners which ids were not there before. Lookups read the map at once and start
 * a reload on a miss, so an early call can return null until loading finishes.
 */
package com.daltenia.app;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.sdk.UriChangeObserver;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserCache implements UserStore {
    /**
     * A concurrent queue, so listeners can be added or removed while a background load iterates
     * over them.
     */
    private final Queue<UserListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Guarded by synchronizing on this map; it is written by the background task and read by
     * callers.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * True while a load is running; refresh requests made meanwhile are dropped, not queued.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final Context context;
    private ChatController chatController;

    public UserCache(final Context context) {
        this.context = context;

        chatController = ChatController.getInstance(context);
        refreshUsers();

        // The handler is bound to the looper of the constructing thread, so change messages are
        // handled there.
        UriChangeObserver observer = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i("Ananse", "User changed: " + ((Uri) msg.getData().getParcelable("URI")).toString());
                refreshUsers();
            }
        });
        // The true flag also covers descendant URIs, so any change under the participant URI
        // schedules a reload.
        this.context.getContentResolver().registerContentObserver(AnanseParticipant.getContentUri(this.context.getPackageName()), true, observer);

    }

    private UserCache updateUsers(Collection<User> newUsers) {
        List<String> newUsersList = new ArrayList<>(newUsers.size());
        synchronized (users) {
            // The snapshot is used only to find new ids: with old {a,b} and new {b,c} the list is
            // ["c"], and a is removed without being reported.
            Map<String, User> previous = new HashMap<>(users);
            users.clear();
            for (User u : newUsers) {
                String id = u.getId();
                if (!previous.containsKey(id))
                    newUsersList.add(id);
                users.put(id, u);
            }
        }
        // Listeners are called outside the lock, on the background thread that ran the load.
        notifyListeners(newUsersList);
        return this;
    }


    private UserCache refreshUsers() {
        // compareAndSet lets only one caller start a task, and the finally block clears the flag
        // so a failed load does not block later ones.
        if (loading.compareAndSet(false, true)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arguments) {
                    try {
                        List<User> participants = chatController.getAllParticipants();
                        // If loading fails, the previous map stays unchanged and no listener is
                        // told.
                        updateUsers(participants);
                    } catch (Exception e) {
                        Log.i("Ananse", "Loading participants failed", e);
                    } finally {
                        loading.set(false);
                    }

                    return null;
                }
            }.execute();
        }

        return this;
    }

    private void notifyListeners(Collection<String> newUsers) {
        for (UserListener listener : listeners)
            listener.onUsersChanged(this, newUsers);
    }

    @Override
    public User getUser(String userId) {
        synchronized (users) {
            User user = users.get(userId);
            // A miss returns null now and schedules a reload; the user appears later, and
            // listeners are told if its id is new.
            if (user == null)
                refreshUsers();
            return user;
        }
    }


    @Override
    public Map<String, User> fillUsers(String filter, Map<String, User> result) {
        // Callers may pass an existing map, which is filled and pruned in place and returned.
        if (result == null)
            result = new HashMap<>();

        synchronized (users) {
            // A null filter copies every cached user.
            if (filter == null) {
                for (User u : users.values())
                    result.put(u.getId(), u);
            } else {
                for (User u : users.values()) {
                    boolean include = false;
                    if (u.getName() != null) {
                        // Only the name is lowercased. filter must already be lower case to match.
                        if (u.getName().toLowerCase().contains(filter))
                            include = true;
                    }
                    // Matching users are added only when getFullUser() is true, and every other
                    // cached user's id is removed from result, so entries the caller put there can
                    // disappear.
                    if (include && (u.getFullUser())) {
                        result.put(u.getId(), u);
                    } else {
                        result.remove(u.getId());
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void clear() {
        refreshUsers();
    }

    public UserCache registerUserListener(UserListener listener) {
        listeners.add(listener);
        return this;
    }

    public UserCache unregisterUserListener(UserListener listener) {
        listeners.remove(listener);
        return this;
    }

    public interface UserListener {
        void onUsersChanged(UserCache store, Collection<String> ids);
    }
}
