/*
 * Represents one row of a cart display list, either a group header or a cart item, with the group
 * name and item passed in; the constructor fixes those three values, and only the grouped flag can
 * change afterwards.
 */
package com.garbevia.bestring.models;

public class ShoppingCartDisplayItem {

    /**
     * Starts false for every row and changes only through setGroupedItem.
     */
    private boolean isGroupedItem = false;
    private Type type;
    private String groupName;
    private ShoppingCartItem item;

    public ShoppingCartDisplayItem(Type type, String groupName, ShoppingCartItem item) {
        this.type = type;
        this.groupName = groupName;
        this.item = item;
    }

    public Type getType() {
        return type;
    }

    public String getGroupName() {
        return groupName;
    }

    public ShoppingCartItem getItem() {
        return item;
    }

    public boolean isGroupedItem() {
        return isGroupedItem;
    }

    public void setGroupedItem(boolean groupedItem) {
        isGroupedItem = groupedItem;
    }

    public enum Type {
        GROUP_HEADER, SHOPPING_CART_ITEM
    }

}
