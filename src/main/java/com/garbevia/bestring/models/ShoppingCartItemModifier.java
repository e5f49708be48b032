/*
 * Wraps a Modifier with the unit price it adds to a cart item, works out totals for a quantity and
 * formats the modifier for the cart using the ShoppingCart singleton's currency. Ordering uses the
 * modifier id, while equals and hashCode both go through the wrapped Modifier so they agree.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.Objects;

public class ShoppingCartItemModifier implements Comparable<ShoppingCartItemModifier> {

    private Modifier modifier;
    private BigDecimal finalPrice;

    public ShoppingCartItemModifier() {

    }

    /**
     * The price is fixed here from getAdjustedPrice at the given tax rate; a later rate change is
     * not picked up unless setFinalPrice is called.
     */
    public ShoppingCartItemModifier(Modifier modifier, double taxRate) {
        this.modifier = modifier;
        this.finalPrice = modifier.getAdjustedPrice(taxRate);
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Unit price times quantity, e.g. 0.75 × 4 = 3.00; a quantity of 0 gives zero.
     */
    public BigDecimal getTotalPrice(int quantity) {
        return finalPrice.multiply(new BigDecimal(quantity));
    }

    @Override
    public int compareTo(ShoppingCartItemModifier o) {
        return Long.compare(modifier.getId(), o.getModifier().getId());
    }

    @Override
    public boolean equals(Object obj) {
        ShoppingCartItemModifier otherModifier = (ShoppingCartItemModifier) obj;
        return modifier.equals(otherModifier.getModifier());
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifier);
    }

    /**
     * Appends " +" and the formatted price only when finalPrice is above zero; a zero or negative
     * price shows the description alone.
     */
    public String toStringForCart() {
        String priceString = "";
        if (finalPrice.compareTo(BigDecimal.ZERO) > 0) {
            priceString = " +" + DisplayPriceFormatter.format(finalPrice, ShoppingCart.getInstance().getShoppingCartCurrency());
        }
        return modifier.toDescriptionString() + priceString;
    }

    /**
     * The clone shares the same Modifier object and BigDecimal price.
     */
    @Override
    public ShoppingCartItemModifier clone() {
        ShoppingCartItemModifier cloned = new ShoppingCartItemModifier();
        cloned.setModifier(this.modifier);
        cloned.setFinalPrice(finalPrice);
        return cloned;
    }
}
