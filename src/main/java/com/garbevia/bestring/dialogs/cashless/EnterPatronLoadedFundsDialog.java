/*
 * Amount-entry dialog whose amount field works like a till: typed digits shift in from the right
 * as cents, and the text is always rewritten as a two-decimal US-format number no larger than
 * MAX_AMOUNT. The current field keeps the last accepted text. onTextChanged rewrites the field
 * from it or reverts to it, and afterTextChanged enables Continue only for a positive value.
 * Continue hands the host activity the amount string and the trimmed reference, and Cancel calls
 * the cancel listener; onAttach casts the activity to both interfaces.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.widgets.CustomEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EnterPatronLoadedFundsDialog extends DialogFragment implements TextWatcher {
	/**
	 * Limit in whole currency units, compared after the cents value has been divided by 100.
	 */
	private final static int MAX_AMOUNT = 500;

	private EnterPatronLoadedFundsDialogListener mListener;
	private CancelDialogListener mCancelListener;

	@BindView(R.id.amount) CustomEditText amountInput;
	@BindView(R.id.reference) EditText referenceInput;
	@BindView(R.id.btn_ok) Button btnContinue;

	/**
	 * Last accepted formatted amount: it detects the dialog's own rewrites, is restored when an
	 * entry exceeds the limit, and gives the caret position.
	 */
	private String current = "0.00";

	public static EnterPatronLoadedFundsDialog newInstance() {
		EnterPatronLoadedFundsDialog dialog = new EnterPatronLoadedFundsDialog();
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_patron_loaded_funds, null);
		ButterKnife.bind(this, dialogContent);

		amountInput.addTextChangedListener(this);
		amountInput.setText(current);
		amountInput.setSelection(current.length());
		// Tapping the field moves the caret to the end, so digits are always added on the right.
		amountInput.setOnClickListener(v -> amountInput.setSelection(current.length()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Returning false from onCreateActionMode stops the text-selection menu from opening,
			// so copy and paste menus cannot alter the amount; this callback type needs API 23.
			amountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}
			});
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogContent)
			.setTitle(R.string.msg_enter_funds);

		Dialog dialog = builder.create();

		// Opens the soft keyboard together with the dialog.
		if (dialog.getWindow() != null)
			dialog.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mListener = (EnterPatronLoadedFundsDialogListener) activity;
		mCancelListener = (CancelDialogListener) activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// No action here...
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text equal to current means nothing new has to be handled. The watcher is removed while
		// the field is rewritten so that the setText calls below do not re-enter this method.
		if (!s.toString().equals(current)) {
			amountInput.removeTextChangedListener(this);

			String cleanString = s.toString();

			// count is non-zero for insertions. A separator among the last two characters gets a
			// trailing "0": "1.23." becomes "1.23.0".
			if (count != 0) {
				String substr = cleanString.substring(cleanString.length() - 2);

				if (substr.contains(".") || substr.contains(",")) {
					cleanString += "0";
				}
			}

			// Removing both separators turns the text into a count of cents: "1.234" becomes
			// "1234", which is 12.34 after the division below.
			String parsed = cleanString.replaceAll("[,.]", "");

			double parsedAmount;
			try {
				parsedAmount = Double.parseDouble(parsed);
			} catch (NumberFormatException ex) {
				// Text with no digits left, such as an empty field, counts as zero.
				parsedAmount = 0.00;
			}

			parsedAmount = parsedAmount / 100;

			// Example: typing "1" after "500.00" gives "500001", which is 5000.01, over the limit,
			// so the field reverts to "500.00".
			if (parsedAmount <= MAX_AMOUNT) {
				// The US symbols always give a period separator, which Double.valueOf in
				// afterTextChanged can parse.
				DecimalFormat df = new DecimalFormat("0.00",
																						 DecimalFormatSymbols.getInstance(Locale.US));
				String formatted = df.format(parsedAmount);

				current = formatted;
				amountInput.setText(formatted);
				amountInput.setSelection(formatted.length());
			} else {
				amountInput.setText(current);
				amountInput.setSelection(current.length());
			}

			amountInput.addTextChangedListener(this);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// "0.00" keeps Continue disabled; only a positive amount enables it.
		btnContinue.setEnabled(s.length() > 0 && Double.valueOf(s.toString()) > 0);
	}

	@OnClick(R.id.btn_ok)
	void onContinueClick() {
		dismiss();
		// The amount is sent as the formatted string, for example "12.34".
		mListener.onPatronLoadedFundsEntered(amountInput.getText().toString(), referenceInput.getText()
													 .toString()
													 .trim());
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		dismiss();
		mCancelListener.onDialogCancel();
	}

	public interface EnterPatronLoadedFundsDialogListener {
		void onPatronLoadedFundsEntered(String amount, String reference);
	}
}
