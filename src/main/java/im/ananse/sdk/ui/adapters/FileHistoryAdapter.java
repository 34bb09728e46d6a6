package im.ananse.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.file.MessageParts;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageMessageParts;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.TextDecor;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the history of transferred files.
 */
public class FileHistoryAdapter extends RecyclerView.Adapter implements Request.Callback  {
    private Context context;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private List<User> contacts = new ArrayList<>();
    /**
     * Kept so that bindFile can call downloadMessagePart for image thumbnails that are not yet on disk.
     */
    protected final ChatClient conversationStore;
    private FileActionListener listener;
    private TextDecor colors;

    protected final ItemList<FileTransfer> messageStore;
    protected final Picasso picasso;
    protected final UserStore contactStore;

    public FileHistoryAdapter(Context context, ChatClient conversationStore, UserStore contactStore, ItemList<FileTransfer> messageStore, Picasso picasso) {
        this.contactStore = contactStore;
        this.picasso = picasso;
        this.conversationStore = conversationStore;
        this.messageStore = messageStore;
        this.messageStore.setCallback(this);
        // Context used for date formatting and for the "shared in" string resource.
        this.context = context;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Returns the number of file transfers.
     *
     * @return size of the file transfer list.
     */
    @Override
    public int getItemCount() {
        return messageStore.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createFileViewHolder(parent, position);
    }

    public FileHistoryAdapter setListener(FileActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFile((FileViewHolder) holder, position);
    }

    public interface FileActionListener {
        void onItemClicked(FileTransfer fileTransfer);

        void onItemLongClicked(FileTransfer fileTransfer);
    }

    /**
     * Modifies the UI of a FileViewHolder given a file transfer's position in the list.
     *
     * @param holder a FileViewHolder being updated.
     * @param position the position of the item being bound.
     */
    public void bindFile(FileViewHolder holder, int position) {
        // Entries that are neither image nor file messages leave the holder as it is.
        FileTransfer entry = messageStore.get(position);
        Message message = entry.getMessage();

        // Bind Values

        if (ImageCellPresenter.isImage(message)) {
            // Image messages have two parts. The thumbnail part supplies the preview image and the
            // file part supplies the displayed file name.
            MessagePart thumbnailPart = ImageMessageParts.getThumbnailPart(message);
            MessagePart filePart = ImageMessageParts.getFilePart(message);

            // Picasso is only given a local file. A thumbnail with no local path goes to
            // conversationStore.downloadMessagePart with the message id, the part's message id and 0
            // instead, and the row shows no image in this bind.
            if (thumbnailPart.getLocalPath() != null) {
                picasso.load(new File(thumbnailPart.getLocalPath())).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageDrawable(null);
                conversationStore.downloadMessagePart(message.getId(), thumbnailPart.getMessageId(), 0);
            }

            holder.fileNameView.setText(filePart.getFileName());
            // Uses the two-argument formatDate with the transfer date, not the date and time
            // formats held by this adapter.
            holder.timeView.setText(ImageUtils.formatDate(context, entry.getTransferDate()));
            holder.userNameView.setText(message.getSender().getName());
            // The conversation line is the history_shared_in string, a space, then the title, for
            // example "<shared-in text> Team".
            holder.conversationNameView.setText(context.getString(R.string.history_shared_in) + " " + message.getConversation().getTitle());
        } else if (FileCellPresenter.isOctetStream(message)) {
            // Plain file messages take their name from the first part and load no thumbnail.
            MessagePart file = MessageParts.getFirstPart(message);
            holder.thumbnail.setImageDrawable(null);

            holder.fileNameView.setText(file.getFileName());
            holder.timeView.setText(ImageUtils.formatDate(context, entry.getTransferDate()));
            holder.userNameView.setText(message.getSender().getName());
            holder.conversationNameView.setText(context.getString(R.string.history_shared_in) + " " + message.getConversation().getTitle());
        }
    }

    @Override
    public void onStart(Request request) {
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
     * Creates and returns a view holder for a file history row.
     *
     * @param parent the ViewGroup being added to.
     * @param viewType the type of View being created.
     * @return a ViewHolder that displays the data of a single file transfer
     */
    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        // Unlike the call and contact rows, creating a file row reads nothing from colors.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_file_item, parent, false);
        view.setFocusable(true);
        FileViewHolder holder = new FileViewHolder(view, viewType);
        return holder;
    }

    /**
     * Holds the views of a file history row.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected View itemView;

        /** The view that displays the file thumbnail. **/
        protected ImageView thumbnail;
        /** The view that displays the name of the file. **/
        protected TextView fileNameView;
        /** The view that displays the name of the sender. **/
        protected TextView userNameView;
        /** The view that displays the time of the transfer. **/
        protected TextView timeView;
        protected TextView conversationNameView;

        public FileViewHolder(View root, int position) {
            super(root);
            this.itemView = root;
            thumbnail = (ImageView) root.findViewById(R.id.thumbnail);
            fileNameView = (TextView) root.findViewById(R.id.file_name);
            userNameView = (TextView) root.findViewById(R.id.user_name);
            timeView = (TextView) root.findViewById(R.id.time);
            conversationNameView = (TextView) root.findViewById(R.id.conversation_name);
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
