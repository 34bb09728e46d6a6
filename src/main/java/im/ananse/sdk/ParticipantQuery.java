package im.ananse.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Request;

import java.util.Set;

/**
 * ItemList over the repository's participants, narrowed by the current query string. registerObserver()
 * starts listening for participant changes and unregisterObserver() stops; the two should be called in pairs.
 */
public class ParticipantQuery implements ItemList {
	Repository repository;
	private Request.Callback listener;
	Context context;
	/**
	 * Starts empty so size() and get() can be called before setQuery().
	 */
	private String filter = "";
	private UriChangeObserver observer;

	public ParticipantQuery(ChatClient cc, Context context) {
		this.repository = Repository.getInstance(context);
		this.context = context;
		// The handler is bound to the looper of the constructing thread. Looper.myLooper() is null
		// on a thread without a looper, and construction then fails.
		this.observer = new UriChangeObserver(new Handler(Looper.myLooper()){
			@Override
			public void handleMessage(Message msg) {
				// The changed Uri is expected under the "URI" key. A message without it throws on
				// the log line below.
				Uri uri = msg.getData().getParcelable("URI");
				Log.i("UserQuery", "User changed: " + uri.toString());
				uri.getPathSegments();
				Set<String> queryNames = uri.getQueryParameterNames();
				// only a change of the whole participant list triggers a reload
				if(queryNames.size() == 0) {
					// setCallback must have been called before the first change arrives, or this
					// throws NullPointerException.
					listener.onStart(null);
				}
            }
		});
	}


	@Override
	public int size() {
		// This uses the same filter as getParticipant, so positions stay within the counted range.
		return this.repository.countParticipants(filter);
	}

	public User getParticipant(int position) {
		return this.repository.getParticipantByPosition(position, filter);
	}

	@Override
	public Integer indexOf(Item item, int position) {
		// The item must be a User; any other Item type throws ClassCastException.
		return getItemIdFor((User) item, position);
	}

	public Integer getItemIdFor(User item, int position) {
		return -1;
	}

	@Override
	public void setCallback(Request.Callback listener) {
		this.listener = listener;
	}

	@Override
	public void setQuery(String query) {
		this.filter = query;
	}

	@Override
	public Item get(int position) {
		return getParticipant(position);
	}

	/**
	 * notifyForDescendants is true, so changes to any Uri below the participant content Uri also
	 * arrive. Each call registers the same observer again, so pair it with unregisterObserver().
	 */
	@Override
	public void registerObserver() {
		Log.i("UserQuery", "registerDataChanged");
		Uri uri = AnanseParticipant.getContentUri(context.getPackageName());
		context.getContentResolver().registerContentObserver(uri, true, this.observer);
	}

	@Override
	public void unregisterObserver() {
		Log.i("UserQuery", "unregisterDataChanged");
		// Stops change callbacks; do this before the owning screen goes away.
		context.getContentResolver().unregisterContentObserver(this.observer);
	}

	@Override
	public void notifyDataChanged() {
		// This notifies the listener with the same null call used for reloads. It requires the
		// listener to be set.
		listener.onStart(null);
	}
}
