/*
 * Captures one product chosen inside a combo from the cart's sub item. Its price values, status
 * and quantity are copied once. Discounts are cloned and modifiers converted into order modifiers,
 * so the order line stays fixed when the cart changes later. The receipt text depends on whether
 * the parent combo is charged.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A product chosen inside a combo item of an order. priceChange and finalPriceChange are what the
 * choice adds to the combo price, per unit.
 */
public class SubOrderItem {
    private long productId;
    private String customDescription;
    private ProductStatus status;
    private int quantity;
    private BigDecimal price;
    private BigDecimal priceChange;
    private BigDecimal finalPrice;
    private BigDecimal finalPriceChange;
    private List<OrderItemDiscount> discounts;
    private List<OrderItemModifier> modifiers;
    /**
     * Transient like OrderItem's, so it is only known on the tablet that took the order.
     */
    private transient PrinterType printerType;

    /**
     * Reads the product and sub cart item once. A null product throws NullPointerException.
     */
    public SubOrderItem(SubShoppingCartItem subShoppingCartItem) {
        Product product = subShoppingCartItem.getProduct();
        productId = product.getId();
        customDescription = product.getDisplayName();
        status = subShoppingCartItem.getStatus();
        quantity = subShoppingCartItem.getQuantity();
        price = product.getPrice();
        priceChange = product.getPriceChange();
        finalPrice = subShoppingCartItem.getFinalPrice();
        finalPriceChange = subShoppingCartItem.getFinalPriceChange();
        printerType = product.getPrinterType();

        // Always a new list, empty when the cart has none. Each discount is cloned, so editing the
        // cart's discounts later leaves this order line unchanged.
        discounts = new ArrayList<>();
        if (subShoppingCartItem.getDiscounts() != null) {
            for (OrderItemDiscount discount : subShoppingCartItem.getDiscounts()) {
                discounts.add(discount.clone());
            }
        }

        // Unlike discounts, modifiers stays null when the cart has none or an empty list, so
        // getModifiers can return null.
        if (subShoppingCartItem.getModifiers() != null && subShoppingCartItem.getModifiers().size() > 0) {
            modifiers = new ArrayList<>();
            for (ShoppingCartItemModifier modifier : subShoppingCartItem.getModifiers()) {
                // Each modifier takes this sub item's quantity, not the parent combo's.
                modifiers.add(new OrderItemModifier(modifier, quantity));
            }
        }
    }

    public String getCustomDescription() {
        return customDescription;
    }

    /**
     * Customer receipts: the product name, plus what it adds to the combo when that is above zero
     * and the combo itself is charged.
     */
    public String getDescriptionToPrint(boolean parentCharged) {
        // With parentCharged true and finalPriceChange 0.50, " +" and the formatted 0.50 follow
        // the name. With parentCharged false, or a change that is null or not above zero, only the
        // name is returned.
        if (parentCharged && finalPriceChange != null && finalPriceChange.compareTo(BigDecimal.ZERO) > 0) {
            return customDescription + " +" + DisplayPriceFormatter.formatNoCurrency(finalPriceChange);
        }
        return customDescription;
    }

    public List<OrderItemModifier> getModifiers() {
        return modifiers;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }
}
