package im.ananse.sdk.ui.util;

public final class TextDecor {
    private int lineWidth;
    private int lineHeight;
    private int gapSize;
    private TextStyle textStyle;

    /**
     * Copies each builder value, so later builder calls leave this decor unchanged. The TextStyle
     * instance is shared, and fields never set stay 0 or null.
     */
    private TextDecor(Builder builder) {
        lineWidth = builder.lineWidth;
        lineHeight = builder.lineHeight;
        gapSize = builder.gapSize;
        textStyle = builder.textStyle;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getGapSize() {
        return gapSize;
    }



    /**
     * Each with* call returns the builder for chaining, and the last call for a field wins. One
     * builder can build several independent decors.
     */
    public static final class Builder {
        private TextStyle textStyle;
        private int lineWidth;
        private int lineHeight;
        private int gapSize;

        public Builder() {
        }

        public Builder withLineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder withTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public TextDecor build() {
            return new TextDecor(this);
        }

        public Builder withLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
            return this;
        }

        public Builder withGapSize(int gapSize) {
            this.gapSize = gapSize;
            return this;
        }
    }
}
