/*
 * Holds a coupon's id and amount for an order; both are set through setters and have no getters
 * here.
 */
package com.garbevia.bestring.models;

import java.math.BigDecimal;

/**
 * The coupon applied to an order, as sent to the server: its id and full amount.
 */
public class OrderCoupon {
    private long id;
    private BigDecimal amount;

    public void setId(long id) {
        this.id = id;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
