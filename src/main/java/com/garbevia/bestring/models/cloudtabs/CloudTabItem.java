/*
 * Wraps a shopping-cart item as an order item on a cloud tab, keeping the cart item's id and final
 * price next to whatever OrderItem's own constructor takes from it.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.ShoppingCartItem;

import java.math.BigDecimal;

public class CloudTabItem extends OrderItem {

    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private long id;
    /**
     * Taken from the cart item's final price at construction; BigDecimal is immutable, so the
     * shared instance cannot change under this item.
     */
    private BigDecimal extendedFinalPrice;

    /* ------------------------------------------ CONSTRUCTORS ------------------------------------*/
    public CloudTabItem(ShoppingCartItem tabProduct) {
        super(tabProduct);
        id = tabProduct.getId();
        extendedFinalPrice = tabProduct.getFinalPrice();
    }

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getExtendedFinalPrice() {
        return extendedFinalPrice;
    }

    public void setExtendedFinalPrice(BigDecimal extendedFinalPrice) {
        this.extendedFinalPrice = extendedFinalPrice;
    }
}
