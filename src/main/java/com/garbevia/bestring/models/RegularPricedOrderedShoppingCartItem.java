/*
 * Pairs a cart item with a display price so a list of them sorts by that price, lowest first,
 * through compareTo; the wrapped item plays no part in the ordering.
 */
package com.garbevia.bestring.models;

import java.math.BigDecimal;

public class RegularPricedOrderedShoppingCartItem implements Comparable<RegularPricedOrderedShoppingCartItem>{
    private ShoppingCartItem shoppingCartItem;
    private BigDecimal displayPrice;

    public ShoppingCartItem getShoppingCartItem() {
        return shoppingCartItem;
    }

    public void setShoppingCartItem(ShoppingCartItem shoppingCartItem) {
        this.shoppingCartItem = shoppingCartItem;
    }

    public BigDecimal getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(BigDecimal displayPrice) {
        this.displayPrice = displayPrice;
    }

    /**
     * Uses BigDecimal.compareTo, so 2.0 and 2.00 rank equal; a null displayPrice on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(RegularPricedOrderedShoppingCartItem o) {
        return this.displayPrice.compareTo(o.getDisplayPrice());
    }
}
