/*
 * Wristband state, enabled, disabled or declined, coded "0" to "2" by Gson.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum WristbandStatus {
    @SerializedName("0")
    ENABLED,
    @SerializedName("1")
    DISABLED,
    @SerializedName("2")
    DECLINED
}
