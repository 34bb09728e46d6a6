package im.ananse.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.util.TextStyle;
import im.ananse.sdk.ui.util.images.avatars.AvatarTag;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Round avatar of one or more participants: the picture of a single participant with an avatar
 * URL, else a circle with initials drawn in the TextStyle's text, background and border colours.
 */
public class AtlasAvatar extends ImageView {
    /**
     * Width and height of the drawn initials bitmap, in pixels.
     */
    private static final int SIZE = 96;
    private UserStore userStore;
    private Picasso picasso;
    private TextStyle style;
    /**
     * A LinkedHashSet drops repeated ids but keeps their order, which decides whose initials come
     * first.
     */
    private final Set<String> participants = new LinkedHashSet<>();

    public AtlasAvatar(Context context) {
        super(context);
    }

    public AtlasAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasAvatar init(UserStore userStore, Picasso picasso) {
        this.userStore = userStore;
        this.picasso = picasso;
        return this;
    }

    public AtlasAvatar setStyle(TextStyle style) {
        this.style = style;
        return this;
    }

    public AtlasAvatar setParticipant(String participantId) {
        return setParticipants(participantId);
    }

    public AtlasAvatar setParticipants(String... participantIds) {
        return setParticipants(Arrays.asList(participantIds));
    }

    public AtlasAvatar setParticipants(Set<String> participantIds) {
        // The cast selects the private Collection overload; without it this call would resolve to
        // itself and recurse.
        return setParticipants((Collection<String>) participantIds);
    }

    /**
     * Requires init first, because userStore is used without a check.
     */
    private AtlasAvatar setParticipants(Collection<String> participantIds) {
        participants.clear();
        participants.addAll(participantIds);
        StringBuilder initials = new StringBuilder();
        String avatarUrl = null;
        for (String id : participants) {
            User user = userStore.getUser(id);
            // Falls back to the raw id when the user is unknown or has no name.
            String name = user == null || user.getName() == null || user.getName().isEmpty() ? id : user.getName();
            // At most two initials, taken from the first participants in order. For example, ids
            // whose names are "ann", "Bob" and "cy" give "AB".
            if (initials.length() < 2 && name != null && !name.isEmpty()) {
                initials.append(Character.toUpperCase(name.charAt(0)));
            }
            // Overwritten on every pass, so it holds the last participant's URL. It is only used
            // below when there is exactly one participant.
            avatarUrl = user == null ? null : user.getAvatarUrl();
        }
        setImageBitmap(drawInitials(initials.toString()));
        if (participants.size() == 1 && avatarUrl != null && !avatarUrl.isEmpty() && picasso != null) {
            // The initials bitmap just set is the placeholder until the picture loads. The
            // AvatarTag carries the participant id so Picasso requests can be grouped by it.
            picasso.load(avatarUrl).placeholder(getDrawable()).tag(new AvatarTag(participants.iterator().next())).into(this);
        }
        return this;
    }

    private Bitmap drawInitials(String initials) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style == null ? 0xFF9E9E9E : style.getBorderColor());
        // The full circle in the border colour, with the slightly smaller background circle drawn
        // over it, leaves a 3-pixel ring.
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(style == null ? 0xFFBDBDBD : style.getBackgroundColor());
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 3, paint);
        paint.setColor(style == null ? 0xFFFFFFFF : style.getTextColor());
        if (style != null && style.getTypeface() != null) paint.setTypeface(style.getTypeface());
        paint.setTextSize(SIZE / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline to
        // centre the glyphs vertically. The text size is 96 / 2.5 = 38.4 pixels.
        canvas.drawText(initials, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }
}
