/*
 * Order sending modes from codes 0–2 and 99999, each with a label resource.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum OrderSendingType {
    @SerializedName("0")
    REAL_TIME (R.string.sending_type_real_time),
    @SerializedName("1")
    AUTO (R.string.sending_type_auto),
    @SerializedName("2")
    BATCH (R.string.sending_type_batch),
    /**
     * SERVER_STORE_ONLY uses code 99999 and label 0, so it has no label to show.
     */
    @SerializedName("99999")
    SERVER_STORE_ONLY (0);

    private final int stringResourceId;

    OrderSendingType(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
