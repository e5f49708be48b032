/*
 * Shows a small popup at the top right, just below the toolbar and without dimming the screen,
 * that says whether the RFID peripheral is connected and offers a reboot button. The reboot click
 * uses the hosting activity to decide whether the reader's antenna should start again, passes that
 * flag to the reader from FCSDeviceManager, then closes the popup. Views are bound in
 * onCreateDialog, so statusView can be filled only after that point.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.cashless.CashlessSearchActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

public class RFIDStatusDialog extends DialogFragment  {

    @BindView(R.id.status)TextView statusView;

    //widget listeners
    @OnClick (R.id.btn_reboot)
    void onRebootClick() {
        // The antenna restarts only under hosts that read tags: the shopping cart when the menu's
        // tender types enable cashless, and the three lookup or order screens. Any other host
        // reboots the reader with the antenna off.
        boolean startRFIDAntenna = false;
        if (((getActivity() instanceof ShoppingCartActivity) && ShoppingCart.getInstance().getMenu().getTenderTypes().isCashlessEnabled())
                || (getActivity() instanceof CashlessTagLookupActivity)
                || (getActivity() instanceof CashlessSearchActivity)
                || (getActivity() instanceof PastOrdersActivity)) {
            startRFIDAntenna = true;
        }

        FCSDeviceManager.getRFIDReader().reboot(startRFIDAntenna);
        dismiss();
    }
    public static RFIDStatusDialog newInstance() {
        RFIDStatusDialog dialog = new RFIDStatusDialog();
        // Cancelable, so the back key closes the popup without a reboot.
        dialog.setCancelable(true);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_rfid_status, null);
        // Binding has to happen before statusView is used below, and it also wires the reboot
        // button to onRebootClick.
        ButterKnife.bind(this, dialogContent);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(dialogContent);

        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            // The window is pinned to the top right corner, and background dimming is cleared so
            // the screen behind stays plainly visible.
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // getDimension returns pixels as a float and the cast truncates, so a toolbar height
            // of 147.0 px places the popup's top edge 147 px down, just under the toolbar.
            wlp.y = (int)getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(wlp);
        }

        // The connection state is read once, when the dialog is created, and put into the label as
        // the text "true" or "false". It does not refresh while the popup stays open.
        statusView.setText(getString(R.string.label_value_connected, String.valueOf(RFIDPeripheral.isConnected())));
        return dialog;
    }
}
