/*
 * Menu currencies whose JSON names equal the constant names, ISO 4217 codes such as USD.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum MenuCurrency {
    @SerializedName("USD")
    USD,
    @SerializedName("EUR")
    EUR,
    @SerializedName("JPY")
    JPY,
    @SerializedName("GBP")
    GBP,
    @SerializedName("CAD")
    CAD,
    @SerializedName("CNY")
    CNY
}
