/*
 * Why a payment was voided, from manual action to server or communication failures, sent through
 * Gson as codes "0" to "5" in declaration order.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Void reasons enum
 */
public enum VoidReason {
    @SerializedName("0")
    UNKNOWN_PROBLEM,
    @SerializedName("1")
    MANUAL_VOID,
    @SerializedName("2")
    SERVER_RESPONSE_IS_ERROR,
    @SerializedName("3")
    COMMUNICATION_FAILED,
    @SerializedName("4")
    SERVER_APPROVED_WALKER_DECLINED,
    @SerializedName("5")
    SERVER_APPROVED_WALKER_ERROR
}
