/*
 * Modifier verbs decoded from codes 0–3, each with display text.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum ModifierAction {

    @SerializedName("0")
    EMPTY (""),
    /**
     * The text ends in a space so it can come before a name, e.g. "No " + "onions".
     */
    @SerializedName("1")
    NO ("No "),
    @SerializedName("2")
    ADD ("Add "),
    @SerializedName("3")
    EXTRA ("Extra ");

    private final String text;

    ModifierAction(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
