package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Sets which running total a custom fee is computed on.
 */
public enum CustomFeeApplicationType {
    @SerializedName("0")
    SUBTOTAL, // Apply before tax
    @SerializedName("1")
    SUBTOTAL_WITH_TAX, // Apply after tax
    @SerializedName("2")
    SUBTOTAL_WITH_TAX_AND_TIP  // Apply after tax and tip
}
