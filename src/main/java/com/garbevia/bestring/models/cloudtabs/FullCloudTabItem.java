/*
 * Read-only view of one item on a cloud tab as fetched from the server, nesting the item's
 * discounts, its modifiers (CloudTabItemModifier) and its combo choices (FullCloudTabSubItem).
 * Only getters exist, so the values come from whatever writes the fields directly, and an instance
 * built in code keeps zero, null or default values.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItemDiscount;

import java.math.BigDecimal;
import java.util.List;

/**
 * An item of a cloud tab as the server returns it. price is the unit price, extendedFinalPrice the
 * unit price after discounts, modifiers and sub items.
 */
public class FullCloudTabItem {
    private long id;
    private long productId;
    private ProductStatus status;
    /**
     * price is per unit, so any line total must be derived by the caller; for example, price 2.50
     * with quantity 3 gives 7.50.
     */
    private int quantity;
    private BigDecimal price;
    /**
     * taxRate is a double, unlike the BigDecimal prices, so arithmetic that mixes it with prices
     * needs a conversion such as BigDecimal.valueOf.
     */
    private double taxRate;
    private BigDecimal extendedFinalPrice;
    /**
     * The list fields have no initializer and are null, not empty, when nothing was set, so check
     * for null before iterating.
     */
    private List<OrderItemDiscount> discounts;
    private List<CloudTabItemModifier> modifiers;
    private List<FullCloudTabSubItem> subItems;
    private ProductClass productClass;
    private String customDescription;
    /**
     * Boxed Long, so it may be null; unboxing it into a long without a null check throws
     * NullPointerException.
     */
    private Long groupCreationTimestamp;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public BigDecimal getExtendedFinalPrice() {
        return extendedFinalPrice;
    }

    public List<OrderItemDiscount> getDiscounts() {
        return discounts;
    }

    public List<CloudTabItemModifier> getModifiers() {
        return modifiers;
    }

    public List<FullCloudTabSubItem> getSubItems() {
        return subItems;
    }

    public ProductClass getProductClass() {
        return productClass;
    }

    public String getCustomDescription() {
        return customDescription;
    }

    public Long getGroupCreationTimestamp() {
        return groupCreationTimestamp;
    }
}
