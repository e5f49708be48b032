/*
 * Cashless tag statuses, each with a numeric code equal to its JSON name and a display text.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum CashlessTagStatus {

    @SerializedName("0")
    AVAILABLE (0, "Available"),
    @SerializedName("1")
    IN_USE (1, "In Use"),
    @SerializedName("2")
    @Deprecated
    DO_NOT_USE_DECLINED (2, "Do Not Use, Declined"),
    @SerializedName("3")
    @Deprecated
    DO_NOT_USE_DE_REGISTERED (3, "Do Not Use, De-Registered"),
    @SerializedName("4")
    DISABLED (4, "Disabled"),
    @SerializedName("5")
    ACTIVATED (5, "Activated");

    /**
     * Filled in the static block, not the constructor, because the constants are built before this
     * field exists.
     */
    private static final Map<Integer, CashlessTagStatus> lookup = new HashMap<>();

    static {
        for (CashlessTagStatus type : CashlessTagStatus.values()) {
            lookup.put(type.getIntValue(), type);
        }
    }

    private int intValue;
    private String textValue;

    private CashlessTagStatus(int intValue, String textValue){
        this.intValue = intValue;
        this.textValue = textValue;
    }

    public int getIntValue(){
        return intValue;
    }

    /**
     * Returns null for a code with no constant, such as 6, and for a null argument.
     */
    public static CashlessTagStatus getCashlessTagStatus(Integer type){
        return lookup.get(type);
    }

    /**
     * Returns the display text, e.g. "In Use" for IN_USE, instead of the constant name.
     */
    @Override
    public String toString() {
        return textValue;
    }

}
