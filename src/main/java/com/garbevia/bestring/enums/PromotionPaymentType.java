/*
 * Payment kind a promotion targets, serialized by Gson as "0" or "1".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionPaymentType {
    @SerializedName("0")
    Credit_Card,
    @SerializedName("1")
    RFID_Open_Loop
}
