/*
 * Limits participant picking to invite mode: when invite mode is on, ids already in the group are
 * silently skipped by addParticipant. Outside invite mode it behaves like AtlasAddressBar, except
 * for the hint text on the filter field.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.UserStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the members of a new group, or in invite mode the people to add to a group, whose
 * present members cannot be picked again.
 */
public class AddUserView extends AtlasAddressBar {
    private boolean inviteMode;
    private List<String> existingParticipants = new ArrayList<>();

    public AddUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AddUserView init(ChatClient client, UserStore userStore, Picasso picasso) {
        super.init(client, userStore, picasso);
        // Must follow super.init, because filter exists only once the parent has inflated its
        // layout.
        filter.setHint(R.string.group_create_group_add_recipient);
        return this;
    }

    public AddUserView setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
        return this;
    }

    public AddUserView setExistingParticipants(List<String> participantIds) {
        // Copied so that later changes to the caller's list do not change which ids are blocked.
        this.existingParticipants = new ArrayList<>(participantIds);
        return this;
    }

    @Override
    public AddUserView setTextWatcher(TextWatcher watcher) {
        // Overridden only to narrow the return type so calls can be chained on AddUserView.
        super.setTextWatcher(watcher);
        return this;
    }

    @Override
    public void addParticipant(String participantId) {
        // Skips only in invite mode. Outside it, the existing participants list is ignored and the
        // parent's duplicate check is the only filter.
        if (!(inviteMode && existingParticipants.contains(participantId))) {
            super.addParticipant(participantId);
        }
    }
}
