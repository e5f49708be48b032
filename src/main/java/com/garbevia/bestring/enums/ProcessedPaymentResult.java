/*
 * Payment outcome that Gson reads and writes as the string codes "0", "1" and "2".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum ProcessedPaymentResult {
    @SerializedName("0")
    APPROVED,
    @SerializedName("1")
    DECLINED,
    @SerializedName("2")
    ERROR;
}
