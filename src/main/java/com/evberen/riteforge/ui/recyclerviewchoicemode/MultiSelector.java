package com.evberen.riteforge.ui.recyclerviewchoicemode;

/**
 * The app's name for recyclerview-multiselect's MultiSelector, which tracks the selectable state
 * and the selected adapter positions of the queue.
 */
public class MultiSelector extends com.bignerdranch.android.multiselector.MultiSelector {
}
