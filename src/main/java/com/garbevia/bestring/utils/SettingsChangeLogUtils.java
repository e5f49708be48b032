/*
 * Turns a change to a setting that is stored as an index into readable option labels from the
 * matching string array, then logs one "Setting_Change" event carrying the new and old labels.
 * When the old and new index are equal, nothing is logged.
 */
package com.garbevia.bestring.utils;

import android.content.Context;

import com.garbevia.bestring.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for logging setting changes to Firebase Analytics
 */
public class SettingsChangeLogUtils {

    public static void logEmvSetupChange(Context context, int oldEmvSetupInt, int newEmvSetupInt) {
        if (oldEmvSetupInt == newEmvSetupInt) {
            return;
        }

        // Both indices must be valid positions in this array, or an ArrayIndexOutOfBoundsException
        // is thrown. For example, old 0 and new 2 log emvSetupNew = options[2] and emvSetupOld =
        // options[0].
        String[] emvSetupOptions = context.getResources().getStringArray(R.array.emv_setup_options);
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("emvSetupNew", emvSetupOptions[newEmvSetupInt]);
        extraData.put("emvSetupOld", emvSetupOptions[oldEmvSetupInt]);

        FirebaseLogUtils.getInstance().logEvent("Setting_Change", extraData);
    }

    public static void logOrderSendingTypeChange(Context context,
                                                 int oldOrderSendingTypeInt,
                                                 int newOrderSendingTypeInt) {
        if (oldOrderSendingTypeInt == newOrderSendingTypeInt) {
            return;
        }

        // The same rule holds here: each index has to fall inside order_sending_type_options.
        String[] orderSendingTypeOptions = context.getResources()
                .getStringArray(R.array.order_sending_type_options);
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("orderSendingTypeNew", orderSendingTypeOptions[newOrderSendingTypeInt]);
        extraData.put("orderSendingTypeOld", orderSendingTypeOptions[oldOrderSendingTypeInt]);

        FirebaseLogUtils.getInstance().logEvent("Setting_Change", extraData);
    }
}
