package im.ananse.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.AtlasAvatar;
import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.TextDecor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the call history items.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter implements Request.Callback  {
    /**
     * Context used only by bindCall to format the end date and to read the unread background
     * color.
     */
    private Context context;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private List<User> contacts = new ArrayList<>();
    private CallActionListener listener;
    private TextDecor colors;

    protected final ItemList<HistoryItem> messageStore;
    protected final Picasso picasso;
    protected final UserStore contactStore;

    public CallHistoryAdapter(Context context, ChatClient conversationStore, UserStore contactStore, ItemList<HistoryItem> messageStore, Picasso picasso) {
        this.contactStore = contactStore;
        this.picasso = picasso;
        this.messageStore = messageStore;
        // The list is handed this adapter as its Request.Callback, so onStart, onItemChanged and
        // onItemInserted below receive its updates.
        this.messageStore.setCallback(this);
        this.context = context;
        // Both formats follow the device locale and the user's 12/24-hour setting, and are passed
        // together to ImageUtils.formatDate for each row.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Returns the number of history items.
     *
     * @return size of the history item list.
     */
    @Override
    public int getItemCount() {
        return messageStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createCallViewHolder(parent, position);
    }

    public CallHistoryAdapter setListener(CallActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCall((CallViewHolder) holder, position);
    }

    public interface CallActionListener {
        void onItemClicked(HistoryItem historyItem);

        void onItemLongClicked(HistoryItem historyItem);
    }

    /**
     * Modifies the UI of a CallViewHolder given an item's position in the list.
     *
     * @param holder a CallViewHolder being updated.
     * @param position the position of the item being bound.
     */
    public void bindCall(CallViewHolder holder, int position) {
        HistoryItem item = messageStore.get(position);
        // Bind Values

        User user = contactStore.getUser(item.getParticipantIds().get(0));
        // Only the first participant id is looked up. When the store has no user for it, the name
        // and email are left empty and the rest of the row is bound as usual.
        holder.titleView.setText(user != null ? user.getName() : null);
        holder.emailView.setText(user != null ? user.getEmail() : null);
        holder.timeView.setText(ImageUtils.formatDate(context, item.getEndDate(), timeFormat, dateFormat));
        holder.avatar.setParticipant(item.getParticipantIds().get(0));
        if (user != null) {
            // Non-full users get the hint text color on both lines. Full users get the primary text
            // color for the name and the secondary text color for the email.
            if (!user.getFullUser()) {
                holder.titleView.setTextColor(colors.getHintTextColor());
                holder.emailView.setTextColor(colors.getHintTextColor());
            } else {
                holder.titleView.setTextColor(colors.getPrimaryTextColor());
                holder.emailView.setTextColor(colors.getSecondaryTextColor());
            }
        }

        // Icon choice: Incoming + Success gives income_call, any other call type + Success
        // gives forward_call, and any status other than Success gives missed_call in both
        // directions.
        if (item.getCallType() == CallType.Incoming) {
            if (item.getHistoryStatus() == SendResult.Success) {
                holder.callTypeIcon.setImageResource(R.drawable.income_call);
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.missed_call);
            }
        } else {
            if (item.getHistoryStatus() == SendResult.Success) {
                holder.callTypeIcon.setImageResource(R.drawable.forward_call);
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.missed_call);
            }
        }

        // Unread items get the hint-text background and read items none.
        if (!item.getRead()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.atlas_color_hint_text));
        } else {
            holder.itemView.setBackground(null);
        }
    }

    @Override
    public void onStart(Request request) {
        // A started request rebinds every row, not just one position.
        notifyDataSetChanged();
    }

    /**
     * Notifies the adapter about a change at the given position.
     */
    @Override
    public void onItemChanged(Request request, int position) {
        notifyItemChanged(position);
    }

    public void setColorScheme(TextDecor colors) {
        this.colors = colors;
    }


    /**
     * Notifies the adapter about a change at the given position.
     */
    @Override
    public void onItemInserted(Request request, int position) {
        notifyItemInserted(position);
    }

    /**
     * Creates and returns a view holder for a call history row.
     *
     * @param parent the ViewGroup being added to.
     * @param viewType the type of View being created.
     * @return a ViewHolder that displays the data of a single history item
     */
    public CallViewHolder createCallViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_call_item, parent, false);
        view.setFocusable(true);
        // setColorScheme must be called before the first row is created, because colors is
        // dereferenced for the avatar style just below.
        CallViewHolder holder = new CallViewHolder(view, viewType);

        // Set up the avatar with the user store, image loader and style
        holder.avatar.init(contactStore, picasso).setStyle(colors.getTextStyle());
        return holder;
    }

    /**
     * Holds the views of a call history row.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected View itemView;

        /** the view that displays the AtlasAvatar of the item. **/
        protected AtlasAvatar avatar;
        /** The view that displays the name of the user. **/
        protected TextView titleView;
        /** The view that displays the email of the user. **/
        protected TextView emailView;
        /** The view that displays the end time of the call. **/
        protected TextView timeView;
        /**
         * The view that shows the incoming, outgoing or missed icon chosen in bindCall.
         */
        protected ImageView callTypeIcon;

        /**
         * The second argument receives the view type passed from createCallViewHolder.
         */
        public CallViewHolder(View root, int position) {
            super(root);
            this.itemView = root;
            avatar = (AtlasAvatar) root.findViewById(R.id.avatar);
            titleView = (TextView) root.findViewById(R.id.title);
            emailView = (TextView) root.findViewById(R.id.email);
            timeView = (TextView) root.findViewById(R.id.time);
            callTypeIcon = (ImageView) root.findViewById(R.id.call_type);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is ignored.
            if (listener != null)
                listener.onItemClicked(messageStore.get(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClicked(messageStore.get(getAdapterPosition()));
                return true;
            }
            return false;
        }
    }
}
