/*
 * Receipt delivery choice; Gson maps none, email and print to "0", "1" and "2".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Receipt types enum
 */
public enum ReceiptType {
    @SerializedName("0")
    NO_RECEIPT,
    @SerializedName("1")
    EMAIL,
    @SerializedName("2")
    PRINT
}
