/*
 * Shared constants for classes that implement this interface: keyword type codes, a send mode
 * choice, tutorial slide drawables and the allowed hashtag positions.
 */
package com.evberen.riteforge.data;

import com.evberen.riteforge.R;

public interface AppConstants {
    enum KeywordType {
        /**
         * getValue() is the number stored in a keyword's keyType field: ENHANCE is 0 and UNDO is
         * 1.
         */
        ENHANCE(0), UNDO(1);
        private final int value;
        KeywordType(final int value) {
            this.value = value;
        }
        public int getValue() { return value; }
    }
    enum MessageSendMode {
        QUEUE,
        SEND_NOW
    }
    int[] tutorialSlides = new int[]{
            R.drawable.tutorial_slide1, R.drawable.tutorial_slide2,
            R.drawable.tutorial_slide3
    };
    /**
     * Index 0, "auto", is the default hashtag position for new keywords and for migrated ones.
     */
    String[] hashtagPositions = {"auto", "end"};
}
