/*
 * Opens the past-orders screen, first asking for the manager code when the shared cart's menu
 * requires one. On both paths the ACS lights are kept on and the screen is started for a result
 * under the caller's request code.
 */
package com.garbevia.bestring.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.tools.devices.FCSDeviceManager;

public class SecurityUtils {
    public static void openPastOrdersScreen(Activity activity, int requestCodePastOrders) {
        if (ShoppingCart.getInstance().getMenu().isPastOrdersManagerCodeRequired()) {
            // The screen opens only from onAdminCodeEntered, so nothing starts until the dialog
            // reports that a code was entered.
            AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(
                    ShoppingCart.getInstance().getMenu().getManagerCode(),
                    R.string.dlg_title_manager_code,
                    activity.getString(R.string.manager_code),
                    new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
                        @Override
                        public void onAdminCodeEntered(DialogFragment dialogFragment) {
                            Intent intentPastOrders = new Intent(activity, PastOrdersActivity.class);
                            FCSDeviceManager.setKeepACSLightsOn(true);
                            activity.startActivityForResult(intentPastOrders, requestCodePastOrders);
                        }
                    }
            );
            adminCodeEntryDialog.show(activity.getFragmentManager(), "AdminCodeEntryDialog");
        } else {
            Intent intentPastOrders = new Intent(activity, PastOrdersActivity.class);
            FCSDeviceManager.setKeepACSLightsOn(true);
            activity.startActivityForResult(intentPastOrders, requestCodePastOrders);
        }
    }
}
