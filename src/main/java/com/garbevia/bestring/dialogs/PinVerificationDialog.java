/*
 * Shows a PIN prompt with the amount, tip and optional service fee, and lets the payment go ahead
 * only when the typed PIN matches the expected one. The expected PIN and the amounts travel in the
 * fragment arguments: newInstance stores them, onCreate reads them into fields, and onCreateDialog
 * inflates the layout, binds the views and fills them. The hosting activity must implement the
 * listener interface, because onAttach casts it and both outcomes are reported through it. The
 * dialog cannot be cancelled directly; cancelling first asks for the admin code in a second
 * dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Acts as its own TextWatcher so that typing in the PIN field can toggle the OK button.
 */
public class PinVerificationDialog extends DialogFragment implements TextWatcher {

    private static final String TAG = PinVerificationDialog.class.getName();

    private static final String ARG_PIN = "pin";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_TIP = "tip";
    private static final String ARG_SERVICE_FEE = "service_fee";

    /**
     * Filled from the arguments in onCreate; mPin holds either a plain four-digit PIN or an
     * encrypted one, which isPinValid decrypts.
     */
    private String mPin;
    private BigDecimal mAmount;
    private BigDecimal mTip;
    private BigDecimal mServiceFee;

    @BindView(R.id.grand_total)
    TextView grandTotalView;

    @BindView(R.id.tip)
    TextView tipView;

    @BindView(R.id.label_service_fee)
    TextView labelServiceFee;

    @BindView(R.id.service_fee)
    TextView serviceFeeView;

    @BindView(R.id.pin)
    EditText pinInput;

    @BindView(R.id.btn_ok)
    Button positiveButton;

    private PinVerificationDialogListener mListener;

    /**
     * Implemented by the host activity; onPinVerified follows a matching PIN, and
     * onPinVerificationCancelled follows a successful admin code entry.
     */
    public interface PinVerificationDialogListener{
        void onPinVerified(DialogFragment dialog);
        void onPinVerificationCancelled(DialogFragment dialog);
    }

    public static PinVerificationDialog newInstance(String pin, BigDecimal amount, BigDecimal tip, BigDecimal serviceFee) {
        PinVerificationDialog dialog = new PinVerificationDialog();
        Bundle args = new Bundle();

        // The values go into the argument bundle rather than into fields, so they survive the
        // fragment being recreated, after which onCreate reads them back.
        args.putString(ARG_PIN, pin);
        args.putSerializable(ARG_AMOUNT, amount);
        args.putSerializable(ARG_TIP, tip);
        args.putSerializable(ARG_SERVICE_FEE, serviceFee);
        dialog.setArguments(args);
        // With cancelling turned off, back presses and outside touches leave the dialog open, so
        // the listener callbacks are the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mPin = getArguments().getString(ARG_PIN);
        // These casts rely on newInstance having stored BigDecimal values under these keys.
        mAmount = (BigDecimal) getArguments().getSerializable(ARG_AMOUNT);
        mTip = (BigDecimal) getArguments().getSerializable(ARG_TIP);
        mServiceFee = (BigDecimal) getArguments().getSerializable(ARG_SERVICE_FEE);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_pin_verification, null);
        // Binding must come before the setText calls below, because the @BindView fields are null
        // until then.
        ButterKnife.bind(this, dialogContent);
        grandTotalView.setText(DisplayPriceFormatter.format(mAmount, ShoppingCart.getInstance().getShoppingCartCurrency()));
        tipView.setText(DisplayPriceFormatter.format(mTip, ShoppingCart.getInstance().getShoppingCartCurrency()));

        pinInput.addTextChangedListener(this);
        pinInput.requestFocus();

        // The fee label and amount are made visible only for a positive rate; otherwise their
        // visibility stays as the layout sets it.
        if(ShoppingCart.getInstance().getServiceFeeRate() > 0){
            labelServiceFee.setVisibility(View.VISIBLE);
            labelServiceFee.setText(getString(R.string.label_service_fee_rate, ShoppingCart.getInstance().getServiceFeeRate()));

            serviceFeeView.setVisibility(View.VISIBLE);
            serviceFeeView.setText(DisplayPriceFormatter.format(mServiceFee, ShoppingCart.getInstance().getShoppingCartCurrency()));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(SplitGuestLabel.title(getActivity(),R.string.dlg_pin_verification_title))
                .setView(dialogContent);
        Dialog dialog = builder.create();
        // Asking for an always-visible soft keyboard lets the PIN be typed without first tapping
        // the field; the null check skips this when the dialog has no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement the listener, so every
        // hosting activity must implement it.
        mListener = (PinVerificationDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick(){
        String pin = pinInput.getText().toString();
        if(isPinValid(pin)){
            mListener.onPinVerified(this);
        }
        else {
            // On a wrong PIN the field is cleared, which through afterTextChanged disables OK
            // again until four characters are typed.
            pinInput.setText("");
            Toast toast = Toast.makeText(getActivity(), R.string.err_invalid_pin, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick(){
        // Cancelling is not reported directly. The admin code dialog must be completed first, and
        // only its callback reports the cancellation, passing this dialog rather than the admin
        // one.
        AdminCodeEntryDialog adminCodeEntryDialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(), R.string.dlg_title_admin_code, getString(R.string.admin_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
            @Override
            public void onAdminCodeEntered(DialogFragment dialog) {
                mListener.onPinVerificationCancelled(PinVerificationDialog.this);
            }
        });

        // When the fragment has no activity there is nothing to host the admin dialog, so the tap
        // does nothing.
        if(getActivity() != null){
            adminCodeEntryDialog.show(getActivity().getFragmentManager(), "PinVerificationCancelled");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // For example, three characters keep OK disabled and a fourth enables it; longer input
        // keeps it enabled.
        positiveButton.setEnabled(editable.length() >= 4);
    }

    private boolean isPinValid(String pin){

        // Empty or null input is rejected before any comparison or decryption.
        if(pin == null || pin.isEmpty()){
            return false;
        }

        // A plain four-digit pin is compared directly; anything else is an encrypted pin
        if (mPin.matches("^([0-9]{4})")) {
            // For example, with mPin "1234" the input must be exactly "1234"; an mPin such as
            // "12345" fails the whole-string match and goes on to decryption.
            return mPin.equals(pin);
        }

        try {
            // The key set is read from the "keys" location through the app resources, and a new
            // Crypter is built on each check.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            String decryptedPin = crypter.decrypt(mPin);
            return pin.equals(decryptedPin);

        } catch (KeyczarException e) {
            // A key read or decrypt failure is logged and treated as a wrong PIN, so the user sees
            // the invalid PIN message.
            Log.e(TAG, "Unable to decrypt the cashless tag pin", e);
            return false;
        }

    }
}
