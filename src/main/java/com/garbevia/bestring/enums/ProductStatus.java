/*
 * Line-item status that Gson maps to and from numeric string codes, with each constant also
 * holding an Android string resource id for its display label.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum ProductStatus {
    @Deprecated
    @SerializedName("0")
    COMPLIMENTARY(R.string.product_status_complementary),
    @Deprecated
    @SerializedName("2")
    EMPLOYEE_DISCOUNTED(R.string.product_status_employee_discount),
    @Deprecated
    @SerializedName("3")
    SPILLED(R.string.product_status_spilled),
    @Deprecated
    @SerializedName("4")
    TAB_DISCOUNTED(R.string.product_status_tab_discount),
    @Deprecated
    @SerializedName("8")
    TOKEN_DISCOUNTED(R.string.product_status_token_discount),
    /**
     * Gson matches on the serialized code, not on declaration order, so VOIDED is "1" though
     * declared after "8", and ordinal() is not the code.
     */
    @Deprecated
    @SerializedName("1")
    VOIDED(R.string.product_status_voided),
    @SerializedName("5")
    REGULAR_PRICE(R.string.product_status_regular_price),
    /**
     * AUTOMATIC_CANCEL and DELETED pass 0 instead of a resource id, so getStringResourceId returns
     * 0 for them.
     */
    @SerializedName("6")
    AUTOMATIC_CANCEL(0),
    @SerializedName("7")
    DELETED(0),
    @Deprecated
    @SerializedName("9")
    COUPON_DISCOUNTED(R.string.product_status_coupon_discounted),
    @SerializedName("10")
    DISCOUNTED(R.string.product_status_discounted);

    private final int stringResourceId;

    /**
     * @param stringResourceId string resource id
     */
    ProductStatus(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    /**
     * @return {@link ProductStatus#stringResourceId} string resource id
     */
    public int getStringResourceId() {
        return stringResourceId;
    }
}
