/*
 * Read-only view of one combo choice inside a FullCloudTabItem, with its own discounts and
 * modifiers. Like the parent item, it has only getters, so its fields hold whatever was written
 * into them directly.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.OrderItemDiscount;

import java.math.BigDecimal;
import java.util.List;

/**
 * A combo choice of a cloud tab item as the server returns it. priceChange is summed over the
 * parent item's quantity.
 */
public class FullCloudTabSubItem {
    private long id;
    private long productId;
    private String productDescription;
    /**
     * The sub item's own count, kept separately from the parent item's quantity.
     */
    private int quantity;
    private BigDecimal price;
    /**
     * Prices come in pairs, price with finalPrice and priceChange with finalPriceChange. Because
     * the change values are totals over the parent's quantity, a change of 0.50 per unit on a
     * parent with quantity 3 reads 1.50.
     */
    private BigDecimal priceChange;
    private BigDecimal finalPrice;
    private BigDecimal finalPriceChange;
    private List<OrderItemDiscount> discounts;
    private List<CloudTabItemModifier> modifiers;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceChange() {
        return priceChange;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public BigDecimal getFinalPriceChange() {
        return finalPriceChange;
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public List<CloudTabItemModifier> getModifiers() {
        return modifiers;
    }
}
