/*
 * Open-loop statuses from codes 0–3. getStatus returns the same number as the JSON code; DECLINED
 * gives 2.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum OpenLoopStatus {
    @SerializedName("0")
    INACTIVE(0),
    @SerializedName("1")
    ACTIVE(1),
    @SerializedName("2")
    DECLINED(2),
    @SerializedName("3")
    DE_REGISTERED(3);

    private int status;

    OpenLoopStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }


}
