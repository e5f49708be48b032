/*
 * Action recorded in an item token log, read from Gson codes "0" to "5" and paired with a string
 * resource id for its label.
 */
package com.garbevia.bestring.enums.cashless;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum ItemTokenLogAction {
    @SerializedName("0")
    MANUAL_LOADED_DATABASE(R.string.it_action_manual_loaded_database),
    @SerializedName("1")
    READY_FOR_PROCESSING(R.string.it_action_ready_for_processing),
    @SerializedName("2")
    SPEND(R.string.it_action_spend),
    @SerializedName("3")
    VOID(R.string.it_action_void),
    @SerializedName("4")
    DELETE(R.string.it_action_delete),
    @SerializedName("5")
    CASHLESS_APP_LOAD(R.string.it_action_cashless_app_load);

    /**
     * Package-visible, set only by the constructor, and returned unchanged by getTextResourceId
     * for label lookup.
     */
    int textResourceId;

    ItemTokenLogAction(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
