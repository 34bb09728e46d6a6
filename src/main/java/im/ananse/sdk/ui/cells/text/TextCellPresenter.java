/*
 * Builds chat cells for text messages and serves as a catch-all, since canHandle accepts every
 * message. createCache decodes a ready text/plain first part as UTF-8; for anything else it
 * produces one line per part giving its size and MIME type. bind writes the model's text into the
 * view, and the bubble background and text colour are picked at inflate time by whether the sender
 * is the current user. describeParts offers a one-line bracketed summary of the parts.
 */
package im.ananse.sdk.ui.cells.text;

import android.content.Context;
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

import java.util.List;

/**
 * Cell for text messages, showing their text. As the fallback it handles any other message too,
 * listing the size and MIME type of each of its parts.
 */
public class TextCellPresenter extends CellFactory<TextCellPresenter.TextCellViewHolder, TextCellPresenter.TextCellModel> {

    public TextCellPresenter() {
        super(262144);
    }

    /**
     * True when the first part is plain text.
     */
    public static boolean isText(Message message) {
        List<MessagePart> parts = message.getMessageParts();
        // A null or empty part list gives false instead of throwing, and comparing from the
        // literal side means a null MIME type also gives false.
        return parts != null && !parts.isEmpty() && "text/plain".equals(parts.get(0).getMimeType());
    }

    /**
     * For example, parts of 12 bytes image/png and 300 bytes image/jpeg give "[12-byte image/png,
     * 300-byte image/jpeg]"; a message with no parts gives "[]".
     */
    public static String describeParts(Context context, Message message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        boolean first = true;
        for (MessagePart part : message.getMessageParts()) {
            // The separator goes before every part except the first.
            if (!first) builder.append(", ");
            first = false;
            builder.append(part.getSize()).append("-byte ").append(part.getMimeType());
        }
        return builder.append("]").toString();
    }

    @Override
    public TextCellViewHolder createHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater) {
        return inflateViewHolder(cellView, isMe, layoutInflater);
    }

    @Override
    public TextCellModel createCache(ChatClient client, UserStore userStore, Message message) {
        return buildCellModel(client, userStore, message);
    }

    @Override
    public boolean canHandle(Message message) {
        // Accepting every message, not only text, lets this cell show the part listing built in
        // buildCellModel.
        return true;
    }

    public TextCellViewHolder inflateViewHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater) {
        Context context = cellView.getContext();
        View view = layoutInflater.inflate(R.layout.atlas_message_item_cell_text, cellView, true);
        view.setBackgroundResource(isMe ? R.drawable.atlas_message_item_cell_me : R.drawable.atlas_message_item_cell_them);

        TextView textView = (TextView) view.findViewById(R.id.cell_text);
        textView.setTextColor(context.getResources().getColor(
                isMe ? R.color.atlas_text_white : R.color.atlas_text_black));

        return new TextCellViewHolder(view);
    }

    /**
     * The text of a text message. Any other message gets one line per part, indexed from 0, e.g.
     * "[0]: 12-byte `image/png`" then "[1]: 300-byte `image/png`"; no parts give an empty string.
     */
    public TextCellModel buildCellModel(ChatClient client, UserStore userStore, Message message) {
        // A text/plain part that is not yet ready falls through to the listing, e.g. "[0]: 5-byte
        // `text/plain`".
        if (isText(message) && message.getMessageParts().get(0).isReady()) {
            return new TextCellModel(new String(message.getMessageParts().get(0).getData(), java.nio.charset.StandardCharsets.UTF_8));
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (MessagePart part : message.getMessageParts()) {
            // The newline goes before every line except the first, so there is no trailing
            // newline.
            if (i != 0) builder.append("\n");
            builder.append("[").append(i).append("]: ").append(part.getSize()).append("-byte `").append(part.getMimeType()).append("`");
            i++;
        }
        return new TextCellModel(builder.toString());
    }

    @Override
    public void bind(TextCellViewHolder viewHolder, TextCellModel model, Message message, CellLayout bindLayout) {
        // toString on the model returns its stored text unchanged.
        viewHolder.textView.setText(model.toString());
    }

    public static class TextCellModel implements Sizeable {
        private final String text;
        private final int size;

        public TextCellModel(String text) {
            this.text = text;
            // The text was decoded as UTF-8, but here it is measured in default charset bytes;
            // with a UTF-8 default, "héllo" counts 6.
            this.size = this.text.getBytes().length;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Finds the text view once at inflate time so bind only has to set its text.
     */
    public class TextCellViewHolder extends CellHolder {
        TextView textView;

        public TextCellViewHolder(View view) {
            super();
            this.textView = (TextView) view.findViewById(R.id.cell_text);
        }
    }
}
