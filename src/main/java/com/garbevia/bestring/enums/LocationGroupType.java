/*
 * Location group kind, event or venue, from JSON codes 0 and 1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum LocationGroupType {
    @SerializedName("0")
    EVENT,
    @SerializedName("1")
    VENUE
}
