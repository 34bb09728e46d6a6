/*
 * Feeds a RecyclerView with the messages of one conversation, drawing each through an ordered list
 * of cell factories. The observable message list is both the data source and the change reporter:
 * the adapter registers itself as its callback and turns its start, change and insert reports into
 * RecyclerView notifications. getItemViewType packs the chosen factory's index and the sender side
 * into one int. onCreateViewHolder unpacks that int to build the row, and onBindViewHolder fills
 * the factory's cell and the status line below it. Because view types are indices into the factory
 * list, the list's order decides which factory draws a message.
 */
package im.ananse.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ObservableList;
import im.ananse.sdk.ui.cells.CellFactory;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the messages of the conversation set last. Each message is drawn by the first cell
 * factory that can handle it, on the right for my messages with their state below, on the left
 * for the others'. Taps and long presses go to the Listener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> implements Request.Callback {
    private final Context context;
    private final ChatClient client;
    private final UserStore userStore;
    private final ObservableList<Message> messages;
    /**
     * The first factory whose canHandle accepts a message draws it, so a broad factory placed
     * early hides every later one for the messages it accepts.
     */
    private final List<CellFactory> factories = new ArrayList<>();
    /**
     * One CellLayout instance is passed to every bind call; no row gets its own.
     */
    private final CellFactory.CellLayout cellLayout = new CellFactory.CellLayout();
    /**
     * While this is null, getItemCount reports 0, whatever the message list holds.
     */
    private Conversation conversation;
    private Listener listener;

    public MessageAdapter(Context context, ChatClient client, UserStore userStore, ObservableList<Message> messages) {
        this.context = context;
        this.client = client;
        this.userStore = userStore;
        this.messages = messages;
        // From here on the list reports loading and changes back through onStart, onItemChanged
        // and onItemInserted below.
        messages.setCallback(this);
    }

    public void addCellFactories(CellFactory... cellFactories) {
        factories.addAll(Arrays.asList(cellFactories));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        // A null conversation clears the list's conversation id, and getItemCount then returns 0.
        messages.setConversationId(conversation == null ? null : conversation.getId());
        messages.reset();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return conversation == null ? 0 : messages.size();
    }

    private boolean isMe(Message message) {
        // A message without a sender always counts as someone else's.
        return message.getSender() != null && message.getSender().getId().equals(client.getUserId());
    }

    /**
     * Twice the index of the factory, plus one for my messages.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with factories [text, image], my image message gets 1 * 2 + 1 = 3, and another
        // user's text message gets 0 * 2 + 0 = 0.
        Message message = messages.get(position);
        // -1 marks a row whose message is not there yet or that no factory accepts;
        // onCreateViewHolder then builds a bare row with no factory.
        if (message == null) return -1;
        for (int i = 0; i < factories.size(); i++) {
            if (factories.get(i).canHandle(message)) {
                return i * 2 + (isMe(message) ? 1 : 0);
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast below needs this layout's root to be a LinearLayout, since the side of the row
        // is set through its gravity.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.atlas_message_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        if (viewType >= 0) {
            // Unpacks the view type: 3 gives isMe true (3 % 2 == 1) and factory index 1 (3 / 2).
            boolean isMe = viewType % 2 == 1;
            holder.factory = factories.get(viewType / 2);
            // The factory builds its view inside the row's cell frame, with the same me-or-them
            // side that is used for the row's gravity.
            holder.cellHolder = holder.factory.createHolder(holder.cell, isMe, LayoutInflater.from(parent.getContext()));
            ((LinearLayout) view).setGravity(isMe ? Gravity.END : Gravity.START);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = messages.get(position);
        // The message is stored before the early return, so a tap on a row that has no factory
        // still reaches the Listener.
        holder.message = message;
        if (message == null || holder.factory == null) return;
        // The value returned by cellHolder.setMessage is what bind receives, and getCache supplies
        // the model for this message.
        holder.factory.bind(holder.cellHolder.setMessage(message), holder.factory.getCache(client, userStore, message), message, cellLayout);
        // Other users' messages never show a status; 0 also hides the status line.
        int status = isMe(message) ? getStatusText(message) : 0;
        holder.status.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        if (status != 0) holder.status.setText(status);
    }

    /**
     * The state of my message as its sender's recipient status holds it, or 0 for none.
     */
    private int getStatusText(Message message) {
        // The status is looked up under the sender's own id, and only my messages come here, so
        // this is the current user's entry. A null map or a missing entry gives no status.
        Message.MessageStatus status = message.getRecipientStatus() == null ? null : message.getRecipientStatus().get(message.getSender().getId());
        if (status == null) return 0;
        switch (status) {
            case PENDING: return R.string.atlas_message_item_pending;
            case SENT: return R.string.atlas_message_item_sent;
            case DELIVERED: return R.string.atlas_message_item_delivered;
            case READ: return R.string.atlas_message_item_read;
            // All three failure states show the same send-failed text.
            case SENT_FAILED: case DELIVERED_FAILED: case ERROR: return R.string.atlas_message_item_send_failed;
            default: return 0;
        }
    }

    @Override
    public void onStart(Request request) {
        // When loading starts, every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(Request request, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onItemInserted(Request request, int position) {
        notifyItemInserted(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The factory's view goes inside this frame, and only the frame takes taps and long
         * presses; the status line does not.
         */
        final FrameLayout cell;
        final TextView status;
        CellFactory factory;
        CellFactory.CellHolder cellHolder;
        /**
         * This is replaced on every bind, so a recycled row reports the message it shows now.
         */
        Message message;

        ViewHolder(View view) {
            super(view);
            cell = (FrameLayout) view.findViewById(R.id.cell);
            status = (TextView) view.findViewById(R.id.status);
            cell.setOnClickListener(this);
            cell.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && message != null) {
                // getAdapterPosition gives the row's current position, which can be
                // RecyclerView.NO_POSITION while a layout is pending.
                listener.onMessageClick(MessageAdapter.this, message, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null && message != null) {
                listener.onMessageLongClick(MessageAdapter.this, message, getAdapterPosition());
                // Returning true consumes the long press; when there is no listener or message,
                // false lets it pass on.
                return true;
            }
            return false;
        }
    }

    public interface Listener {
        void onMessageClick(MessageAdapter adapter, Message message, Integer position);

        void onMessageLongClick(MessageAdapter adapter, Message message, Integer position);
    }
}
