/*
 * Lets the user pick a service fee of 15, 20 or 25 percent, or clear it, and reports the choice or
 * a cancel to the host activity. The starting percentage comes from the arguments and is read into
 * a field in onCreate; the buttons change only that field and the label. OK reports the field's
 * current value, which is 0 after Clear, and Cancel reports the cancel; both then dismiss. The
 * host must implement ServiceFeeDialogListener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class ServiceFeeDialog extends DialogFragment {

    public interface ServiceFeeDialogListener {
        void onServiceFeeCancelled();

        void onServiceFeeChosen(int percentage);
    }

    private static final String ARG_PERCENTAGE = "percentage";
    private ServiceFeeDialogListener mListener;
    private int selectedPercentage;
    @BindView(R.id.selected_percentage)
    TextView viewSelectedPercentage;

    public static ServiceFeeDialog newInstance(int percentage) {
        ServiceFeeDialog f = new ServiceFeeDialog();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt(ARG_PERCENTAGE, percentage);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-read on every onCreate, so after recreation the dialog starts again from the argument
        // value, not from a later button choice.
        selectedPercentage = getArguments().getInt(ARG_PERCENTAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_service_fee, null);
        ButterKnife.bind(this, mView);
        // Zero or a negative value leaves the label as the layout defines it; for 15 the label
        // shows the percentage_amount text formatted with 15.
        if (selectedPercentage > 0)
            viewSelectedPercentage.setText(getString(R.string.percentage_amount, selectedPercentage));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_service_fee_title)
                .setView(mView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ServiceFeeDialogListener.
        mListener = (ServiceFeeDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        mListener.onServiceFeeChosen(selectedPercentage);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        mListener.onServiceFeeCancelled();
        dismiss();
    }

    @OnClick(R.id.btn_15_percent)
    void on15PercentClick() {
        selectedPercentage = 15;
        viewSelectedPercentage.setText(R.string.btn_15_percent);
    }

    @OnClick(R.id.btn_20_percent)
    void on20PercentClick() {
        selectedPercentage = 20;
        viewSelectedPercentage.setText(R.string.btn_20_percent);
    }

    @OnClick(R.id.btn_25_percent)
    void on25PercentClick() {
        selectedPercentage = 25;
        viewSelectedPercentage.setText(R.string.btn_25_percent);
    }

    @OnClick(R.id.btn_clear)
    void onClearClick() {
        selectedPercentage = 0;
        viewSelectedPercentage.setText(R.string.text_no_percentage_selected);
    }
}
