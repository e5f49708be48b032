/*
 * Rounding direction, down or up, from JSON codes 0 and 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum CoinRoundingMode {
    @SerializedName("0")
    ROUND_DOWN,
    @SerializedName("1")
    ROUND_UP
}
