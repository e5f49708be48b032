/*
 * Base a promotion applies to, from subtotal alone up to subtotal with tax and tip.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionApplicationType {
    @SerializedName("0")
    SUBTOTAL,
    @SerializedName("1")
    SUBTOTAL_WITH_TAX,
    @SerializedName("2")
    SUBTOTAL_WITH_TAX_AND_TIP
}
