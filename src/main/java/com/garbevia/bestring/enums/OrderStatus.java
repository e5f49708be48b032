/*
 * Order lifecycle states.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum OrderStatus {
    @SerializedName("0")
    VOIDED,
    @SerializedName("1")
    NOT_PROCESSED,
    @SerializedName("2")
    PROCESSED,
    /**
     * These constants have no SerializedName, so Gson reads and writes them by constant name.
     */
    BATCHED,
    SENT,
    VOID_BATCHED,
    VOID_SENT,
}
