/*
 * Copies one cart modifier into an order line that can stand apart from the cart. Its ids, trait
 * name, action, placement, prices and text are taken once, at construction. Two text forms are
 * offered: plain text for tickets, and text with a positive extra price for receipts.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

/**
 * A modifier of an ordered item, as sent to the server and kept in the order JSON. quantity is the
 * quantity of the item it belongs to; description is kept so receipts can be printed again from
 * the stored order.
 */
public class OrderItemModifier {
    private long modifierId;
    private long traitId;
    private String traitName;
    private ModifierAction action;
    private ModifierPlacement placement;
    private BigDecimal price;
    private BigDecimal finalPrice;
    private int quantity;
    private String description;

    /**
     * Reads the Modifier and its Trait once and keeps copies of their values, so the description
     * and prices stay as they were when ordered. A null modifier or trait throws
     * NullPointerException.
     */
    public OrderItemModifier(ShoppingCartItemModifier shoppingCartItemModifier, int quantity) {
        Modifier modifier = shoppingCartItemModifier.getModifier();
        modifierId = modifier.getId();
        traitId = modifier.getTrait().getId();
        traitName = modifier.getTrait().getName();
        action = modifier.getAction();
        placement = modifier.getPlacement();
        price = modifier.getPrice();
        finalPrice = shoppingCartItemModifier.getFinalPrice();
        // The quantity comes from the caller, not from the modifier, so it matches the item the
        // modifier belongs to.
        this.quantity = quantity;
        description = modifier.toDescriptionString();
    }

    /**
     * Kitchen and bar tickets: the modifier text only.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Customer receipts: the text plus the unit price when it costs extra, e.g. "Add Bacon +1.50",
     * as the cart shows it.
     */
    public String getDescriptionToPrint() {
        // Only a positive finalPrice is printed. A null, zero or negative finalPrice gives the
        // bare text, so a free "No Onions" prints with no price.
        if (finalPrice != null && finalPrice.compareTo(BigDecimal.ZERO) > 0) {
            return description + " +" + DisplayPriceFormatter.formatNoCurrency(finalPrice);
        }
        return description;
    }
}
