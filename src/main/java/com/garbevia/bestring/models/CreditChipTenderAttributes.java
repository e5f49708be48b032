/*
 * Decides whether chip cards are enabled on this device, letting a local preference override the
 * shared enabled flag.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.enums.ChipCardValidationType;

public class CreditChipTenderAttributes extends GenericTenderAttributes {
    private ChipCardValidationType validationMethod;

    public ChipCardValidationType getValidationMethod() {
        return validationMethod;
    }

    public void setValidationMethod(ChipCardValidationType validationMethod) {
        this.validationMethod = validationMethod;
    }

    /**
     * A stored 0, also the default when the preference is unset, defers to isEnabled(). A stored 1
     * forces enabled, and any other value, such as 2, forces disabled.
     */
    public boolean isLocallyEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        int localEMVSetup = prefs.getInt("com.garbevia.bestring.pref.EMV_SETUP", 0);
        if (localEMVSetup == 0) {
            return isEnabled();
        } else return localEMVSetup == 1;
    }
}
