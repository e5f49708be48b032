/*
 * Action recorded in a patron-loaded-funds log, from database load and spend to app loads, refunds
 * and creation; Gson reads it from codes "0" to "6".
 */
package com.garbevia.bestring.enums.cashless;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum PatronLoadedFundsLogAction {

    @SerializedName("0")
    MANUAL_LOADED_DATABASE(R.string.plf_action_manual_loaded_database),
    @SerializedName("1")
    SPEND(R.string.plf_action_spend),
    @SerializedName("2")
    VOID(R.string.plf_action_void),
    @SerializedName("3")
    APP_LOADED(R.string.plf_action_app_loaded),
    @SerializedName("4")
    APP_REFUNDED(R.string.plf_action_app_refunded),
    @SerializedName("5")
    REFUND_DUE_TO_VOID(R.string.plf_action_refund_due_to_void),
    @SerializedName("6")
    CREATED(R.string.plf_action_created);

    /**
     * Android string resource id of the action's label, assigned once by the constructor and
     * handed out by getTextResourceId.
     */
    int textResourceId;

    PatronLoadedFundsLogAction(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
