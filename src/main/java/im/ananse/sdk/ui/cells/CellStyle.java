/*
 * Holds the appearance of message cells as paired values: one set for the user's own messages (Me)
 * and one for everyone else's (Them). A Builder collects the values, and build copies them into a
 * new CellStyle; any value that is never set stays 0, 0f or null. After building, only the two
 * fonts can still be replaced, through setFontMe and setFontThem. Cell factories receive the style
 * through setStyle and pick the Me or Them value according to whether the message is the user's
 * own.
 */
package im.ananse.sdk.ui.cells;

import android.graphics.Typeface;

/**
 * <code>CellStyle</code> stores formatting attributes for message cells.
 */
public class CellStyle {

    /**
     * Background color of the own-message bubble; CallHistoryCell applies it to the
     * GradientDrawable background.
     */
    private int colorMe;
    private int textColorMe;
    /**
     * Passed as the style argument of TextView.setTypeface together with fontMe, so it takes
     * Typeface style constants such as Typeface.BOLD.
     */
    private int fontStyleMe;
    /**
     * Applied in pixels, because CallHistoryCell sets it with TypedValue.COMPLEX_UNIT_PX.
     */
    private float textSizeMe;
    private Typeface fontMe;
    private int colorThem;
    private int textColorThem;
    private int fontStyleThem;
    private float textSizeThem;
    private Typeface fontThem;
    /**
     * Private, so instances only come from Builder.build; each build call makes a separate
     * CellStyle, and later Builder changes don't reach it.
     */
    private CellStyle(Builder builder) {
        colorMe = builder.colorMe;
        textColorMe = builder.textColorMe;
        fontStyleMe = builder.fontStyleMe;
        textSizeMe = builder.textSizeMe;
        setFontMe(builder.fontMe);
        colorThem = builder.colorThem;
        textColorThem = builder.textColorThem;
        fontStyleThem = builder.fontStyleThem;
        textSizeThem = builder.textSizeThem;
        setFontThem(builder.fontThem);
    }

    public int getColorMe() {
        return colorMe;
    }

    public void setFontMe(Typeface fontMe) {
        this.fontMe = fontMe;
    }

    public int getTextColorMe() {
        return textColorMe;
    }

    public void setFontThem(Typeface fontThem) {
        this.fontThem = fontThem;
    }

    public int getFontStyleMe() {
        return fontStyleMe;
    }

    public float getTextSizeMe() {
        return textSizeMe;
    }

    public Typeface getFontMe() {
        return fontMe;
    }

    public int getColorThem() {
        return colorThem;
    }

    public int getTextColorThem() {
        return textColorThem;
    }

    public int getFontStyleThem() {
        return fontStyleThem;
    }

    public float getTextSizeThem() {
        return textSizeThem;
    }

    public Typeface getFontThem() {
        return fontThem;
    }

    /**
     * Each with method returns the same Builder for chaining, and the calls may come in any order.
     */
    public static final class Builder {
        private int colorMe;
        private int textColorMe;
        private int fontStyleMe;
        private float textSizeMe;
        private Typeface fontMe;
        private int colorThem;
        private int textColorThem;
        private int fontStyleThem;
        private float textSizeThem;
        private Typeface fontThem;

        public Builder() {
        }

        public Builder withTextSizeMe(float val) {
            textSizeMe = val;
            return this;
        }

        public Builder withColorMe(int val) {
            colorMe = val;
            return this;
        }

        public Builder withFontMe(Typeface val) {
            fontMe = val;
            return this;
        }

        public CellStyle build() {
            return new CellStyle(this);
        }

        public Builder withTextSizeThem(float val) {
            textSizeThem = val;
            return this;
        }

        public Builder withTextColorMe(int val) {
            textColorMe = val;
            return this;
        }

        public Builder withFontThem(Typeface val) {
            fontThem = val;
            return this;
        }

        public Builder withFontStyleMe(int val) {
            fontStyleMe = val;
            return this;
        }

        public Builder withColorThem(int val) {
            colorThem = val;
            return this;
        }

        public Builder withTextColorThem(int val) {
            textColorThem = val;
            return this;
        }

        public Builder withFontStyleThem(int val) {
            fontStyleThem = val;
            return this;
        }
    }
}
