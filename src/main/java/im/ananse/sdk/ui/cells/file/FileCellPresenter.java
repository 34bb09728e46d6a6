/*
 * Renders a chat cell for any message whose first part has the exact MIME type
 * application/octet-stream, showing that part's text underlined in a styled bubble with a transfer
 * progress bar. canHandle selects the messages, createHolder inflates and styles the view,
 * createCache turns the first part into a FileCellModel, and bind puts the model on the text view
 * as its tag. A tap on the text reads that tag back and asks the client to download the part, or
 * asks for storage permission first. The activity is held only weakly, so a tap after it is gone
 * does nothing.
 */
package im.ananse.sdk.ui.cells.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.CellFactory;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.util.LayerAtlasLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Cell for messages whose first part is an application/octet-stream file. The cell shows the
 * part's text with a progress bar, and a tap hands the part to the client once storage
 * permission is granted.
 */
public class FileCellPresenter extends CellFactory<FileCellPresenter.FileCellViewHolder,
        FileCellPresenter.FileCellModel> implements View.OnClickListener, View.OnLongClickListener {
    private final WeakReference<Activity> activityRef;
    private final ChatClient client;
    private int position = 0;

    public FileCellPresenter(Activity activity, ChatClient client) {
        super(262144);
        this.activityRef = new WeakReference<Activity>(activity);
        this.client = client;
    }

    /**
     * Returns the same localized string for every message; only the context is read.
     */
    public static String getPreviewText(Context context, Message message) {
        return context.getString(R.string.atlas_message_preview_file);
    }

    /**
     * A null message gives false; the match is an exact, case-sensitive string comparison, so a
     * type carrying parameters after the base type does not match.
     */
    public static boolean isOctetStream(Message message) {
        if (message != null) {
            List<MessagePart> parts = message.getMessageParts();
            String mimetype = parts.get(0).getMimeType();
            if (mimetype.equals("application/octet-stream")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FileCellViewHolder createHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater) {
        return inflateViewHolder(cellView, isMe, layoutInflater);
    }

    @Override
    public FileCellModel createCache(ChatClient client, UserStore userStore, Message message) {
        return buildCellModel(client, userStore, message);
    }

    @Override
    public boolean canHandle(Message message) {
        return isOctetStream(message);
    }

    public FileCellViewHolder inflateViewHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.atlas_message_item_cell_file, cellView, true);
        view.setBackgroundResource(isMe ? R.drawable.atlas_message_item_cell_me : R.drawable.atlas_message_item_cell_them);
        // The cast relies on the bubble drawable inflating as a GradientDrawable, so setColor can
        // tint it with the sender's colour.
        GradientDrawable bubbleDrawable = (GradientDrawable) view.getBackground();
        bubbleDrawable.setColor(isMe ? style.getColorMe() : style.getColorThem());

        TextView textView = (TextView) view.findViewById(R.id.cell_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isMe ? style.getTextSizeMe() : style.getTextSizeThem());
        textView.setTextColor(isMe ? style.getTextColorMe() : style.getTextColorThem());
        textView.setLinkTextColor(isMe ? style.getTextColorMe() : style.getTextColorThem());
        textView.setTypeface(isMe ? style.getFontMe() : style.getFontThem(),
                isMe ? style.getFontStyleMe() : style.getFontStyleThem());
        // OR-ing the flag adds underlining while keeping any paint flags the layout already set.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return new FileCellViewHolder(view);
    }

    public FileCellModel buildCellModel(ChatClient client, UserStore userStore, Message message) {
        List<MessagePart> parts = message.getMessageParts();
        MessagePart part = parts.get(0);
        // The bytes are decoded with the platform default charset, and only once the part is
        // ready; before that the model holds an empty string.
        String text = part.isReady() ? new String(part.getData()) : "";
        // messageId comes from the message and partId from the part's getMessageId; onClick passes
        // both to the client in that order.
        return new FileCellModel(text,part.getUrl(), message.getId(),part.getMessageId());
    }

    @Override
    public void bind(FileCellViewHolder viewHolder, FileCellModel model, Message message, CellLayout bindLayout) {
        // The model is stored as the view's tag so that onClick, which receives only the view, can
        // find the ids of the cell that was tapped.
        viewHolder.textView.setTag(model);
        // One presenter instance listens for every cell, so the tag is the only thing that tells
        // cells apart.
        viewHolder.textView.setOnClickListener(this);
        viewHolder.textView.setText(model.getText());

        MessagePart part = MessageParts.getFirstPart(message);
        LayerAtlasLogger.logInfo(" Progress - " + part.getProgress());
        // The bar is only visible while a transfer is under way
        if (part.getProgress() > 0 && part.getProgress()<100) {
            // For example, a progress of 50 shows the bar at 50, while 0 and 100 both take the
            // else branch and hide it.
            viewHolder.progressBar.show();
           viewHolder.progressBar.setProgress(part.getProgress());
        } else {
            viewHolder.progressBar.hide();
        }
    }

    @Override
    public void onClick(View view) {
        // If the activity has been collected, the tap is ignored, with neither a permission
        // request nor a download.
        Activity activity = activityRef.get();
      if(activity != null) {
          // From M on, a WRITE_EXTERNAL_STORAGE result other than PERMISSION_GRANTED means this
          // tap hands nothing to the client; both storage permissions are requested with code 27.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                  && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 27);
          }else {
              // The tag was set to a FileCellModel in bind, so the cast holds for views this
              // presenter bound.
              FileCellModel fileCellModel = (FileCellModel) view.getTag();
              client.downloadMessagePart(fileCellModel.getMessageId(), fileCellModel.getPartId(), 2);
          }
      }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press without any further action.
        return true;
    }

    /**
     * Finds the text and progress views once, when the cell is inflated, so bind can update them
     * without searching the layout again.
     */
    static class FileCellViewHolder extends CellHolder {
        TextView textView;
        ContentLoadingProgressBar progressBar;

        public FileCellViewHolder(View view) {
            super();
            this.textView = (TextView) view.findViewById(R.id.cell_text);
            this.progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.cell_progress);
        }
    }

    /**
     * Per-message data kept in the cache; getSize reports the byte length of the text, so an
     * empty, not-yet-ready part counts as 0.
     */
    public static class FileCellModel implements Sizeable {
        private final String fileName;
        private final String text;
        private final String messageId;
        private final String partId;
        private final int size;

        public FileCellModel(String text,String fileName,String messageId,String partId) {
            this.text = text;
            this.fileName = fileName;
            this.messageId = messageId;
            this.partId = partId;
            // Measured in platform default charset bytes, so "abc" gives 3.
            this.size = this.text.getBytes().length;
        }

        @Override
        public int getSize() {
            return size;
        }

        public String getText() {
            return text;
        }

        public String getPartId() {
            return partId;
        }

        public String getMessageId() {
            return messageId;
        }
    }

}
