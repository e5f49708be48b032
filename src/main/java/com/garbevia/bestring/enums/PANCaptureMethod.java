/*
 * How a card number was captured contactlessly, by chip or swipe, from codes 0–1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PANCaptureMethod {
    @SerializedName("0")
    CONTACTLESS_CHIP,
    @SerializedName("1")
    CONTACTLESS_SWIPE
}
