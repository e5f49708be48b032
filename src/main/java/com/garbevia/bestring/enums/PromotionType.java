/*
 * Kind of promotion, such as loaded funds, item tokens, coupons or product discounts, which Gson
 * reads and writes as "0" to "4".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionType {
    @SerializedName("0")
    SPONSOR_LOADED_FUNDS,
    @SerializedName("1")
    ITEM_TOKEN,
    @SerializedName("2")
    COUPON,
    @SerializedName("3")
    MULTI_PRODUCT_DISCOUNT,
    @SerializedName("4")
    GIFT_WITH_PURCHASE
}
