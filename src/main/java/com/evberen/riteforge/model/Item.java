/*
 * Base for list entries that report a numeric type so a mixed list can tell its entries apart.
 */
package com.evberen.riteforge.model;

public abstract class Item {

    public abstract int getItemType();
}
