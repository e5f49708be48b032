/*
 * Product kind, exchanged with Gson as the string codes "0" to "2".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum ProductClass {
    @SerializedName("0")
    REGULAR,
    @SerializedName("1")
    COMBO,
    @SerializedName("2")
    CUSTOM;
}
