/*
 * Result holder for one SponsorLoadedFundsPromotion: a map from Long keys to Integer quantities, a
 * total spent and a discount amount. Every field starts as null and changes only through its
 * setter; nothing here computes or checks any of them.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;

import java.math.BigDecimal;
import java.util.Map;

public class PromotionApplication {

    private SponsorLoadedFundsPromotion promotion;
    /**
     * Returned and stored by reference, so changes made through the getter's map show up in this
     * object.
     */
    private Map<Long, Integer> appliedQuantities;
    private BigDecimal totalSpent;
    private BigDecimal discountAmount;

    public SponsorLoadedFundsPromotion getPromotion() {
        return promotion;
    }

    public void setPromotion(SponsorLoadedFundsPromotion promotion) {
        this.promotion = promotion;
    }

    public Map<Long, Integer> getAppliedQuantities() {
        return appliedQuantities;
    }

    public void setAppliedQuantities(Map<Long, Integer> appliedQuantities) {
        this.appliedQuantities = appliedQuantities;
    }

    public BigDecimal getTotalSpent() {
        return totalSpent;
    }

    public void setTotalSpent(BigDecimal totalSpent) {
        this.totalSpent = totalSpent;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }
}
