/*
 * Holds a multi product discount tender's promotion limit, on top of the inherited tender
 * attributes, as raw comma separated text and as a parsed id list.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Multi product discount tender settings. allowedPromotions is the comma separated promotion id
 * list as stored and sent; promotionIds is the same list parsed.
 */
public class MultiProductDiscountTender extends GenericTenderAttributes {
    private String allowedPromotions;
    private List<Long> promotionIds;

    public String getAllowedPromotions() {
        return allowedPromotions;
    }

    /**
     * Stores the text as given and does not touch promotionIds; keeping the two in step is up to
     * the caller.
     */
    public void setAllowedPromotions(String allowedPromotions) {
        this.allowedPromotions = allowedPromotions;
    }

    public void setPromotionIds(List<Long> promotionIds) {
        this.promotionIds = promotionIds;
    }
}
