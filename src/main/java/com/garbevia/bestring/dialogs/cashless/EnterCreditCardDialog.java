/*
 * Collects a credit card, either swiped on a card reader or typed in by hand, and passes it to the
 * host activity. onResume starts the reader and registers a broadcast receiver. Swipe results go
 * through validateTracks, which fills the fields and opens CVV entry. The radio group switches
 * modes, clears the fields and toggles the processing flag that gates incoming swipes. Text
 * watchers keep the Continue button in step with the current mode's rules. onContinueClick either
 * forwards the stored swipe data or encrypts the manual entry before calling the listener.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.cashlessapp.CreditCardInfo;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.io.Serializable;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * A dialog asking for a credit card, either swiped on the reader or keyed in manually
 */
public class EnterCreditCardDialog extends DialogFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = EnterCreditCardDialog.class.getName();

    private EnterCreditCardDialogListener mListener;
    private CancelDialogListener mCancelListener;

    @BindView(R.id.cc_number)
    EditText inputCCNumber;
    @BindView(R.id.cc_first_name)
    EditText inputFirstName;
    @BindView(R.id.cc_last_name)
    EditText inputLastName;
    @BindView(R.id.cc_exp_month)
    EditText inputExpMonth;
    @BindView(R.id.cc_exp_year)
    EditText inputExpYear;
    @BindView(R.id.cc_cvv)
    EditText inputCVV;
    @BindView(R.id.btn_ok)
    Button btnContinue;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.cc_icon)
    ImageView ccIcon;

    private BroadcastReceiver emvSwipeReceiver;

    /**
     * When true, swipe broadcasts are ignored. Manual mode sets it, and swipe mode, a valid swipe
     * and closing an error dialog clear it. It starts false, so swipes are accepted before any
     * mode is picked.
     */
    private boolean processing;
    /**
     * Updated by the card number watcher and read by the manual-mode check in afterTextChanged.
     */
    private boolean validCCNumber;
    /**
     * Swipe results. onContinueClick checks creditCardInfo before emvSwipeData, and switching to
     * manual mode discards both.
     */
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvSwipeData;

    /**
     * @return an instance of {@link EnterCreditCardDialog}
     */
    public static EnterCreditCardDialog newInstance() {

        EnterCreditCardDialog dlg = new EnterCreditCardDialog();
        dlg.setCancelable(false);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_enter_credit_card, null);
        ButterKnife.bind(this, view);
        // The card number gets its own watcher because validCCNumber and the icon must be updated
        // before the shared button check reads them.
        inputCCNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Thirteen characters is the shortest number accepted. isValidNumber also sets the
                // brand icon as a side effect.
                validCCNumber = (inputCCNumber.getText().length() >= 13 && isValidNumber(inputCCNumber.getText().toString()));
                if (!validCCNumber) {
                    ccIcon.setImageResource(R.drawable.ic_credit_card);
                }
                // In swipe mode this field holds the masked number from the reader, so it is kept
                // out of the button check.
                if (radioGroup.getCheckedRadioButtonId() != R.id.option_swipe) {
                    EnterCreditCardDialog.this.afterTextChanged(s);
                }
            }
        });
        inputFirstName.addTextChangedListener(this);
        inputLastName.addTextChangedListener(this);
        inputExpMonth.addTextChangedListener(this);
        inputExpYear.addTextChangedListener(this);
        inputCVV.addTextChangedListener(this);

        radioGroup.setOnCheckedChangeListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(view)
                .setTitle(R.string.dlg_title_open_loop_cc);

        AlertDialog dialog = builder.create();
        // getWindow can return null, hence the guard. The soft keyboard stays hidden when the
        // window gains focus; the mode switch and a valid swipe show it explicitly where typing is
        // needed.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both interfaces, or attaching fails with ClassCastException.
        mListener = (EnterCreditCardDialogListener) activity;
        mCancelListener = (CancelDialogListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reader is restarted and the receiver registered on every resume. This pairs with the
        // unregister in onPause, so at most one receiver is registered at a time.
        FCSDeviceManager.refresh("EnterCreditCardDialog_onResume");
        FCSDeviceManager.startEmvSwipeReader("EnterCreditCardDialog.onResume");
        emvSwipeReceiver = getEMVSwipeReceiver();
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), emvSwipeReceiver,
                new IntentFilter("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_READ"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check and reset keep a pause without a prior registration from unregistering,
        // and prevent unregistering twice.
        if (emvSwipeReceiver != null) {
            getActivity().unregisterReceiver(emvSwipeReceiver);
            emvSwipeReceiver = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Interface

    public interface EnterCreditCardDialogListener {
        /**
         * Called by the employee on a swipe input
         *
         * @param data The data
         * @param cvv  The CVV
         */
        void onCardEntered(EmvSwipeData data, String cvv);

        /**
         * Called by the employee on manual key input
         *
         * @param data The data
         * @param cvv  The CVV
         */
        void onCardEntered(CreditCardInfo data, String cvv);
    }

    // ---------------------------------------------------------------------------------------------
    // Click listeners

    @OnClick(R.id.btn_ok)
    void onContinueClick() {
        // In swipe mode, nothing happens and the dialog stays open if no swipe has been stored.
        if (radioGroup.getCheckedRadioButtonId() == R.id.option_swipe) {
            if (creditCardInfo != null) {
                dismiss();
                mListener.onCardEntered(creditCardInfo, inputCVV.getText().toString());
            } else if (emvSwipeData != null) {
                dismiss();
                mListener.onCardEntered(emvSwipeData, inputCVV.getText().toString());
            }
        } else {
            // Manual entry: the number, month and year are encrypted with keys read from the app
            // resources, while the first six and last four digits, the names and the type stay in
            // clear. On KeyczarException the error is only logged, so the dialog stays open and
            // the listener is not called.
            try {
                Crypter crypto = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                CreditCardInfo info = new CreditCardInfo();
                info.setEncryptedNumber(crypto.encrypt(inputCCNumber.getText().toString()));
                // The button is enabled only once the number has at least 13 characters, so both
                // substrings are in range. For 4111111111111111 they give 1111 and 411111.
                int len = inputCCNumber.getText().toString().length();
                info.setLastFour(inputCCNumber.getText().toString().substring(len - 4, len));
                info.setFirstSix(inputCCNumber.getText().toString().substring(0, 6));
                info.setEncryptedExpirationMonth(crypto.encrypt(inputExpMonth.getText().toString()));
                info.setEncryptedExpirationYear(crypto.encrypt(inputExpYear.getText().toString()));
                info.setFirstName(inputFirstName.getText().toString());
                info.setLastName(inputLastName.getText().toString());
                info.setType(CreditCardUtils.getCreditCardType(inputCCNumber.getText().toString()));
                info.setEntryType(CreditCardEntryType.CREDIT_MANUAL);
                // In both branches the dialog is dismissed before the callback, so the host acts
                // after it has closed.
                dismiss();
                mListener.onCardEntered(info, inputCVV.getText().toString());
            } catch (KeyczarException e) {
                Log.e(TAG, "Unable to encrypt credit card info", e);
            }
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no-op

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Swipe mode: the button follows only the field that just changed and is enabled at three
        // or more characters, so typing a three-digit CVV enables it.
        if (radioGroup.getCheckedRadioButtonId() == R.id.option_swipe) {
            if (editable.length() >= 3) {
                btnContinue.setEnabled(true);
            } else {
                btnContinue.setEnabled(false);
            }
        } else {
            // Manual mode re-checks every field each time. For example, month "7" fails the
            // two-character rule, and "07" with "20" still fails unless CreditCardUtils returns
            // VALID for that date.
            if (!validCCNumber ||
                    inputFirstName.getText().toString().trim().length() <= 0 ||
                    inputLastName.getText().toString().trim().length() <= 0 ||
                    inputExpMonth.length() != 2 ||
                    inputExpYear.length() != 2 ||
                    inputCVV.length() < 3 ||
                    CreditCardUtils.isExpirationDateValid(
                            inputExpMonth.getText().toString(),
                            inputExpYear.getText().toString()) != CreditCardValidationResult.VALID) {
                btnContinue.setEnabled(false);
            } else {
                btnContinue.setEnabled(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The parameter shadows the field but is the same group. Its checked id already holds the
        // new choice when this runs.
        if (radioGroup.getCheckedRadioButtonId() == R.id.option_swipe) {
            // Swipe selected
            resetInputs(false);
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            ccIcon.setImageResource(R.drawable.ic_credit_card);

            inputMethodManager.hideSoftInputFromWindow(inputCCNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            processing = false;
        } else {
            // Manual selected
            // Discard any swipe info
            creditCardInfo = null;
            emvSwipeData = null;

            // Clearing the fields fires the watchers, which leave Continue disabled because every
            // field is now empty.
            resetInputs(true);
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            ccIcon.setImageResource(R.drawable.ic_credit_card);
            inputMethodManager.showSoftInput(inputCCNumber, 0);
            // Swipe broadcasts are ignored while the card is typed in by hand.
            processing = true;
        }
    }

    /**
     * Clear/enable all text edittexts
     *
     * @param b Set enabled state
     */
    private void resetInputs(boolean b) {
        // The button is disabled before the texts are cleared, and each setText then fires the
        // watchers under the current mode.
        btnContinue.setEnabled(false);
        inputCCNumber.setEnabled(b);
        inputCCNumber.setText("");
        inputFirstName.setEnabled(b);
        inputFirstName.setText("");
        inputLastName.setEnabled(b);
        inputLastName.setText("");
        inputExpMonth.setEnabled(b);
        inputExpMonth.setText("");
        inputExpYear.setEnabled(b);
        inputExpYear.setText("");
        inputCVV.setEnabled(b);
        inputCVV.setText("");
    }

    // ---------------------------------------------------------------------------------------------
    // Receivers

    DialogInterface.OnClickListener ccErrorDialogDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Closing any card error dialog lets the receiver accept swipes again and restarts the
            // reader for another attempt.
            processing = false;
            FCSDeviceManager.startEmvSwipeReader("EnterCreditCardDialog.ccErrorDialogDismissListener");
        }
    };

    /**
     * @return a credit card return check result broadcast receiver
     */
    private BroadcastReceiver getEMVSwipeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Swipes that arrive while processing is true are dropped with no feedback.
                if (!processing) {
                    BBDeviceController.CheckCardResult result = (BBDeviceController.CheckCardResult) intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_RESULT");

                    Map<String, String> map = null;
                    Serializable serializable = intent.getSerializableExtra("com.garbevia.tools.device.EMV_SWIPE_CREDIT_CARD_DATA");
                    // A payload that is not a Map is logged and leaves map null, so an MSR result
                    // without usable data is ignored.
                    if (serializable != null) {
                        try {
                            map = (Map<String, String>) serializable;
                        } catch (ClassCastException e) {
                            Log.e(TAG, "Unable to cast the C2X Walker answer", e);
                        }
                    }

                    // Only a stripe read that carries data is validated, and a bad swipe shows an
                    // error dialog. Any other result is ignored.
                    if (result == BBDeviceController.CheckCardResult.MSR && map != null) {
                        EmvSwipeData resultMap = new EmvSwipeData(map);
                        validateTracks(resultMap);
                    } else if (result == BBDeviceController.CheckCardResult.BAD_SWIPE) {
                        DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
                    }
                }
            }
        };
    }

    /**
     * Validate the result of a credit card check from the C2X Walker
     *
     * @param data The data
     */
    protected void validateTracks(EmvSwipeData data) {
        CreditCardValidationResult validationResult = CreditCardUtils.validateWalkerC2XData(data);
        if (validationResult == CreditCardValidationResult.VALID) {
            creditCardInfo = null;
            inputCCNumber.setText(data.getMaskedPAN());
            String cardName = data.getCardholderName().trim();
            // The cardholder name is split at its first slash as last/first: "DOE/JOHN" gives
            // first name JOHN and last name DOE. With no slash, or a slash at index 0 as in
            // "/JOHN", the whole trimmed string becomes the first name and the last name is empty.
            int slash = cardName.indexOf("/");
            if (slash > 0) {
                data.setFirstName(cardName.substring(slash + 1));
                data.setLastName(cardName.substring(0, slash));
            } else {
                data.setFirstName(cardName);
                data.setLastName("");
            }
            // In swipe mode these setText calls fire the shared watcher, so the button follows the
            // last field set until the CVV is typed.
            inputFirstName.setText(data.getFirstName());
            inputLastName.setText(data.getLastName());
            inputExpMonth.setText(data.getExpiryMonth());
            inputExpYear.setText(data.getExpiryYear());
            emvSwipeData = data;
            ccIcon.setImageResource(data.getType().getIconResourceId());

            // The CVV is the only field typed after a swipe, and it was disabled when swipe mode
            // was chosen.
            inputCVV.setEnabled(true);
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCVV.requestFocus();
            inputMethodManager.showSoftInput(inputCVV, 0);
            processing = false;
            // Restarting the reader lets a new swipe replace this one before Continue is pressed.
            FCSDeviceManager.startEmvSwipeReader("EnterCreditCardDialog.onReturnCheckCardResult_CVV");
        } else {
            // Invalid data leaves the fields as they were and shows an error dialog whose
            // dismissal restarts the reader.
            DialogHelper.showCreditCardErrorDialog(getActivity(), validationResult, ccErrorDialogDismissListener);
        }
    }

    /**
     * Checks if a credit card number is valid
     *
     * @param creditCardNumber The number to validate
     * @return true if valid
     */
    @SuppressWarnings("all")
    private boolean isValidNumber(String creditCardNumber) {
        // Validity comes entirely from CreditCardUtils.isNumberValid. The card type only picks the
        // icon, and unknown types get the generic one.
        if (CreditCardUtils.isNumberValid(creditCardNumber)) {
            switch (CreditCardUtils.getCreditCardType(creditCardNumber)) {
                case AMERICAN_EXPRESS:
                    ccIcon.setImageResource(R.drawable.ic_amex);
                    break;
                case VISA:
                    ccIcon.setImageResource(R.drawable.ic_visa);
                    break;
                case MASTER_CARD:
                    ccIcon.setImageResource(R.drawable.ic_mastercard);
                    break;
                case DISCOVER:
                    ccIcon.setImageResource(R.drawable.ic_discover);
                    break;
                default:
                    ccIcon.setImageResource(R.drawable.ic_credit_card);
            }
            return true;
        } else {
            ccIcon.setImageResource(R.drawable.ic_credit_card);
            return false;
        }
    }

}
