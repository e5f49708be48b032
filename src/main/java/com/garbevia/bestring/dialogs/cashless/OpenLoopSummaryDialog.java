/*
 * Shows a read-only summary before an open-loop registration: tag UID, masked PIN, email, card
 * last four digits and, when given, the address and zip code. newInstance packs the six strings
 * into arguments, onCreate reads them into fields, and onCreateDialog renders them. OK calls
 * onRegisterOpenLoop and Cancel calls onDialogCancel; both report to the host activity, which
 * onAttach casts to each interface.
 */
package com.garbevia.bestring.dialogs.cashless;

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
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;

public class OpenLoopSummaryDialog extends DialogFragment {
	private OpenLoopSummaryDialogListener mListener;
	private CancelDialogListener mCancelListener;

	@BindView(R.id.uid) TextView txtUid;
	@BindView(R.id.pin) TextView txtPin;
	@BindView(R.id.email) TextView txtEmail;

	@BindView(R.id.cc_number) TextView txtCCNumber;

	@BindView(R.id.label_cc_address) TextView labelAddress;
	@BindView(R.id.cc_address) TextView txtAddress;

	@BindView(R.id.label_cc_zip_code) TextView labelZipCode;
	@BindView(R.id.cc_zip_code) TextView txtZipCode;

	private String uid;
	private String email;
	private String pin;
	private String lastFour;
	private String address;
	private String zipCode;

	public static OpenLoopSummaryDialog newInstance(String uid, String email, String pin, String lastFour, String address, String zipCode) {
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("email", email);
		args.putString("pin", pin);
		args.putString("last_four", lastFour);
		args.putString("address", address);
		args.putString("zip_code", zipCode);
		OpenLoopSummaryDialog dialog = new OpenLoopSummaryDialog();
		dialog.setArguments(args);
		// Back and outside taps are ignored, so the user must choose one of the two buttons.
		dialog.setCancelable(false);

		return dialog;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = getArguments().getString("uid");
		email = getArguments().getString("email");
		pin = getArguments().getString("pin");
		lastFour = getArguments().getString("last_four");
		address = getArguments().getString("address");
		zipCode = getArguments().getString("zip_code");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_open_loop_summary, null);
		ButterKnife.bind(this, dialogContent);

		txtUid.setText(uid);

		if (pin != null)
			txtPin.setText(getString(R.string.mask_pin, pin.substring(pin.length() - 1 )));

		if (email != null)
			txtEmail.setText(email);

		// The card number field shows only the last four digits passed in, never a full number.
		txtCCNumber.setText(lastFour);

		// Address and zip are shown only when both are present. If either is missing, their views
		// keep the visibility set in the layout and both fields become empty strings.
		if (address != null && zipCode != null) {
			labelAddress.setVisibility(View.VISIBLE);
			txtAddress.setVisibility(View.VISIBLE);
			txtAddress.setText(address);

			labelZipCode.setVisibility(View.VISIBLE);
			txtZipCode.setVisibility(View.VISIBLE);
			txtZipCode.setText(zipCode);
		} else {
			address = "";
			zipCode = "";
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogContent)
				.setTitle(R.string.activity_title_summary);

		return builder.create();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		// Throws ClassCastException unless the activity implements both interfaces.
		mListener = (OpenLoopSummaryDialogListener) context;
		mCancelListener = (CancelDialogListener) context;
	}

	/**
	 * OnClick events
	 */
	@OnClick(R.id.btn_ok)
	void onRegisterClick() {
		dismiss();
		// The listener receives no values; the summary data stays inside this dialog.
		mListener.onRegisterOpenLoop();
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		dismiss();
		mCancelListener.onDialogCancel();
	}

	public interface OpenLoopSummaryDialogListener {
		void onRegisterOpenLoop();
	}
}
