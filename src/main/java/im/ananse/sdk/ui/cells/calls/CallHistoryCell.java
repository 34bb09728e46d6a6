/*
 * Shows call-history messages as chat cells. canHandle accepts a message when its first part has
 * the MIME type asm/call-history. The inherited getCache then calls createCache, which parses that
 * part's JSON into a HistoryItem and turns the call type and result into a CallInfo; the CallInfo
 * holds a title, an icon, a duration or timestamp and an action label, and is cached by message
 * id. createHolder inflates and styles the cell, and bind copies a CallInfo into its views. bind
 * also hooks the call-back label to this object's onClick, which reports taps through Callback.
 */
package im.ananse.sdk.ui.cells.calls;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.CellFactory;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.CallType;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.util.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Extends the raw CellFactory type, so the overridden methods take the base holder and cache types
 * and cast them to ViewHolder and CallInfo.
 */
public class CallHistoryCell extends CellFactory implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Held weakly so the cell doesn't keep the activity alive; onClick checks it for null before
     * acting.
     */
    private final WeakReference<Activity> activityRef;
    private Callback callback;
    private final ChatClient client;

    public interface Callback {
        void onCallClicked();
    }

    /**
     * Looks up the title, time, icon and call-back views once, when the holder is created.
     */
    static class ViewHolder extends CellFactory.CellHolder  {
        TextView titleView;
        TextView timeView;
        ImageView iconView;
        TextView callBackView;

        public ViewHolder(View view) {
            titleView = (TextView) view
                    .findViewById(R.id.cell_text);
            timeView = (TextView) view.findViewById(R.id.cell_time);
            iconView = (ImageView) view.findViewById(R.id.cell_icon);
            callBackView = (TextView) view.findViewById(R.id.call_back);
        }

    }

    public CallHistoryCell(Activity activity, ChatClient client, Callback callback) {
        // Cache budget of 1 << 18 = 262144. Because CallInfo.getSize returns the title's byte
        // count, about 262144 bytes of titles stay cached before the least recently used entries
        // are evicted.
        super(1 << 18);
        this.activityRef = new WeakReference<> (activity);
        this.client = client;
        this.callback = callback;
    }


    /**
     * Reads the JSON text into a HistoryItem with Jackson and returns null when readValue throws,
     * after printing the stack trace. The empty string passed for a part that isn't ready also
     * ends in an exception, and so in null.
     */
    public static HistoryItem parseHistory(final String data) {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Write out empty arrays
        objMapper.enable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS);
        objMapper.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);

        HistoryItem item = null;

        try {
            item =  objMapper.readValue(data, HistoryItem.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;

    }

    /**
     * Builds the one-line conversation preview from the first part. An unparsable item gives an
     * empty string; Success gives the completed text, Busy gives the busy text, and any other
     * status gives the missed text. For completed calls, an Incoming type appends the you string
     * and any other type appends the sender's name; for missed calls it is the other way round.
     */
    public static String getPreviewText(Context context, Message message) {
        MessagePart messagePart = message.getMessageParts().get(0);
        // Only a ready part is decoded, using the platform default charset; otherwise an empty
        // string goes on to parsing.
        final String part = (!messagePart.isReady()) ? "": new String(messagePart.getData());
        HistoryItem historyItem = parseHistory(part);
        String lastMessage = "";

        if (historyItem != null) {
            if (historyItem.getHistoryStatus() == SendResult.Success) {
                if (historyItem.getCallType() == CallType.Incoming) {
                    lastMessage = context.getString(R.string.atlas_message_preview_call_completed) + " " +
                            context.getString(R.string.you);
                } else {
                    lastMessage = context.getString(R.string.atlas_message_preview_call_completed) + " " + message.getSender().getName();
                }
            } else if (historyItem.getHistoryStatus() == SendResult.Busy) {
                lastMessage = context.getString(R.string.atlas_message_preview_call_busy);
            } else {
                if (historyItem.getCallType() == CallType.Incoming) {
                    lastMessage = context.getString(R.string.atlas_message_preview_call_missed) + " " + message.getSender().getName();
                } else {
                    lastMessage = context.getString(R.string.atlas_message_preview_call_missed) + " " + context.getString(R.string.you);

                }
            }
        }
        return lastMessage;
    }

    /**
     * Only the first message part decides, and a null message gives false.
     */
    public static boolean isCallHistory(Message message) {
        boolean result = false;
        if  (message != null) {
            result = message.getMessageParts().get(0).getMimeType().equals("asm/call-history");
        }
        return result;
    }

    @Override
    public CellFactory.CellHolder createHolder(ViewGroup parent, boolean isMe, LayoutInflater inflater) {
        return inflateCell(parent, isMe, inflater);
    }

    @Override
    public CellFactory.Sizeable createCache(ChatClient client, UserStore provider, Message message) {
        return buildCallInfo(client, provider, message);
    }

     @Override
    public void bind(CellFactory.CellHolder holder, CellFactory.Sizeable attr, Message message, CellFactory.CellLayout cellInfo) {
        bindCallInfo((ViewHolder) holder, (CallInfo) attr, message, cellInfo);
    }

    /**
     * A null callInfo, which buildCallInfo returns for an unparsable part, leaves the views as
     * they were.
     */
    public void bindCallInfo(ViewHolder vh, CallInfo callInfo, Message message,
                         CellFactory.CellLayout cellInfo) {


        if (callInfo != null) {

            vh.titleView.setTag(callInfo);
            vh.titleView.setText(callInfo.getTitle());
            vh.callBackView.setText(callInfo.getActionLabel());
            vh.timeView.setText(callInfo.getDuration());
            vh.iconView.setImageResource(callInfo.getIconRes());
            // Taps on the call-back label reach the onClick of this factory.
            vh.callBackView.setOnClickListener(this);

        }
    }

    @Override
    public boolean canHandle(Message message) {
        return CallHistoryCell.isCallHistory(message);
    }

    public ViewHolder inflateCell(ViewGroup parent, boolean isMe, LayoutInflater inflater) {
        View ret = inflater.inflate(R.layout.atlas_message_item_cell_call, parent, true);

        ret.setBackgroundResource(isMe ? R.drawable.atlas_message_item_cell_me : R.drawable.atlas_message_item_cell_them);
        ((GradientDrawable) ret.getBackground()).setColor(isMe ? style.getColorMe() : style.getColorThem());

        TextView text = (TextView) ret.findViewById(R.id.cell_text);
        // The size is set in pixels, taking the style value unchanged.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, isMe ? style.getTextSizeMe() : style.getTextSizeThem());
        text.setTextColor(isMe ? style.getTextColorMe() : style.getTextColorThem());
        text.setLinkTextColor(isMe ? style.getTextColorMe() : style.getTextColorThem());

        text.setTypeface(isMe ? style.getFontMe() : style.getFontThem(), isMe ? style.getFontStyleMe() : style.getFontStyleThem());

        return new ViewHolder(ret);
    }

    /**
     * Returns null when the part can't be parsed. Otherwise the first participant id is looked up
     * with client.getIdentity and its name goes into the title, while the activity supplies the
     * strings and the locale date and time formats.
     */
    public CallInfo buildCallInfo(ChatClient client, UserStore provider, Message message) {

        MessagePart messagePart = message.getMessageParts().get(0);
        final String part = (!messagePart.isReady()) ?  "": new String(messagePart.getData());
        HistoryItem historyItem = parseHistory(part);
        if (historyItem == null) {
            return null;
        }

        String title;
        String duration;
        String actionLabel;
        Integer iconRes = 0;
        String callerId = historyItem.getParticipantIds().get(0);
        User user = client.getIdentity(callerId);
        Activity activity = activityRef.get();

        // The date and time formats follow the activity's device settings and are used only by the
        // branches that show a timestamp.
        java.text.DateFormat dateFormat = android.text.format.DateFormat
                .getDateFormat(activity);
        java.text.DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(activity);
        // Five outcomes. Incoming with Success shows the call length with income_call and
        // call_call_again; any other incoming status shows the end time with missed_call and
        // call_call_back. Outgoing with Success shows the length with forward_call; outgoing Busy
        // shows the end time with call_call_again; any other outgoing status shows the end time
        // with call_call_back.
        if (historyItem.getCallType() == CallType.Incoming) {
            if (historyItem.getHistoryStatus()  == SendResult.Success) {
                title = user.getName() + " " + activity.getString(R.string.call_call_you);
                iconRes = R.drawable.income_call;
                // For example, a ring at 10:00:00 and an end at 10:02:30 pass 150000 ms to
                // formatDuration. As for outgoing calls, a missing date gives a zero duration.
                duration = ImageUtils.formatDuration(activity, historyItem.getEndDate() == null || historyItem.getRingDate() == null ? 0L : historyItem
                        .getEndDate().getTime()
                        - historyItem.getRingDate().getTime());
                actionLabel = activity.getString(R.string.call_call_again);
            } else {
                title = activity.getString(R.string.call_miss_call) + " "
                        + user.getName();
                iconRes = R.drawable.missed_call;
                duration = ImageUtils.formatTimestamp(activity,
                        historyItem.getEndDate(), timeFormat, dateFormat);
                actionLabel = activity.getString(R.string.call_call_back);
            }
        } else {
            if (historyItem.getHistoryStatus()  == SendResult.Success) {

                title = activity.getString(R.string.call_you_call) + " "
                        + user.getName();
                iconRes = R.drawable.forward_call;

                // Stays 0 when either date is missing; with a ring at 12:00:05 and an end at
                // 12:01:05 it becomes 60000 ms.
                long diff = 0L;

                if (historyItem.getEndDate() != null && historyItem.getRingDate() != null) {
                    diff = historyItem
                            .getEndDate().getTime()
                            - historyItem.getRingDate().getTime();
                }
                duration = ImageUtils.formatDuration(activity, diff);
                actionLabel = activity.getString(R.string.call_call_again);
            } else if (historyItem.getHistoryStatus() == SendResult.Busy) {
                title = user.getName() + " "
                        + activity.getString(R.string.atlas_message_preview_call_busy);
                iconRes = R.drawable.missed_call;
                duration = ImageUtils.formatTimestamp(activity,
                        historyItem.getEndDate(), timeFormat, dateFormat);
                actionLabel = activity.getString(R.string.call_call_again);

            } else {
                title = user.getName() + " "
                        + activity.getString(R.string.atlas_message_preview_call_missed) + " " +
                         activity.getString(R.string.you);
                iconRes = R.drawable.missed_call;
                duration = ImageUtils.formatTimestamp(activity,
                        historyItem.getEndDate(), timeFormat, dateFormat);
                actionLabel = activity.getString(R.string.call_call_back);

            }
        }

        // Both the message id and the part's message id are stored; the title also fixes the cache
        // size.
        return new CallInfo(title, duration, actionLabel, iconRes, message.getId(), messagePart.getMessageId());

    }

    @Override
    public void onClick(View v) {

        // Runs the callback only while the activity is still reachable through the weak reference.
        Activity activity = activityRef.get();
        if (activity != null) {
            CallInfo callInfo = (CallInfo) v.getTag();
            callback.onCallClicked();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no further long-click handling follows.
        return true;
    }

    /**
     * Display data for one cell, built once per message id and kept in the factory's LRU cache.
     */
    public static class CallInfo implements CellFactory.Sizeable{

        private final String duration;
        private final Integer iconRes;
        private final String title;
        private final String actionLabel;
        private final int byteLength;
        private final String messageId;
        private final String partMessageId;

        public CallInfo(String title, String duration, String actionLabel, Integer iconRes, String messageId, String partMessageId) {
            this.title = title;
            this.duration = duration;
            this.iconRes = iconRes;
            this.actionLabel = actionLabel;
            this.messageId = messageId;
            this.partMessageId = partMessageId;
            // Only the title counts toward the cache size, in default-charset bytes; a
            // 12-character ASCII title counts as 12.
            this.byteLength = title.getBytes().length;
        }

         @Override
        public int getSize() {
            return byteLength;
        }

        public String getTitle() {
            return title;
        }

        public String getDuration() {
            return duration;
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public String getActionLabel() {
            return actionLabel;
        }
    }

}
