/*
 * Promotion lifecycle state, Gson-coded "0" to "2", each with a lowercase text form returned by
 * getTextValue.
 */
package com.garbevia.bestring.enums.cashless;

import com.google.gson.annotations.SerializedName;

public enum PromotionStatus {
    @SerializedName("0")
    CREATED("created"),
    @SerializedName("1")
    ACTIVE("active"),
    @SerializedName("2")
    INACTIVE("inactive");

    String textValue;

    PromotionStatus(String textValue) {
        this.textValue = textValue;
    }

    public String getTextValue() {
        return textValue;
    }
}
