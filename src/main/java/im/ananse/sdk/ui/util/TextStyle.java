package im.ananse.sdk.ui.util;

import android.graphics.Typeface;

public final class TextStyle {
    private int fontSize;
    private int fontWeight;
    private Typeface typeface;
    private int fontColor;

    /**
     * Copies each builder value, so later builder calls leave this style unchanged. Fields never
     * set stay 0 or null, and a color of 0 is fully transparent.
     */
    private TextStyle(Builder builder) {
        fontSize = builder.fontSize;
        fontWeight = builder.fontWeight;
        typeface = builder.typeface;
        fontColor = builder.fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontWeight() {
        return fontWeight;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getFontColor() {
        return fontColor;
    }



    /**
     * Each with* call returns the builder for chaining, and the last call for a field wins. One
     * builder can build several independent styles.
     */
    public static final class Builder {
        private int fontColor;
        private int fontSize;
        private int fontWeight;
        private Typeface typeface;

        public Builder() {
        }

        public Builder withFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder withTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public TextStyle build() {
            return new TextStyle(this);
        }

        public Builder withFontWeight(int fontWeight) {
            this.fontWeight = fontWeight;
            return this;
        }

        public Builder withFontColor(int fontColor) {
            this.fontColor = fontColor;
            return this;
        }
    }
}
