/*
 * Holds the colors, sizes, typefaces and text style that a chat view draws with, filled once from
 * a Builder. The Builder collects values through chained with calls, and build copies each one
 * into a new ChatTheme, so later builder changes do not reach themes already built. Any value
 * never set comes out as 0 for ints and as null for typefaces and the style. After building, only
 * the five typefaces can be replaced, through their setters.
 */
package im.ananse.sdk.ui.util;

import android.graphics.Typeface;

public final class ChatTheme {
    private Typeface titleTypeface;
    private Typeface subtitleTypeface;
    private Typeface captionTypeface;
    private Typeface timeTypeface;
    private Typeface linkTypeface;
    /**
     * Colors are plain ints with no conversion here, passed through exactly as given to the
     * builder.
     */
    private int titleColor;
    /**
     * Sizes are ints stored as given; this class applies no unit.
     */
    private int titleSize;
    private int subtitleColor;
    private int subtitleSize;
    private int captionColor;
    private int captionSize;
    private int timeColor;
    private int timeSize;
    private int backgroundColor;
    private int linkSize;
    private int dateColor;
    /**
     * Held by reference, so the same TextStyle object is shared by every theme built from one
     * builder.
     */
    private TextStyle textStyle;

    /**
     * Private, so build is the only way in; every field is copied, with typefaces passed through
     * their setters.
     */
    private ChatTheme(Builder builder) {
        titleColor = builder.titleColor;
        titleSize = builder.titleSize;
        // ChatTheme is final, so these setter calls in the constructor run only the plain
        // assignments shown.
        setTitleTypeface(builder.titleTypeface);
        subtitleColor = builder.subtitleColor;
        subtitleSize = builder.subtitleSize;
        setSubtitleTypeface(builder.subtitleTypeface);
        captionColor = builder.captionColor;
        captionSize = builder.captionSize;
        setCaptionTypeface(builder.captionTypeface);
        timeColor = builder.timeColor;
        timeSize = builder.timeSize;
        setTimeTypeface(builder.timeTypeface);
        backgroundColor = builder.backgroundColor;
        linkSize = builder.linkSize;
        // The Builder has no with method for the link typeface, so a new theme's link typeface is
        // null until setLinkTypeface is called on the theme.
        setLinkTypeface(builder.linkTypeface);
        dateColor = builder.dateColor;
        textStyle = builder.textStyle;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getLinkSize() {
        return linkSize;
    }

    /**
     * Typefaces are the only values that can change after build(). Colors, sizes and text style
     * stay as built.
     */
    public void setTitleTypeface(Typeface titleTypeface) {
        this.titleTypeface = titleTypeface;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setSubtitleTypeface(Typeface subtitleTypeface) {
        this.subtitleTypeface = subtitleTypeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public void setCaptionTypeface(Typeface captionTypeface) {
        this.captionTypeface = captionTypeface;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setTimeTypeface(Typeface timeTypeface) {
        this.timeTypeface = timeTypeface;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setLinkTypeface(Typeface linkTypeface) {
        this.linkTypeface = linkTypeface;
    }

    public Typeface getSubtitleTypeface() {
        return subtitleTypeface;
    }

    public int getCaptionColor() {
        return captionColor;
    }

    public int getCaptionSize() {
        return captionSize;
    }

    public Typeface getCaptionTypeface() {
        return captionTypeface;
    }

    public int getTimeColor() {
        return timeColor;
    }

    public int getTimeSize() {
        return timeSize;
    }

    public Typeface getTimeTypeface() {
        return timeTypeface;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Typeface getLinkTypeface() {
        return linkTypeface;
    }

    public int getDateColor() {
        return dateColor;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * Mutable and reusable: each with call overwrites one value and returns this for chaining, and
     * build may be called many times, each time taking a snapshot of the current values.
     */
    public static final class Builder {
        private int titleColor;
        private int titleSize;
        private Typeface titleTypeface;
        private int subtitleColor;
        private int subtitleSize;
        private Typeface subtitleTypeface;
        private int captionColor;
        private int captionSize;
        private Typeface captionTypeface;
        private int timeColor;
        private int timeSize;
        private Typeface timeTypeface;
        private int backgroundColor;
        private int linkSize;
        private Typeface linkTypeface;
        private int dateColor;
        private TextStyle textStyle;

        /**
         * Starts with every int at 0 and every reference at null.
         */
        public Builder() {
        }

        public Builder withTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder withTitleTypeface(Typeface titleTypeface) {
            // Null is accepted and simply leaves the title typeface null in the built theme.
            this.titleTypeface = titleTypeface;
            return this;
        }

        /**
         * Stores the reference; TextStyle has no setters, so the style cannot be altered through
         * its own API after it is shared.
         */
        public Builder withTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        /**
         * Each call returns a new theme; themes from the same builder share Typeface and TextStyle
         * objects but not their own fields.
         */
        public ChatTheme build() {
            return new ChatTheme(this);
        }

        public Builder withTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder withSubtitleTypeface(Typeface subtitleTypeface) {
            this.subtitleTypeface = subtitleTypeface;
            return this;
        }

        public Builder withSubtitleColor(int subtitleColor) {
            this.subtitleColor = subtitleColor;
            return this;
        }

        public Builder withCaptionTypeface(Typeface captionTypeface) {
            this.captionTypeface = captionTypeface;
            return this;
        }

        public Builder withSubtitleSize(int subtitleSize) {
            this.subtitleSize = subtitleSize;
            return this;
        }

        public Builder withTimeTypeface(Typeface timeTypeface) {
            this.timeTypeface = timeTypeface;
            return this;
        }

        public Builder withCaptionColor(int captionColor) {
            this.captionColor = captionColor;
            return this;
        }

        public Builder withCaptionSize(int captionSize) {
            this.captionSize = captionSize;
            return this;
        }

        public Builder withTimeColor(int timeColor) {
            this.timeColor = timeColor;
            return this;
        }

        public Builder withTimeSize(int timeSize) {
            this.timeSize = timeSize;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withLinkSize(int linkSize) {
            this.linkSize = linkSize;
            return this;
        }

        public Builder withDateColor(int dateColor) {
            this.dateColor = dateColor;
            return this;
        }
    }
}
