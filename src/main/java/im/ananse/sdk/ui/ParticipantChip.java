/*
 * Builds a horizontal chip holding one participant's avatar for placement in a FlowLayout. SMALL
 * uses the small height and margin and resizes the avatar to a square of that height, while MEDIUM
 * and LARGE both keep the default dimensions. The chip gets wrap-content width, the chosen fixed
 * height and equal margins on all sides, and its avatar is initialized from the user store and
 * Picasso for the given participant id.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.util.views.FlowLayout;

public class ParticipantChip extends LinearLayout {
    private AtlasAvatar avatar;
    private String participantId;

    public ParticipantChip(Context context, UserStore userStore, String participantId, Picasso picasso, Size chipSize) {
        super(context);
        LayoutInflater liInflater = LayoutInflater.from(context);
        Resources resources = getContext().getResources();

        this.participantId = participantId;

        liInflater.inflate(R.layout.participant_avatar_chip, this, true);
        avatar = (AtlasAvatar) findViewById(R.id.avatar);

        // setup size
        int height = resources.getDimensionPixelSize(R.dimen.atlas_chip_height);
        int margin = resources.getDimensionPixelSize(R.dimen.atlas_chip_margin);

        // setup style
        if (chipSize == Size.SMALL) {
            // setup size
            height = resources.getDimensionPixelSize(R.dimen.atlas_chip_height_small);
            margin = resources.getDimensionPixelSize(R.dimen.atlas_chip_margin_small);
            // Only SMALL overrides the avatar's size; other sizes keep what the inflated layout
            // gives it.
            avatar.setLayoutParams(new LayoutParams(height, height));
        }

        // For example, SMALL gives the chip and the avatar square the same atlas_chip_height_small
        // height.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        lp.setMargins(margin, margin, margin, margin);

        setLayoutParams(lp);
        setOrientation(HORIZONTAL);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.atlas_participant_chip_background));

        // fetch user and update avatar
        userStore.getUser(participantId);
        avatar.init(userStore, picasso).setParticipants(participantId);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public enum Size {
        SMALL,
        MEDIUM,
        LARGE
    }
}
