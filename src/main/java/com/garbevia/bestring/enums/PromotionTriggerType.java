/*
 * Event that starts a promotion, from manual database load to minimum spend, Gson-coded "0"
 * through "3".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PromotionTriggerType {
    @SerializedName("0")
    MANUAL_DATABASE_LOAD,
    @SerializedName("1")
    ON_REGISTRATION,
    @SerializedName("2")
    ON_USAGE,
    @SerializedName("3")
    ON_MINIMUM_SPEND
}
