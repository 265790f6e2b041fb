/*
 * List entry holding a plain string, reporting type 0 to set it apart from post entries.
 */
package com.evberen.riteforge.model;

public class TextItem extends Item {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
