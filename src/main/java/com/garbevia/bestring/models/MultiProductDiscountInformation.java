/*
 * Carries one read-only value: the name of the multi product discount promotion behind a payment.
 */
package com.garbevia.bestring.models;

/**
 * The multi product discount promotion a payment was made with.
 */
public class MultiProductDiscountInformation {
    private String promotionName;

    public String getPromotionName() {
        return promotionName;
    }
}
