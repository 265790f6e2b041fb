package com.evberen.riteforge.ui.recyclerviewchoicemode;

/**
 * The app's name for recyclerview-multiselect's action-mode callback; ending the action mode
 * makes the selector unselectable again.
 */
public abstract class ModalMultiSelectorCallback extends com.bignerdranch.android.multiselector.ModalMultiSelectorCallback {

    public ModalMultiSelectorCallback(MultiSelector multiSelector) {
        super(multiSelector);
    }
}
