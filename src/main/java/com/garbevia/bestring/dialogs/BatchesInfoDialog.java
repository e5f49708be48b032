/*
 * Shows a small, dismissible popup with two counts: batched orders and batched voids, read from
 * BatchedOrderDao and VoidedOrderDao. The counts are read once when the dialog is created and are
 * not refreshed while it is showing.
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

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.VoidedOrderDao;

public class BatchesInfoDialog extends DialogFragment {

    @BindView(R.id.batched_orders_count)
    TextView batchedOrdersCountView;
    @BindView(R.id.batched_voids_count)
    TextView batchedVoidsCountView;

    public static BatchesInfoDialog newInstance(){
        BatchesInfoDialog batchesInfoDialog = new BatchesInfoDialog();
        batchesInfoDialog.setCancelable(true);
        return batchesInfoDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_batches_info, null);
        ButterKnife.bind(this,dialogContent);
        // AppDialogTheme styles the dialog. The counts view is bound through ButterKnife before
        // the builder is used.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppDialogTheme);
        builder.setView(dialogContent);
        final AlertDialog dialog = builder.create();

        // place at the top right, below the toolbar, without dimming
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // With TOP gravity, y is an offset down from the top edge. Setting y to the toolbar
            // height keeps the popup just under the toolbar.
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            // Clearing only the FLAG_DIM_BEHIND bit keeps all other window flags intact.
            wlp.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            wlp.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(wlp);
        }

        // Both DAOs are built on the activity, so this needs the fragment to be attached when the
        // dialog is created.
        VoidedOrderDao voidedOrderDao = new VoidedOrderDao(getActivity());
        BatchedOrderDao batchedOrderDao = new BatchedOrderDao(getActivity());
        batchedVoidsCountView.setText(String.valueOf(voidedOrderDao.getBatchedVoidsCount()));
        batchedOrdersCountView.setText(String.valueOf(batchedOrderDao.getBatchedOrdersCount()));
        return dialog;
    }
}
