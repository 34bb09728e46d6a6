package im.ananse.sdk.ui.util;

public final class TextLayout {
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int lineSpacing;
    private int letterSpacing;
    private TextStyle textStyle;

    /**
     * Values are copied when build() runs, so later builder calls leave this layout unchanged. The
     * TextStyle instance is shared, not copied. Fields never set stay 0 or null.
     */
    private TextLayout(Builder builder) {
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        lineSpacing = builder.lineSpacing;
        letterSpacing = builder.letterSpacing;
        textStyle = builder.textStyle;
    }



    /**
     * Each with* call returns the builder for chaining, and the last call for a field wins.
     */
    public static final class Builder {
        private TextStyle textStyle;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int lineSpacing;
        private int letterSpacing;

        public Builder() {
        }

        public Builder withPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Builder withTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public TextLayout build() {
            return new TextLayout(this);
        }

        public Builder withPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public Builder withPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public Builder withLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder withLetterSpacing(int letterSpacing) {
            this.letterSpacing = letterSpacing;
            return this;
        }
    }
}
