/*
 * Collects a text color, four button background colors and a TextStyle from its Builder into one
 * object; its private fields are assigned only in the constructor.
 */
package im.ananse.sdk.ui.util;

public final class TextLayout {
    private int textColor;
    private int endButtonBackgroundColor;
    private int answerButtonBackgroundColor;
    private int disabledButtonBackgroundColor;
    private int enabledButtonBackgroundColor;
    private TextStyle textStyle;

    /**
     * Copies each builder field once; colors never set on the builder stay 0 and the style stays
     * null.
     */
    private TextLayout(Builder builder) {
        textColor = builder.textColor;
        endButtonBackgroundColor = builder.endButtonBackgroundColor;
        answerButtonBackgroundColor = builder.answerButtonBackgroundColor;
        disabledButtonBackgroundColor = builder.disabledButtonBackgroundColor;
        enabledButtonBackgroundColor = builder.enabledButtonBackgroundColor;
        textStyle = builder.textStyle;
    }



    /**
     * Each with method overwrites one value and returns this so calls chain; the order of calls
     * does not matter, and only the last value given for each field counts.
     */
    public static final class Builder {
        private TextStyle textStyle;
        private int textColor;
        private int endButtonBackgroundColor;
        private int answerButtonBackgroundColor;
        private int disabledButtonBackgroundColor;
        private int enabledButtonBackgroundColor;

        public Builder() {
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        /**
         * Every call makes a new TextLayout from the builder's current values, so one builder can
         * produce several layouts that differ by later changes.
         */
        public TextLayout build() {
            return new TextLayout(this);
        }

        public Builder withEndButtonBackgroundColor(int endButtonBackgroundColor) {
            this.endButtonBackgroundColor = endButtonBackgroundColor;
            return this;
        }

        public Builder withAnswerButtonBackgroundColor(int answerButtonBackgroundColor) {
            this.answerButtonBackgroundColor = answerButtonBackgroundColor;
            return this;
        }

        public Builder withDisabledButtonBackgroundColor(int disabledButtonBackgroundColor) {
            this.disabledButtonBackgroundColor = disabledButtonBackgroundColor;
            return this;
        }

        public Builder withEnabledButtonBackgroundColor(int enabledButtonBackgroundColor) {
            this.enabledButtonBackgroundColor = enabledButtonBackgroundColor;
            return this;
        }
    }
}
