/*
 * TabProduct is a cart item that also records which tab it belongs to and a checked flag. The
 * conversion constructor takes its fields from a clone of the given item rather than from the item
 * itself. The clone override builds a new TabProduct field by field, cloning each modifier,
 * subproduct and discount into fresh lists.
 */
package com.garbevia.bestring.models;

import java.util.ArrayList;

/**
 * Model to store Tab Products, added to current Tab.
 * Extends ShoppingCartItem class to have the versatility to use same methods/functions.
 */
public class TabProduct extends ShoppingCartItem {

    private long tabId;
    private boolean checked;

    public TabProduct() {

    }

    public TabProduct(ShoppingCartItem shoppingCartItem) {

        // Only cart-item fields are set here; tabId stays 0 and checked stays false, so callers
        // set tabId afterwards.
        ShoppingCartItem cloned = shoppingCartItem.clone();

        this.setProduct(cloned.getProduct());
        this.setStatus(cloned.getStatus());

        this.setFinalPrice(cloned.getFinalPrice());
        this.setQuantity(cloned.getQuantity());
        this.setDiscounts(cloned.getDiscounts());
        this.setSubShoppingCartItems(cloned.getSubShoppingCartItems());
        this.setModifiers(cloned.getModifiers());
        this.setAddingTimestamps(cloned.getAddingTimestamps());
        this.setGroupCreationTimestamp(cloned.getGroupCreationTimestamp());
    }

    public long getTabId() {

        return tabId;
    }

    public void setTabId(long tabId) {

        this.tabId = tabId;
    }

    public boolean isChecked() {

        return checked;
    }

    public void setChecked(boolean checked) {

        this.checked = checked;
    }

    @Override
    public String toString() {

        // For example, quantity 2 gives "(2) " followed by the product's display name; a null
        // product would throw here.
        return "(" + getQuantity() + ") " + getProduct().getDisplayName();
    }

    @Override
    public TabProduct clone() {
        // tabId is carried over but checked is not, so every clone starts unchecked.
        TabProduct cloned = new TabProduct();

        cloned.tabId = this.tabId;
        cloned.setProduct(getProduct());
        cloned.setStatus(getStatus());
        cloned.setQuantity(getQuantity());

        cloned.setFinalPrice(getFinalPrice());

        // Each list starts empty and stays empty when the source list is null or empty, so the
        // clone never holds a null modifiers, subproducts or discounts list.
        cloned.setModifiers(new ArrayList<>());
        if (getModifiers() != null && getModifiers().size() > 0) {
            for (ShoppingCartItemModifier shoppingCartItemModifier : getModifiers()) {
                //For loop to clone the modifiers.
                cloned.getModifiers().add(shoppingCartItemModifier.clone());
            }
        }

        cloned.setSubShoppingCartItems(new ArrayList<>());
        if (getSubShoppingCartItems() != null && getSubShoppingCartItems().size() > 0) {
            for (SubShoppingCartItem subShoppingCartItem : getSubShoppingCartItems()) {
                //For loop to clone the subproducts.
                cloned.getSubShoppingCartItems().add(subShoppingCartItem.clone());
            }
        }

        cloned.setDiscounts(new ArrayList<>());
        if (getDiscounts() != null && getDiscounts().size() > 0) {
            for (OrderItemDiscount discount : getDiscounts()) {
                //For loop to clone the discounts.
                cloned.getDiscounts().add(discount.clone());
            }
        }

        cloned.getAddingTimestamps().addAll(getAddingTimestamps());
        cloned.setGroupCreationTimestamp(getGroupCreationTimestamp());

        return cloned;
    }
}
