package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Sets whether a fee value is an amount or a percentage.
 */
public enum CustomFeeType {
    @SerializedName("0")
    FIXED_AMOUNT, // Apply fixed amount
    @SerializedName("1")
    PERCENTAGE  // Apply percentage
}
