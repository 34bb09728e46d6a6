/*
 * Fixed set of primary, secondary and hint text colors plus an optional TextStyle, built once
 * through its Builder and read through getters; nothing changes after build.
 */
package im.ananse.sdk.ui.util;

public final class TextDecor {
    private int primaryTextColor;
    private int secondaryTextColor;
    private int hintTextColor;
    private TextStyle textStyle;

    /**
     * Private and called only by build, which copies the builder's current values; unset colors
     * are 0 and an unset style is null.
     */
    private TextDecor(Builder builder) {
        primaryTextColor = builder.primaryTextColor;
        secondaryTextColor = builder.secondaryTextColor;
        hintTextColor = builder.hintTextColor;
        textStyle = builder.textStyle;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getHintTextColor() {
        return hintTextColor;
    }



    /**
     * Reusable: each with call returns this for chaining, and every build makes a new independent
     * TextDecor from the values at that moment.
     */
    public static final class Builder {
        private TextStyle textStyle;
        private int primaryTextColor;
        private int secondaryTextColor;
        private int hintTextColor;

        public Builder() {
        }

        public Builder withPrimaryTextColor(int primaryTextColor) {
            this.primaryTextColor = primaryTextColor;
            return this;
        }

        public Builder withTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public TextDecor build() {
            return new TextDecor(this);
        }

        public Builder withSecondaryTextColor(int secondaryTextColor) {
            this.secondaryTextColor = secondaryTextColor;
            return this;
        }

        public Builder withHintTextColor(int hintTextColor) {
            this.hintTextColor = hintTextColor;
            return this;
        }
    }
}
