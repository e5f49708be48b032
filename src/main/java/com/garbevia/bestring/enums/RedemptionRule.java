/*
 * Rule for picking which product a redemption applies to, serialized by Gson as "0" to "2".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum RedemptionRule {
    @SerializedName("0")
    LOWEST_PRICE_FOR_COMPATIBILITY,
    @SerializedName("1")
    SPECIFIC_PRODUCT,
    @SerializedName("2")
    LOWEST_PRICE
}
