/*
 * Dining choices decoded from codes 0–2, each with a label and an icon resource.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum DiningPreference {
    @SerializedName("0")
    NOT_SPECIFIED (R.string.no, 0),
    @SerializedName("1")
    TO_GO (R.string.btn_to_go, R.drawable.ic_to_go),
    @SerializedName("2")
    DINE_IN (R.string.btn_dine_in, R.drawable.ic_dine_in);

    /**
     * Package-private and not final.
     */
    int stringResourceId;
    int drawableResourceId;

    DiningPreference(int stringResourceId, int drawableResourceId) {
        this.stringResourceId = stringResourceId;
        this.drawableResourceId = drawableResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }
}
