/*
 * Modifier placements decoded from codes 0–3, each with display text.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum ModifierPlacement {

    @SerializedName("0")
    EMPTY (""),
    /**
     * The text starts with a space so it can follow a name, e.g. "Dressing" + " on side".
     */
    @SerializedName("1")
    ON_TOP (" on top"),
    @SerializedName("2")
    ON_SIDE (" on side"),
    @SerializedName("3")
    SEPARATE (" separate");

    private final String text;

    ModifierPlacement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
