/*
 * Builds and animates a three-dot typing indicator for LayerView: createView makes a horizontal
 * layout of three dots, and bindView passes that layout and the participant map to updateDots.
 * State lives in view tags, not fields: the layout's tag holds the dot list, and the first dot's
 * tag records whether pulsing was started. Each dot loops through a fade-out and a fade-in that
 * restart each other, offset 200 ms apart.
 */
package im.ananse.sdk.ui.typing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.ananse.sdk.ui.LayerView;
import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.listeners.PlaybackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypingIndicatorAdapter implements LayerView.ViewFactory {
    private static final String TAG = TypingIndicatorAdapter.class.getSimpleName();
    private static final int dotDrawableId = R.drawable.atlas_typing_indicator_dot;
    /**
     * Eases in with 1 - cos(x·π/2). At x = 0.5 it gives about 0.29, so half the time yields under
     * a third of the alpha change; x = 1 gives 1.
     */
    private final Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return (float) (1 - Math.cos(input * Math.PI / 2));
        }
    };

    @Override
    public View createView(Context context) {
        return createDotsLayout(context);
    }

    @Override
    public void bindView(View view, Map map) {
        updateDots((LinearLayout) view, map);
    }

    /**
     * Splits duration evenly, so 600 ms gives 300 ms out and 300 ms in. The delay applies only to
     * the first fade-out, because each listener zeroes the other's offset before restarting it.
     */
    private void pulseDot(final View view, final long duration, final long delay) {
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration / 2);
        fadeOut.setStartOffset(delay);
        fadeOut.setInterpolator(interpolator);

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(duration / 2);
        fadeIn.setStartOffset(0);
        fadeIn.setInterpolator(interpolator);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // reset() clears the ended state so the same Animation object can start again.
                fadeIn.setStartOffset(0);
                fadeIn.reset();
                view.startAnimation(fadeIn);
            }
        });

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOut.setStartOffset(0);
                fadeOut.reset();
                view.startAnimation(fadeOut);
            }
        });

        view.startAnimation(fadeOut);
    }

    public void updateDots(LinearLayout layout, Map<String, PlaybackListener.PlaybackState> participants) {
        List<View> dots = (List<View>) layout.getTag();
        View dot1 = dots.get(0);
        View dot2 = dots.get(1);
        View dot3 = dots.get(2);
        Boolean pulsing = (Boolean) dot1.getTag();
        if (pulsing == null) {
            pulsing = false;
        }

        // Only two transitions act: pulsing with an empty map clears the dots, and idle with a
        // non-empty map starts them. Binding again in the same state does nothing, so animations
        // don't restart; a null tag on first use counts as idle.
        if (pulsing && participants.isEmpty()) {
            dot1.clearAnimation();
            dot2.clearAnimation();
            dot3.clearAnimation();
            dot1.setTag(false);
        } else if (!pulsing && !participants.isEmpty()) {
            // This view alpha is not restored when animations are cleared, so stopped dots stay at
            // 0.31.
            dot1.setAlpha(0.31f);
            dot2.setAlpha(0.31f);
            dot3.setAlpha(0.31f);

            // Offsets of 0, 200 and 400 ms on a 600 ms cycle start the dots a third of a cycle
            // apart, so the fade runs from the first dot to the third.
            pulseDot(dot1, 600, 0);
            pulseDot(dot2, 600, 200);
            pulseDot(dot3, 600, 400);

            dot1.setTag(true);
        }
    }

    /**
     * Root gets wrap-content FrameLayout params, the message-cell minimum size and the
     * message-cell background, all from resources.
     */
    public LinearLayout createDotsLayout(Context context) {
        Resources resources = context.getResources();
        int messageCellMinWidth = resources.getDimensionPixelSize(R.dimen.atlas_message_item_cell_min_width);
        int messageCellMinHeight = resources.getDimensionPixelSize(R.dimen.atlas_message_item_cell_min_height);
        int dotDimension = resources.getDimensionPixelSize(R.dimen.atlas_typing_indicator_dot_size);
        int dotSpace = resources.getDimensionPixelSize(R.dimen.atlas_typing_indicator_dot_space);

        // Root layout
        LinearLayout layout = new LinearLayout(context);
        layout.setMinimumWidth(messageCellMinWidth);
        layout.setMinimumHeight(messageCellMinHeight);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable messageThemDrawable = resources.getDrawable(R.drawable.atlas_message_item_cell_them);
        layout.setBackgroundDrawable(messageThemDrawable);
        // List order fixes the indices 0, 1 and 2 that updateDots reads as dot1, dot2 and dot3.
        List<View> dots = new ArrayList<>(3);
        // Dots
        final ImageView dot1 = new ImageView(context);
        LinearLayout.LayoutParams dot1Params = new LinearLayout.LayoutParams(dotDimension, dotDimension);
        // Only the first two dots get a right margin, so space falls just between dots.
        dot1Params.setMargins(0, 0, dotSpace, 0);
        dot1.setLayoutParams(dot1Params);
        dot1.setBackgroundDrawable(resources.getDrawable(dotDrawableId));
        dots.add(dot1);
        layout.addView(dot1);

        final ImageView dot2 = new ImageView(context);
        LinearLayout.LayoutParams dot2Params = new LinearLayout.LayoutParams(dotDimension, dotDimension);
        dot2Params.setMargins(0, 0, dotSpace, 0);
        dot2.setLayoutParams(dot2Params);
        dot2.setBackgroundDrawable(resources.getDrawable(dotDrawableId));
        dots.add(dot2);
        layout.addView(dot2);

        final ImageView dot3 = new ImageView(context);
        dot3.setLayoutParams(new LinearLayout.LayoutParams(dotDimension, dotDimension));
        dot3.setBackgroundDrawable(resources.getDrawable(dotDrawableId));
        dots.add(dot3);
        layout.addView(dot3);

        // updateDots needs this tag; without it the cast yields null and dots.get throws.
        layout.setTag(dots);
        return layout;
    }
}
