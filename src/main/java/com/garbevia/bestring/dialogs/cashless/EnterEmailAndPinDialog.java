/*
 * Collects an email address and a four-digit PIN, typed twice, for a cashless tag, and passes them
 * with the flow type to the hosting activity. newInstance stores the tag and flow type as
 * arguments, onCreate reads them back, and onCreateDialog binds the views, registers one text
 * watcher on all three fields, pre-fills them from the tag and builds the AlertDialog. Every edit
 * re-runs afterTextChanged, which enables OK only when the email matches the platform email
 * pattern and both PIN fields hold the same four characters. The host activity must implement both
 * listener interfaces, because onAttach casts it to each.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.cashless.FlowType;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.utils.AndroidKeyczarReader;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class EnterEmailAndPinDialog extends DialogFragment implements TextWatcher {
	private static final String TAG = EnterEmailAndPinDialog.class.getName();

	private EnterEmailAndPinDialogListener mListener;
	private CancelDialogListener mCancelListener;

	private CashlessTag tag;
	private FlowType flowType;

	@BindView(R.id.email) EditText inputEmail;
	@BindView(R.id.pin) EditText inputPin;
	@BindView(R.id.confirm_pin) EditText inputConfirmPin;
	@BindView(R.id.btn_ok) Button btnContinue;

	public static EnterEmailAndPinDialog newInstance(CashlessTag cashlessTag, FlowType flowType) {
		EnterEmailAndPinDialog dialog = new EnterEmailAndPinDialog();

		Bundle args = new Bundle();
		args.putParcelable("cashless_tag", cashlessTag);
		args.putSerializable("flow_type", flowType);
		dialog.setArguments(args);
		// The back key and outside taps do not close the dialog, so the only ways out are OK and
		// Cancel, and each of these reports to a listener.
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relies on newInstance having set the arguments; a dialog built with the bare constructor
		// has none.
		tag = getArguments().getParcelable("cashless_tag");
		flowType = (FlowType) getArguments().getSerializable("flow_type");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_email_and_pin, null);
		ButterKnife.bind(this, dialogContent);

		// One watcher serves all three fields, and afterTextChanged re-reads every field rather
		// than the Editable it is given.
		inputEmail.addTextChangedListener(this);
		inputPin.addTextChangedListener(this);
		inputConfirmPin.addTextChangedListener(this);

		// The watchers are already registered, so each setText here re-runs validation and the OK
		// state reflects the pre-filled values.
		if (tag != null && tag.getPatron() != null && tag.getPatron().getEmail() != null)
			inputEmail.setText(tag.getPatron().getEmail());

		if (tag != null && tag.getPin() != null && !tag.getPin().isEmpty()) {
			// matches() must cover the whole string, so only exactly four digits count as a plain
			// PIN: "1234" is used as is, while "12345" or any other text is treated as ciphertext
			// and decrypted.
			if (tag.getPin().matches("^([0-9]{4})")) {
				inputPin.setText(tag.getPin());
				inputConfirmPin.setText(tag.getPin());
			} else {
				try {
					final Crypter cr = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
					String pin = cr.decrypt(tag.getPin());

					inputPin.setText(pin);
					inputConfirmPin.setText(pin);
				} catch (KeyczarException ex) {
					// If decryption fails, both PIN fields stay empty and OK stays disabled until
					// the user types a PIN.
					Log.wtf(TAG, "Unable to decrypt the PIN", ex);
				}
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogContent)
			.setTitle(R.string.msg_enter_email_and_pin);

		return builder.create();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		// Throws ClassCastException if the activity lacks either interface.
		mListener = (EnterEmailAndPinDialogListener) context;
		mCancelListener = (CancelDialogListener) context;
	}

	/**
	 * OnClick events
	 */
	@OnClick(R.id.btn_ok)
	void onOKClick() {
		dismiss();
		// Passes the email untrimmed and the PIN as typed.
		mListener.onEmailAndPinEntered(inputEmail.getText().toString(), inputPin.getText().toString(), flowType);
	}

	@OnClick(R.id.btn_cancel)
	void onCancelClick() {
		dismiss();
		mCancelListener.onDialogCancel();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// No action here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// No action here
	}

	@Override
	public void afterTextChanged(Editable s) {
		String email = inputEmail.getText().toString();
		String pin = inputPin.getText().toString();
		String confirmPin = inputConfirmPin.getText().toString();

		if (email.length() > 0 && pin.length() == 4 && confirmPin.length() == 4) {
			boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
			boolean isPinAMatch = pin.equals(confirmPin);

			if (isEmailValid && isPinAMatch) {
				inputEmail.setError(null);
				// The PIN field never gets an error set in this class; it is only cleared here.
				inputPin.setError(null);
				inputConfirmPin.setError(null);

				btnContinue.setEnabled(true);
			} else {
				if (isEmailValid) {
					inputEmail.setError(null);
				} else {
					inputEmail.setError("Invalid email");
				}

				if (isPinAMatch) {
					inputConfirmPin.setError(null);
				} else {
					inputConfirmPin.setError("Confirm Pin does not match");
				}

				btnContinue.setEnabled(false);
			}
		} else {
			btnContinue.setEnabled(false);
		}
	}

	public interface EnterEmailAndPinDialogListener {
		void onEmailAndPinEntered(String email, String pin, FlowType flowType);
	}
}
