/*
 * How a promotion amount is read, sent through Gson as "0" or "1".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionAmountType {
    @SerializedName("0")
    FIXED_AMOUNT,
    @SerializedName("1")
    PERCENTAGE
}
