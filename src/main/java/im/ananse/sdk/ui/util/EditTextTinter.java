package im.ananse.sdk.ui.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Tints the background and cursor of an {@link android.widget.EditText}.
 */
public final class EditTextTinter {

    /**
     * Tint background of editView
     *
     * @param editText view to be tinted
     * @param color color to tint view
     */
    public static void tintBackground(EditText editText, int color) {
        // The view must have a background. The filter goes onto the drawable the view currently
        // holds.
        editText.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints the cursor drawables through reflection on TextView internals; failures are ignored.
     */
    @SuppressWarnings("ConstantConditions")
    public static void tintCursor(EditText editText, int color) {
        try {
            // Reads private TextView fields. Any missing field, failed access or missing resource
            // ends in the catch below and leaves the cursor as it was.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int cursorDrawableRes = field.getInt(editText);

            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // Two drawables are loaded separately so each gets its own filter. The array then
            // replaces the editor's mCursorDrawable value.
            Drawable[] drawables = {editText.getContext().getResources().getDrawable(cursorDrawableRes),
                    editText.getContext().getResources().getDrawable(cursorDrawableRes)};
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            field.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }
}
