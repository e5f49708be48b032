/*
 * Whether a page entry is a single product or a group, from codes 0–1.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum PageProductType {
    @SerializedName("0")
    PRODUCT,
    @SerializedName("1")
    PRODUCT_GROUP
}
