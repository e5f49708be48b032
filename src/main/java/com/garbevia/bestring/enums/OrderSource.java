/*
 * Where an order came from, normal or standalone, from codes 0 and 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum OrderSource {
    @SerializedName("0")
    NORMAL,
    @SerializedName("1")
    STANDALONE
}
