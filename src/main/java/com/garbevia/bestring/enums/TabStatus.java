/*
 * Status of a tab entry, mapped by Gson to codes "0" to "7"; the deprecated VOIDED at "4" still
 * deserializes from incoming data.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum TabStatus {
    @SerializedName("0")
    REGULAR_PRICE,
    @SerializedName("1")
    DISCOUNTED,
    @SerializedName("2")
    COMPLEMENTARY,
    @SerializedName("3")
    SPILLED,
    @Deprecated
    @SerializedName("4")
    VOIDED,
    @SerializedName("5")
    WALKED,
    @SerializedName("6")
    PAID,
    @SerializedName("7")
    DELETED
}
