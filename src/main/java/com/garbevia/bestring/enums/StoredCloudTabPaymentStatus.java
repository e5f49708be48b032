/*
 * Lifecycle state of a stored tab payment, from creation through approval, settlement, hold, void
 * or deletion; Gson maps each state to a code from "0" to "8" in declaration order.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum StoredCloudTabPaymentStatus {
    @SerializedName("0")
    CREATED,
    @SerializedName("1")
    ERROR,
    @SerializedName("2")
    APPROVED,
    @SerializedName("3")
    DECLINED,
    @SerializedName("4")
    SETTLED,
    @SerializedName("5")
    HELD,
    @SerializedName("6")
    VOIDED,
    @SerializedName("7")
    AUTOMATIC_CANCEL,
    @SerializedName("8")
    DELETED;
}
