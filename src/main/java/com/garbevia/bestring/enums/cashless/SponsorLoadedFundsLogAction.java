/*
 * Action recorded in a sponsor-loaded-funds log, including registration loads and their failures;
 * Gson reads it from codes "0" to "5".
 */
package com.garbevia.bestring.enums.cashless;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum SponsorLoadedFundsLogAction {
    @SerializedName("0")
    MANUAL_LOADED_DATABASE(R.string.slf_log_action_manual_load),
    @SerializedName("1")
    SPEND(R.string.slf_log_action_spend),
    @SerializedName("2")
    VOID(R.string.slf_log_action_void),
    @SerializedName("3")
    ON_REGISTRATION_LOAD(R.string.slf_log_on_registration_load),
    @SerializedName("4")
    ON_REGISTRATION_FAILED_LOAD(R.string.slf_log_action_on_registration_failed_load),
    @SerializedName("5")
    CASHLESS_APP_LOAD(R.string.slf_log_action_cashless_app_load);

    /**
     * String resource id of the action's label, set by the constructor and returned unchanged by
     * getTextResourceId for label lookup.
     */
    int textResourceId;

    SponsorLoadedFundsLogAction(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
