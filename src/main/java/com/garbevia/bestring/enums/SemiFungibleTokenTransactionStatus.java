/*
 * Token transaction state, pending approval or approved, coded "0" and "1" for Gson.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

public enum SemiFungibleTokenTransactionStatus {
    @SerializedName("0")
    PENDING_APPROVAL,
    @SerializedName("1")
    APPROVED
}
