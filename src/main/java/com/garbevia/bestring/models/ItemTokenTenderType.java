/*
 * Holds an item token tender's promotion limit in two forms, on top of the inherited tender
 * attributes: the raw comma separated id text and the parsed id list.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Item token tender settings. allowedPromotions is the comma separated promotion id list as stored
 * and sent; promotionIds is the same list parsed.
 */
public class ItemTokenTenderType extends GenericTenderAttributes {
    private String allowedPromotions;
    private List<Long> promotionIds;

    public String getAllowedPromotions() {
        return allowedPromotions;
    }

    /**
     * Sets only the text form; nothing in this class parses it into promotionIds, so a caller that
     * changes one must update the other.
     */
    public void setAllowedPromotions(String allowedPromotions) {
        this.allowedPromotions = allowedPromotions;
    }

    public List<Long> getPromotionIds() {
        return promotionIds;
    }

    public void setPromotionIds(List<Long> promotionIds) {
        this.promotionIds = promotionIds;
    }
}
