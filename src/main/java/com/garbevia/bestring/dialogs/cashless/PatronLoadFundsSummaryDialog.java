/*
 * Confirmation screen shown before loading funds onto a cashless tag. It displays the tag UID, an
 * email, the current patron-loaded balance formatted in USD, and the entered amount and reference,
 * with the PIN row hidden. newInstance stores the tag and strings as arguments, onCreate reads
 * them, and onCreateDialog fills the views. OK calls onLoadFunds with no arguments and Cancel
 * calls onDialogCancel on the host activity.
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
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class PatronLoadFundsSummaryDialog extends DialogFragment {
	private static final String TAG = PatronLoadFundsSummaryDialog.class.getName();

	private PatronLoadFundsSummaryDialogListener mListener;
	private CancelDialogListener mCancelListener;

	@BindView(R.id.uid) TextView txtUid;
	@BindView(R.id.pin) TextView txtPin;
	@BindView(R.id.label_pin) TextView labelPin;
	@BindView(R.id.email) TextView txtEmail;

	@BindView(R.id.current_balance) TextView txtCurrentBalance;
	@BindView(R.id.label_current_balance) TextView labelCurrentBalance;

	@BindView(R.id.amount) TextView txtAmount;
	@BindView(R.id.reference) TextView txtReference;

	private CashlessTag cashlessTag;
	private String email;
	private String amount;
	private String reference;

	public static PatronLoadFundsSummaryDialog newInstance(CashlessTag cashlessTag, String email, String amount, String reference) {
		PatronLoadFundsSummaryDialog dialog = new PatronLoadFundsSummaryDialog();
		// Not cancelable, so the user must press Load or Cancel.
		dialog.setCancelable(false);

		Bundle args = new Bundle();
		args.putParcelable("cashless_tag", cashlessTag);
		args.putString("email", email);
		args.putString("amount", amount);
		args.putString("reference", reference);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cashlessTag = getArguments().getParcelable("cashless_tag");
		email = getArguments().getString("email");
		amount = getArguments().getString("amount");
		reference = getArguments().getString("reference");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_patron_loaded_funds_summary, null);
		ButterKnife.bind(this, dialogContent);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogContent).setTitle(R.string.dlg_title_load_funds_summary);

		// Requires a non-null tag in the arguments; its UID is shown directly.
		txtUid.setText(cashlessTag.getUid());

		// When the tag has a patron, the patron's email is shown even if it is null; the passed
		// email is used only when there is no patron.
		if (cashlessTag.getPatron() != null)
			txtEmail.setText(cashlessTag.getPatron().getEmail());
		else
			txtEmail.setText(email);

		// Both branches make the balance row visible. They differ only in the value: the
		// closed-loop patron-loaded balance, or 0.00 when no such record exists.
		if (cashlessTag.getClosedLoop() != null && cashlessTag.getClosedLoop().getPatronLoadedFunds() != null) {
			labelCurrentBalance.setVisibility(View.VISIBLE);
			txtCurrentBalance.setVisibility(View.VISIBLE);

			String currentBalance = DisplayPriceFormatter.format(cashlessTag.getClosedLoop().getPatronLoadedFunds().getBalance(), MenuCurrency.USD);
			txtCurrentBalance.setText(currentBalance);
		} else {
			labelCurrentBalance.setVisibility(View.VISIBLE);
			txtCurrentBalance.setVisibility(View.VISIBLE);

			// Shown through the same USD formatter as a real balance, so a tag with no funds
			// record looks identical to one with a zero balance.
			String currentBalance = DisplayPriceFormatter.format(0.00, MenuCurrency.USD);
			txtCurrentBalance.setText(currentBalance);
		}

		// The PIN row is always hidden in this summary.
		labelPin.setVisibility(View.GONE);
		txtPin.setVisibility(View.GONE);

		// Amount and reference are shown exactly as passed, without the currency formatting the
		// balance gets.
		txtAmount.setText(amount);
		txtReference.setText(reference);

		return builder.create();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		// Throws ClassCastException unless the activity implements both interfaces.
		mListener = (PatronLoadFundsSummaryDialogListener) context;
		mCancelListener = (CancelDialogListener) context;
	}

	/**
	 * OnClick events
	 */
	@OnClick(R.id.btn_ok)
	void onLoadFundsClick() {
		dismiss();
		// The listener receives no values; it must already hold the tag, amount and reference it
		// needs.
		mListener.onLoadFunds();
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		dismiss();
		mCancelListener.onDialogCancel();
	}

	public interface PatronLoadFundsSummaryDialogListener {
		void onLoadFunds();
	}
}
