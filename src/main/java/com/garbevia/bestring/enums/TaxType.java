/*
 * Whether tax is added to, included in or absent from a price, Gson-coded "0" to "2".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Tax types enum
 */
public enum TaxType {
    @SerializedName("0")
    EXCLUSIVE,
    @SerializedName("1")
    INCLUSIVE,
    @SerializedName("2")
    NO_TAX
}
