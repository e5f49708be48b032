/*
 * Payment icons for cloud tabs, decoded from codes 0–4, each holding the drawable that
 * getIconResourceId returns.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum CloudTabIcon {
    @SerializedName("0")
    CASH (R.drawable.ic_cash),
    /**
     * These codes differ from CreditCardType's: VISA is 1 here but 0 there.
     */
    @SerializedName("1")
    VISA (R.drawable.ic_visa),
    @SerializedName("2")
    MASTER_CARD (R.drawable.ic_mastercard),
    @SerializedName("3")
    AMERICAN_EXPRESS (R.drawable.ic_amex),
    @SerializedName("4")
    DISCOVER (R.drawable.ic_discover);

    private final int iconResourceId;

    CloudTabIcon(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }
}
