/*
 * Feeds a RecyclerView with one row per conversation from an ItemList, drawing ordinary
 * conversations and invitations with two view-holder types chosen by the conversation's type. The
 * list registers this adapter as its Request.Callback, so its start, change and insert events
 * become RecyclerView notifications. Row taps travel from a holder to a bridge listener built in
 * the constructor, which adds the adapter and the holder's conversation and forwards them to the
 * ItemActionListener or InvitationActionListener set by the host. Selected conversation IDs live
 * in one static list that the check boxes edit and binding reads back. setStyle must run before
 * the first holder is created.
 */
package im.ananse.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.AtlasAvatar;
import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.cells.calls.CallHistoryCell;
import im.ananse.sdk.ui.cells.system.SystemMessages;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.SendResult;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.util.ChatTheme;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.images.avatars.AvatarTag;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as both adapter and request callback: creation and binding read the list by position, and
 * the callback methods keep the RecyclerView in step with that list.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Request.Callback {

    /**
     * Built from the constructor's context and used to inflate both row layouts.
     */
    private final LayoutInflater inflater;

    protected final Picasso imageLoader;
    protected final ChatClient client;
    /**
     * Handed to each avatar when its holder is created, and to the title helper when a
     * conversation has no title of its own.
     */
    protected final UserStore participantStore;
    protected final ItemList<Conversation> conversations;
    private long lastUpdate = 0;
    /**
     * Date and time formats from the constructor's context, both passed to ImageUtils.formatTime
     * to fill the time column.
     */
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    /**
     * Host callbacks for conversation rows; while null, taps are ignored and long clicks report
     * false.
     */
    private ItemActionListener actionListener;
    /**
     * Host callbacks for accept and deny on invitation rows; while null, those taps are ignored.
     */
    private InvitationActionListener clickListener;
    /**
     * Theme read when holders are created, for the row background, avatar text style and unread
     * styling, so it must be set before the first row is created.
     */
    private ChatTheme style;
    /**
     * Bridges built once in the constructor; every holder of the matching type shares the same
     * instance.
     */
    private ConversationViewHolder.ConversationListener conversationListener;
    private InvitationViewHolder.InvitationListener invitationListener;
    /**
     * When true, bound conversation rows show their selection check box; the flag is read during
     * binding, so rows already on screen change only when they are bound again.
     */
    private boolean selectionMode = false;
    /**
     * Static, so every instance of this adapter and every conversation holder share one list; it
     * holds conversation IDs at most once each, in the order they were ticked.
     */
    private static List<String> selectedIds = new ArrayList<>();




    /**
     * Passes no selection, which leaves the shared static list as it is.
     */
    public ConversationListAdapter(Context context, ChatClient client, UserStore participantStore, ItemList<Conversation> conversations, Picasso imageLoader) {
        this(context, client, participantStore, conversations, imageLoader, null);
    }

    /**
     * A non-null selectedIds replaces the shared list with a new ArrayList copy, so later changes
     * to the caller's collection do not reach it.
     */
    public ConversationListAdapter(Context context, ChatClient client, UserStore participantStore, ItemList<Conversation> conversations, Picasso imageLoader, Collection<String> selectedIds) {
        this.conversations = conversations;
        // From here on the list's events arrive through onStart, onItemChanged and onItemInserted.
        this.conversations.setCallback(this);
        if (selectedIds != null) {
            ConversationListAdapter.selectedIds = new ArrayList<>(selectedIds);
        }
        this.client = client;
        this.participantStore = participantStore;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Each callback reads the conversation last bound to that holder, so a tap reports
        // whatever the row shows now rather than what it showed when it was created.
        conversationListener = new ConversationViewHolder.ConversationListener() {
            @Override
            public void onItemClick(ConversationViewHolder holder) {
                if (actionListener != null){
                    actionListener.onItemClick(ConversationListAdapter.this, holder.getConversation());
                }
            }

            @Override
            public boolean onItemLongClick(ConversationViewHolder holder) {
                // Without a host listener the long click is not consumed, so the view keeps its
                // default handling.
                if (actionListener == null){
                    return false;
                }
                return actionListener.onItemLongClick(ConversationListAdapter.this, holder.getConversation());
            }

            @Override
            public void onCallClick(ConversationViewHolder holder) {
                if (actionListener != null){
                    actionListener.onCallClick(ConversationListAdapter.this, holder.getConversation());
                }
            }
        };

        // Accept and deny are forwarded only once setClickListener has supplied a host listener.
        invitationListener = new InvitationViewHolder.InvitationListener() {
            @Override
            public void onAccept(InvitationViewHolder holder) {
                if (clickListener != null){
                    clickListener.onAccept(ConversationListAdapter.this, holder.getConversation());
                }
            }

            @Override
            public void onDeny(InvitationViewHolder holder) {
                if (clickListener != null){
                    clickListener.onDeny(ConversationListAdapter.this, holder.getConversation());
                }
            }
        };
        // Inherited adapter setting, called with false.
        setHasStableIds(false);
    }

    // Number of items in the list.
    @Override
    public int getItemCount() {
        return conversations.size();
    }

    // View type of the item at the given position.
    @Override
    public int getItemViewType(int position) {
        // A conversation with no type is drawn as an ordinary conversation; otherwise the type's
        // int value becomes the view type, and both onCreateViewHolder and onBindViewHolder branch
        // on that number.
        Conversation conversation = conversations.get(position);
        return conversation.getType() == null ? Conversation.CONVERSATION.intValue() : conversation.getType().intValue();
    }

    // Creates the view holder for the given view type.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // Only CONVERSATION gets the conversation layout; every other view type gets the
        // invitation layout. style is dereferenced in both branches, so setStyle must have been
        // called by now.
        if (type == Conversation.CONVERSATION.intValue()) {
            ConversationViewHolder cHolder = new ConversationViewHolder(inflater.inflate(ConversationViewHolder.layoutId, parent, false), style);
            holder = cHolder;
            cHolder.setClickListener(conversationListener);
            // The avatar receives the participant store and Picasso instance once per holder;
            // binding later only hands it participant IDs.
            cHolder.avatar.init(participantStore, imageLoader).setStyle(style.getTextStyle());
        } else {
            InvitationViewHolder iHolder = new InvitationViewHolder(inflater.inflate(InvitationViewHolder.layoutId, parent, false), style);
            holder = iHolder;
            iHolder.setClickListener(invitationListener);
            iHolder.avatar.init(participantStore, imageLoader).setStyle(style.getTextStyle());
        }
        return holder;
    }


    /**
     * Returns this for chaining; the bridge reads the field on every tap, so a new listener takes
     * effect from the next tap.
     */
    public ConversationListAdapter setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Returns this for chaining; like setActionListener, the change applies from the next accept
     * or deny tap.
     */
    public ConversationListAdapter setClickListener(InvitationActionListener listener) {
        this.clickListener = listener;
        return this;
    }

    // Binds the conversation at the given position to the holder.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // RecyclerView reuses holders, so visibility and text are set on both sides of each
        // condition here, never only when they differ from before.
        Conversation conversation = conversations.get(position);
        // A null entry at this position leaves the holder showing whatever it was last bound to.
        if (conversation != null) {

            // Looked up by the conversation's ID; the result drives the preview, time and unread
            // styling and may be null.
            Message message = client.getMessage(conversation.getId());
            Context context = viewHolder.itemView.getContext();
            if (viewHolder.getItemViewType() == Conversation.INVITATION.intValue()) {
                InvitationViewHolder holder = (InvitationViewHolder) viewHolder;
                holder.setConversation(conversation);
                // A HashSet copy of the participants without the current user, so the avatar shows
                // only the others; duplicates collapse and removal does nothing if the user is
                // absent.
                Set<String> participants = new HashSet<>(conversation.getParticipants());
                participants.remove(client.getUserId());
                // A group with a saved avatar file shows that image through Picasso, tagged with
                // an AvatarTag built from the conversation ID; one-to-one chats, and groups
                // without a file, show the participant avatar instead.
                if (conversation.isGroup() && conversation.getAvatarFilePath() != null){
                    holder.groupAvatar.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.GONE);
                    imageLoader.load(new File(conversation.getAvatarFilePath())).tag(new AvatarTag(conversation.getId())).fit().into(holder.groupAvatar);
                } else {
                    holder.groupAvatar.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setParticipants(participants);
                }
                // A null or empty title falls back to one built by ImageUtils from the client,
                // participant store and conversation.
                if (conversation.getTitle() == null || "".equals(conversation.getTitle())){
                    holder.title.setText(ImageUtils.getConversationTitle(client, participantStore, conversation));
                } else {
                    holder.title.setText(conversation.getTitle());
                }

                // The first listed participant's name is placed before the invite text, so an
                // invitation needs at least one participant. With no message yet, the row is shown
                // as read and without a time.
                String messageString = client.getIdentity(conversation.getParticipants().get(0)).getName() + " " + context.getString(R.string.conversation_invite_message);
                holder.lastMessage.setText(messageString);
                holder.setUnread(message != null && !message.isRead());
                if (message == null || message.getSentAt() == null) {
                    holder.time.setText(null);
                } else {
                    holder.time.setText(ImageUtils.formatTime(context, message.getSentAt(), timeFormat, dateFormat));
                }
                // The badge is switched both ways because the holder may have shown a verified
                // conversation before.
                if (conversation.isVerified()){
                    holder.verifiedImage.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedImage.setVisibility(View.GONE);
                }
            } else {
                ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
                holder.setConversation(conversation);
                Set<String> participants = new HashSet<>(conversation.getParticipants());
                participants.remove(client.getUserId());
                // Same avatar choice as the invitation branch: the group file when present,
                // otherwise the other participants.
                if (conversation.isGroup() && conversation.getAvatarFilePath() != null){
                    holder.groupAvatar.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.GONE);
                    imageLoader.load(new File(conversation.getAvatarFilePath())).tag(new AvatarTag(conversation.getId())).fit().into(holder.groupAvatar);
                } else {
                    holder.groupAvatar.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setParticipants(participants);
                }
                // One-to-one conversations show the call button and groups hide it; an archived
                // conversation hides it again further down, and that later check wins.
                if (conversation.isGroup()){
                    holder.callButton.setVisibility(View.GONE);
                } else {
                    holder.callButton.setVisibility(View.VISIBLE);
                }
                if (conversation.getTitle() == null || "".equals(conversation.getTitle())){
                    holder.title.setText(ImageUtils.getConversationTitle(client, participantStore, conversation));
                } else {
                    holder.title.setText(conversation.getTitle());
                }
                // With no message yet, the preview and time are both cleared.
                if (message == null) {
                    holder.lastMessage.setText(null);
                    holder.time.setText(null);
                } else {
                    // The plain preview from ImageUtils is the starting text, which the branches
                    // below either prefix or replace.
                    String messageString = ImageUtils.getMessagePreview(context, message);
                    // System messages get a sender prefix with a colon only in groups: one sent by
                    // the user starts with the you_cap string, others with the sender's name. In a
                    // one-to-one chat the preview stands alone.
                    if (SystemMessages.isSystemMessage(message)){
                        if (conversation.isGroup()){
                            if (message.getSender().getId().equals(client.getUserId())){
                                messageString = context.getString(R.string.you_cap) + ": " + messageString;
                            } else {
                                messageString = message.getSender().getName() + ": " + messageString;
                            }
                        }
                    } else if (CallHistoryCell.isCallHistory(message)){
                        // Call-history wording depends on who sent the record and whether it
                        // parsed as a success. For example, an outgoing success reads "You
                        // completed Name", and an outgoing failure reads "Name missed you". An
                        // incoming success reads "Name completed you", and an incoming failure
                        // reads "You missed Name", Name being a participant other than the user.
                        // This needs at least one participant and one message part.
                        User participant = client.getIdentity(participants.isEmpty() ? conversation.getParticipants().get(0) : participants.iterator().next());
                        MessagePart part = message.getMessageParts().get(0);
                        // The first part's bytes, decoded with the platform default charset, hold
                        // the call record; a part that is not ready is not read.
                        String raw = part.isReady() ? new String(part.getData()) : "";
                        // A null result here counts as not a success, so such a record takes the
                        // missed wording below.
                        HistoryItem item = CallHistoryCell.parseHistory(raw);
                        if (message.getSender().getId().equals(client.getUserId())) {
                            if (item != null && item.getHistoryStatus() == SendResult.Success) {
                                messageString = context.getString(R.string.you_cap) + " " + context.getString(R.string.atlas_message_preview_call_completed) + " " + participant.getName();
                            } else {
                                messageString = participant.getName() + " " + context.getString(R.string.atlas_message_preview_call_missed) + " " + context.getString(R.string.you);
                            }
                        } else {
                            if (item != null && item.getHistoryStatus() == SendResult.Success) {
                                messageString = participant.getName() + " " + context.getString(R.string.atlas_message_preview_call_completed) + " " + context.getString(R.string.you);
                            } else {
                                messageString = context.getString(R.string.you_cap) + " " + context.getString(R.string.atlas_message_preview_call_missed) + " " + participant.getName();
                            }
                        }
                    } else if (message.getSender().getId().equals(client.getUserId())) {
                        messageString = context.getString(R.string.you_cap) + " " + messageString;
                    } else {
                        messageString = message.getSender().getName() + " " + messageString;
                    }
                    holder.lastMessage.setText(messageString);
                    // Unread styling follows the read flag of the latest message.
                    holder.setUnread(!message.isRead());
                    // A message without a sent time leaves the time column blank.
                    if (message.getSentAt() == null) {
                        holder.time.setText(null);
                    } else {
                        holder.time.setText(ImageUtils.formatTime(context, message.getSentAt(), timeFormat, dateFormat));
                    }
                }
                if (conversation.isArchived()) {
                    holder.callButton.setVisibility(View.GONE);
                }
                if (conversation.isVerified()){
                    holder.verifiedImage.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedImage.setVisibility(View.GONE);
                }
                // Check box visibility follows selectionMode as it is at bind time.
                if (selectionMode){
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectCheckBox.setVisibility(View.GONE);
                }
                // setConversation ran above, so if this call changes the box's state, the
                // onCheckedChanged it triggers edits this row's ID, which the shared list already
                // holds or lacks as required.
                holder.selectCheckBox.setChecked(selectedIds.contains(conversation.getId()));

            }
        }
    }


    /**
     * The start of a request refreshes every row instead of specific positions.
     */
    @Override
    public void onStart(Request request) {
        notifyDataSetChanged();
    }

    /**
     * Positions arrive from the list unchanged, so they must match the adapter's positions.
     */
    @Override
    public void onItemChanged(Request request, int position) {
        notifyItemChanged(position);
    }

    /**
     * Holders keep the reference they were created with, so a new style reaches only holders
     * created afterwards.
     */
    public void setStyle(ChatTheme style){
        this.style = style;
    }


    /**
     * Like onItemChanged, the list's position is used as the adapter position unchanged.
     */
    @Override
    public void onItemInserted(Request request, int position) {
        notifyItemInserted(position);
    }

    /**
     * Entering or leaving selection mode empties the shared list by replacing it; nothing is
     * notified, so visible rows show the new check-box visibility only when rebound.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
        selectedIds = new ArrayList<>();
    }

    public void clearSelection(){
    }

    /**
     * Returns the shared list object itself; setSelectionMode replaces it, so a reference held
     * from before that no longer tracks the selection.
     */
    public List<String> getSelectedIds(){
        return selectedIds;
    }


    /**
     * Holder for invitation rows: it finds its views once, paints the background from the theme,
     * and sends accept and deny taps to its listener. Taps on the row itself also reach onClick
     * but match neither button and do nothing.
     */
    static class InvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public static final int layoutId = R.layout.atlas_conversation_item_invite;

        protected Conversation conversation;
        protected AtlasAvatar avatar;
        protected ImageView groupAvatar;
        protected TextView title;
        protected TextView lastMessage;
        protected TextView time;
        protected Button acceptButton;
        protected Button denyButton;
        protected ImageView verifiedImage;
        protected InvitationListener clickListener;
        protected ChatTheme style;

        /**
         * style must be non-null, since its background colour is applied here.
         */
        public InvitationViewHolder(View view, ChatTheme style) {
            super(view);
            view.setOnClickListener(this);
            this.style = style;
            avatar = (AtlasAvatar) view.findViewById(R.id.avatar);
            groupAvatar = (ImageView) view.findViewById(R.id.avatarGroup);
            title = (TextView) view.findViewById(R.id.title);
            lastMessage = (TextView) view.findViewById(R.id.last_message);
            time = (TextView) view.findViewById(R.id.time);
            verifiedImage = (ImageView) view.findViewById(R.id.verified_image);
            acceptButton = (Button) view.findViewById(R.id.accept_button);
            denyButton = (Button) view.findViewById(R.id.deny_button);
            view.setBackgroundColor(style.getBackgroundColor());
            acceptButton.setOnClickListener(this);
            denyButton.setOnClickListener(this);
        }

        protected InvitationViewHolder setClickListener(InvitationListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
        }

        /**
         * Unread rows take the theme's subtitle values for the title and its time values for the
         * preview; read rows take title and caption values. The time column gets the date colour
         * and link typeface either way.
         */
        public void setUnread(boolean isUnread){

            title.setTextColor(isUnread ? style.getSubtitleColor() : style.getTitleColor());
            title.setTypeface(isUnread ? style.getSubtitleTypeface() : style.getTitleTypeface(), isUnread ? style.getSubtitleSize() : style.getTitleSize());

            lastMessage.setTextColor(isUnread ? style.getTimeColor() : style.getCaptionColor());
            lastMessage.setTypeface(isUnread ? style.getTimeTypeface() : style.getCaptionTypeface(), isUnread ? style.getTimeSize() : style.getCaptionSize());

            time.setTextColor(style.getDateColor());
            time.setTypeface(style.getLinkTypeface(), style.getLinkSize());

        }

        /**
         * The two buttons are told apart by view ID; a tap on the row matches neither and falls
         * through.
         */
        @Override
        public void onClick(View v) {
            if (clickListener == null) return;
            if (v.getId() == acceptButton.getId()) {
                clickListener.onAccept(this);
            } else if (v.getId() == denyButton.getId()){
                clickListener.onDeny(this);
            }
        }

        public Conversation getConversation() {
            return conversation;
        }

        interface InvitationListener {
            void onAccept(InvitationViewHolder holder);
            void onDeny(InvitationViewHolder holder);
        }
    }

    /**
     * Holder for ordinary conversation rows: the row and the call button share onClick, the row
     * also reports long clicks, and the check box edits the shared selection list.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener{
        public static final int layoutId = R.layout.atlas_conversation_item;

        protected Conversation conversation;
        protected AtlasAvatar avatar;
        protected ImageView groupAvatar;
        protected TextView title;
        protected TextView lastMessage;
        protected TextView time;
        protected ImageView callButton;
        protected CheckBox selectCheckBox;
        protected ImageView verifiedImage;
        protected ChatTheme style;

        protected ConversationListener clickListener;

        public ConversationViewHolder(View view, ChatTheme style) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.style = style;
            avatar = (AtlasAvatar) view.findViewById(R.id.avatar);
            groupAvatar = (ImageView) view.findViewById(R.id.avatarGroup);
            title = (TextView) view.findViewById(R.id.title);
            lastMessage = (TextView) view.findViewById(R.id.last_message);
            time = (TextView) view.findViewById(R.id.time);
            callButton = (ImageView) view.findViewById(R.id.call_button);
            selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckbox);
            verifiedImage = (ImageView) view.findViewById(R.id.verified_image);
            view.setBackgroundColor(style.getBackgroundColor());
            callButton.setOnClickListener(this);
            selectCheckBox.setOnCheckedChangeListener(this);
        }

        protected ConversationViewHolder setClickListener(ConversationListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
        }
        /**
         * Same unread and read styling as the invitation holder, from this holder's theme.
         */
        public void setUnread(boolean isUnread){

            title.setTextColor(isUnread ? style.getSubtitleColor() : style.getTitleColor());
            title.setTypeface(isUnread ? style.getSubtitleTypeface() : style.getTitleTypeface(), isUnread ? style.getSubtitleSize() : style.getTitleSize());

            lastMessage.setTextColor(isUnread ? style.getTimeColor() : style.getCaptionColor());
            lastMessage.setTypeface(isUnread ? style.getTimeTypeface() : style.getCaptionTypeface(), isUnread ? style.getTimeSize() : style.getCaptionSize());

            time.setTextColor(style.getDateColor());
            time.setTypeface(style.getLinkTypeface(), style.getLinkSize());

        }

        /**
         * An untick removes the ID; List.remove(Object) drops only the first match, which suffices
         * because a tick never adds a duplicate.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Binding ticks the box of a selected row again, which adds nothing a second time.
            if (isChecked) {
                if (!selectedIds.contains(conversation.getId())) {
                    selectedIds.add(conversation.getId());
                }
            } else {
                selectedIds.remove(conversation.getId());
            }
        }

        /**
         * The call button is matched by ID; any other tap, including on the row itself, counts as
         * opening the conversation.
         */
        @Override
        public void onClick(View v) {
            if (clickListener == null) return;
            if (v.getId() == callButton.getId()) {
                clickListener.onCallClick(this);
            } else {
                clickListener.onItemClick(this);
            }
        }

        /**
         * Returns the listener's answer, so the host decides whether the long click is consumed;
         * with no listener it is not.
         */
        @Override
        public boolean onLongClick(View v) {
            if (clickListener == null) return false;
            return clickListener.onItemLongClick(this);
        }

        public Conversation getConversation() {
            return conversation;
        }

        /**
         * Internal bridge; the adapter's conversationListener implements it to add the adapter and
         * the holder's conversation.
         */
        interface ConversationListener {
            void onItemClick(ConversationViewHolder holder);
            boolean onItemLongClick(ConversationViewHolder holder);
            void onCallClick(ConversationViewHolder holder);
        }
    }

    /**
     * Host callbacks for conversation rows, each given this adapter and the conversation last
     * bound to the tapped row; the return of onItemLongClick becomes the view's long-click result.
     */
    public interface ItemActionListener {

        void onItemClick(ConversationListAdapter adapter, Conversation conversation);
        boolean onItemLongClick(ConversationListAdapter adapter, Conversation conversation);
        void onCallClick(ConversationListAdapter adapter, Conversation conversation);
    }

    /**
     * Host callbacks for accept and deny taps on an invitation row, each given this adapter and
     * that row's conversation.
     */
    public interface InvitationActionListener {
        void onAccept(ConversationListAdapter adapter, Conversation conversation);
        void onDeny(ConversationListAdapter adapter, Conversation conversation);
    }

}
