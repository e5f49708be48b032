/*
 * Coupon tender settings added on top of the shared enabled flag.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Coupon tender settings. allowedCoupons is the comma separated id list as stored and sent;
 * couponIds is the same list parsed.
 */
public class CouponTenderType extends GenericTenderAttributes {
    private String allowedCoupons;
    /**
     * Not parsed from allowedCoupons here, so setting one leaves the other unchanged.
     */
    private List<Long> couponIds;

    public String getAllowedCoupons() {
        return allowedCoupons;
    }

    public void setAllowedCoupons(String allowedCoupons) {
        this.allowedCoupons = allowedCoupons;
    }

    public List<Long> getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(List<Long> couponIds) {
        this.couponIds = couponIds;
    }
}
