/*
 * Collects a card number, a cardholder name and a two-digit expiry month and year. OK is enabled
 * only when all four fields reach their required lengths. On OK, the number and expiry are
 * validated with CreditCardUtils. The number, name and expiry are then encrypted with a Keyczar
 * Crypter built from the "keys" resources, while the first six and last four digits stay in plain
 * text. The result goes to the host activity through CreditCardEntryDialogListener, and the dialog
 * itself acts as the TextWatcher for its fields.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardEntryDialog extends DialogFragment implements TextWatcher {

    /**
     * Log tag, set to the class's fully qualified name.
     */
    public static final String TAG = CreditCardEntryDialog.class.getName();

    private CreditCardEntryDialogListener mListener;

    @BindView(R.id.cardholder_name)
    EditText cardholderNameInput;
    @BindView(R.id.card_number)
    EditText cardNumberInput;
    @BindView(R.id.expiration_month)
    EditText expirationMonthInput;
    @BindView(R.id.expiration_year)
    EditText expirationYearInput;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    public static CreditCardEntryDialog newInstance() {
        CreditCardEntryDialog frag = new CreditCardEntryDialog();
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_credit_card_entry, null);
        ButterKnife.bind(this, dialogView);

        // The same watcher instance is attached to all four fields, so any edit re-checks every
        // field in afterTextChanged.
        cardNumberInput.addTextChangedListener(this);
        cardNumberInput.requestFocus();
        cardholderNameInput.addTextChangedListener(this);
        expirationMonthInput.addTextChangedListener(this);
        expirationYearInput.addTextChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(SplitGuestLabel.title(getActivity(), R.string.dlg_manual_card_entry_title))
                .setView(dialogView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement
        // CreditCardEntryDialogListener.
        mListener = (CreditCardEntryDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        String creditCardNumber = cardNumberInput.getText().toString();
        // Checks the number first and then the expiry. Each failure shows its own toast and leaves
        // the dialog open.
        if (CreditCardUtils.isNumberValid(creditCardNumber)) {
            String expirationMonthString = expirationMonthInput.getText().toString();
            String expirationYearString = expirationYearInput.getText().toString();
            if (CreditCardValidationResult.VALID ==
                    CreditCardUtils.isExpirationDateValid(expirationMonthString, expirationYearString)) {
                CreditCardInfo creditCardInfo = null;
                //Encrypt the information
                try {
                    // A new Crypter is built from the "keys" resources on each successful OK
                    // click.
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                    creditCardInfo = new CreditCardInfo();
                    creditCardInfo.setNumber(crypter.encrypt(creditCardNumber));
                    // For a 16-digit number 1234567890123456, the first six are "123456" and the
                    // last four are "3456".
                    creditCardInfo.setFirstSix(creditCardNumber.substring(0, 6));
                    creditCardInfo.setLastFour(creditCardNumber.substring(creditCardNumber.length() - 4, creditCardNumber.length()));
                    creditCardInfo.setCardholderName(crypter.encrypt(cardholderNameInput.getText().toString()));
                    creditCardInfo.setEncryptedExpirationMonth(crypter.encrypt(expirationMonthString));
                    creditCardInfo.setEncryptedExpirationYear(crypter.encrypt(expirationYearString));
                    creditCardInfo.setEntryType(CreditCardEntryType.CREDIT_MANUAL);
                    creditCardInfo.setType(CreditCardUtils.getCreditCardType(creditCardNumber));
                } catch (KeyczarException e) {
                    // If any encryption step throws, the listener receives null instead of a
                    // partly filled object.
                    creditCardInfo = null;
                    Log.d(TAG, "Couldn't encrypt the information", e);
                }
                // The dialog is dismissed before the listener is notified, both on success and on
                // encryption failure.
                dismiss();
                mListener.onCreditCardEntered(creditCardInfo);
            } else {
                Toast.makeText(getActivity(), R.string.error_invalid_expiration_date, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_invalid_credit_card_number, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancel also dismisses before notifying the listener.
        dismiss();
        mListener.onCreditCardEntryCancelled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks only lengths; the content is checked in onOKClick. A 13-digit number, any name,
        // month "07" and year "29" enable OK. A 12-digit number or a one-digit month disables it.
        if (cardNumberInput.getText().length() >= 13 && cardholderNameInput.getText().length() > 0 && expirationMonthInput.getText().length() == 2 && expirationYearInput.getText().length() == 2) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }

    public interface CreditCardEntryDialogListener {
        void onCreditCardEntered(CreditCardInfo creditCardInfo);

        void onCreditCardEntryCancelled();
    }
}
