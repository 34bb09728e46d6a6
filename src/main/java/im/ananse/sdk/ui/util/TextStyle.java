/*
 * Unchangeable look for a piece of text, holding background, text and border colors plus a
 * typeface. It is set only through its Builder and shared by reference from ChatTheme, TextDecor
 * and TextLayout.
 */
package im.ananse.sdk.ui.util;

import android.graphics.Typeface;

public final class TextStyle {
    private int backgroundColor;
    private int textColor;
    private Typeface typeface;
    private int borderColor;

    /**
     * Copies the builder's current values; unset colors stay 0 and an unset typeface stays null.
     */
    private TextStyle(Builder builder) {
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        typeface = builder.typeface;
        borderColor = builder.borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getBorderColor() {
        return borderColor;
    }



    /**
     * Each with call returns this for chaining; build can be called again to get another TextStyle
     * with the values at that time.
     */
    public static final class Builder {
        private int borderColor;
        private int backgroundColor;
        private int textColor;
        private Typeface typeface;

        public Builder() {
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public TextStyle build() {
            return new TextStyle(this);
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }
    }
}
