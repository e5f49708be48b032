/*
 * Coin rounding steps, decoded from codes 0–4, each holding an exact BigDecimal amount.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public enum CoinRoundingType {
    /**
     * NONE holds 0.01, not zero. String constructors keep two decimals, so DIME has scale 2.
     */
    @SerializedName("0") NONE (new BigDecimal("0.01")),
    @SerializedName("1") NICKEL (new BigDecimal("0.05")),
    @SerializedName("2") DIME (new BigDecimal("0.10")),
    @SerializedName("3") QUARTER (new BigDecimal("0.25")),
    @SerializedName("4") DOLLAR (new BigDecimal("1.00"));

    private BigDecimal denomination;

    CoinRoundingType(BigDecimal denomination) {
        this.denomination = denomination;
    }

    public BigDecimal getDenomination() {
        return denomination;
    }
}
