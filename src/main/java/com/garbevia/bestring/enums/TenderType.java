/*
 * Tender payment method, Gson-coded by numeric strings, with a display name that groups methods,
 * so every card entry mode shows as "Credit Card".
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum TenderType {
    @SerializedName("0")
    CASH("Cash"),
    @SerializedName("1")
    FAST_CASH("Cash"),
    @SerializedName("2")
    CREDIT_MANUAL("Credit Card"),
    @SerializedName("3")
    CREDIT_SWIPE("Credit Card"),
    @SerializedName("4")
    CREDIT_DIP("Credit Card"),
    /**
     * CREDIT_TAP uses "9" though declared before "5", and later entries use "999" and "998", so
     * ordinal() never serves as the code.
     */
    @SerializedName("9")
    CREDIT_TAP("Credit Card"),
    @SerializedName("5")
    OPEN_LOOP("Open Loop"),
    @SerializedName("6")
    SPONSOR_LOADED_FUNDS("Sponsor Loaded Funds"),
    @SerializedName("7")
    PATRON_LOADED_FUNDS("Patron Loaded Funds"),
    @Deprecated
    @SerializedName("8")
    COUPON_VARIABLE_VALUE("Coupon"),
    /**
     * This entry and the "998" one have an empty display name, so getDisplayName returns "" for
     * them.
     */
    @SerializedName("11")
    NO_PAYMENT_NEEDED(""),
    @SerializedName("999")
    STORED_CREDIT_SWIPE("Credit Card"),
    @SerializedName("998")
    SOLANA_PAY_TOKEN(""),
    @SerializedName("12")
    MULTI_PRODUCT_DISCOUNT_TENDER("Multi Product Discount");
    private final String displayName;

    TenderType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
