/*
 * Wires a text field, a chip row and a suggestion list together. Each text change becomes the
 * query of a ParticipantQuery, and the suggestion adapter is then told to reload. Tapping a
 * suggestion adds its id to participants, adds a chip and clears the text, which resets the query.
 * Participants are kept in insertion order without duplicates, and every addition reports a copy
 * of the list to the listener. init must be called before any other method, since it inflates the
 * views these fields refer to.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ParticipantQuery;
import im.ananse.sdk.ui.adapters.AddressBarAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.util.TextDecor;
import im.ananse.sdk.ui.util.TextStyle;
import im.ananse.sdk.ui.util.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the participants of a conversation: typed text narrows the suggested users, a tapped
 * suggestion becomes a chip, and each change of the chosen participants is reported.
 */
public class AtlasAddressBar extends LinearLayout {
    protected EditText filter;
    protected FlowLayout chips;
    protected RecyclerView suggestions;
    protected ItemList<User> users;
    protected AddressBarAdapter adapter;
    protected UserStore userStore;
    protected Picasso picasso;
    /**
     * Order of addition is kept and matches the order of the chips; duplicates are refused in
     * addParticipant.
     */
    protected final List<String> participants = new ArrayList<>();
    private OnParticipantsChangedListener participantsListener;

    public AtlasAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public AtlasAddressBar init(ChatClient client, UserStore userStore, Picasso picasso) {
        this.userStore = userStore;
        this.picasso = picasso;
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.atlas_address_bar, this, true);
        chips = (FlowLayout) findViewById(R.id.atlas_address_bar_chips);
        filter = (EditText) findViewById(R.id.atlas_address_bar_text);
        suggestions = (RecyclerView) findViewById(R.id.atlas_address_bar_suggestions);
        users = new ParticipantQuery(client, getContext());
        adapter = new AddressBarAdapter(client, userStore, users, picasso);
        adapter.setColorScheme(buildColors(getContext()));
        adapter.setListener(new AddressBarAdapter.ContactClickListener() {
            @Override
            public void onContactClicked(User contact) {
                addParticipant(contact.getId());
                // Clearing the text also fires afterTextChanged with "", so the suggestions go
                // back to the unfiltered query.
                filter.setText("");
            }
        });
        suggestions.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestions.setAdapter(adapter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query must be set before notifyDataSetChanged, so the adapter reads size and
                // items under the new text.
                users.setQuery(s.toString());
                adapter.notifyDataSetChanged();
            }
        });
        return this;
    }

    /**
     * The colours of the user lists: title, e-mail, a user who is not yet a full user, and the
     * avatar.
     */
    static TextDecor buildColors(Context context) {
        return new TextDecor.Builder()
                .withPrimaryTextColor(context.getResources().getColor(R.color.atlas_color_primary_text))
                .withSecondaryTextColor(context.getResources().getColor(R.color.atlas_color_secondary_text))
                .withHintTextColor(context.getResources().getColor(R.color.atlas_color_hint_text))
                .withTextStyle(buildAvatarStyle(context))
                .build();
    }

    /**
     * Also used by AtlasConversationsRecyclerView for its avatars, so the colours of every avatar
     * follow these resources.
     */
    static TextStyle buildAvatarStyle(Context context) {
        return new TextStyle.Builder()
                .withTextColor(context.getResources().getColor(R.color.atlas_avatar_text))
                .withBackgroundColor(context.getResources().getColor(R.color.atlas_avatar_background))
                .withBorderColor(context.getResources().getColor(R.color.atlas_avatar_border))
                .withTypeface(Typeface.DEFAULT)
                .build();
    }

    public AtlasAddressBar setAddressBarCallback(AddressBarCallback callback) {
        return this;
    }

    public AtlasAddressBar setOnParticipantsChangedListener(OnParticipantsChangedListener listener) {
        this.participantsListener = listener;
        return this;
    }

    public AtlasAddressBar setTextWatcher(TextWatcher watcher) {
        // Adds the watcher next to the internal one rather than replacing it, so filtering keeps
        // working; filter is null before init.
        filter.addTextChangedListener(watcher);
        return this;
    }

    public void setSuggestionsVisibility(int visibility) {
        suggestions.setVisibility(visibility);
    }

    /**
     * Adds a chip for the participant, once, and reports the new list.
     */
    public void addParticipant(String participantId) {
        if (participants.contains(participantId)) return;
        participants.add(participantId);
        // The chip is inserted before the current last child, so whatever is last in chips stays
        // at the end. With three children it goes to index 2. With no children the index is -1,
        // which ViewGroup.addView treats as append.
        chips.addView(new ParticipantChip(getContext(), userStore, participantId, picasso, ParticipantChip.Size.SMALL), chips.getChildCount() - 1);
        if (participantsListener != null) {
            // A copy is passed, so the listener cannot change the internal list by modifying what
            // it receives.
            participantsListener.onParticipantsChanged(this, new ArrayList<>(participants));
        }
    }

    public List<String> getSelectedParticipantIds() {
        return new ArrayList<>(participants);
    }

    /**
     * Callbacks of the address bar beyond participant changes; none are needed yet.
     */
    public interface AddressBarCallback {
    }

    public interface OnParticipantsChangedListener {
        void onParticipantsChanged(AtlasAddressBar addressBar, List<String> participantIds);
    }
}
