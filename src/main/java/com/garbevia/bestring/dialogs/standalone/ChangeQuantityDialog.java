/*
 * A non-cancelable quantity editor. The caller's starting quantity travels through the fragment
 * arguments into originalQuantity, and the dialog keeps that field in step with the EditText
 * whether the user taps increase and decrease or types. OK reports the current value to the
 * listener and closes, while cancel closes without reporting. Both the text watcher and the
 * buttons write originalQuantity and the text, so each side detaches the watcher while it rewrites
 * the text, which keeps the other side from reacting.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class ChangeQuantityDialog extends DialogFragment
        implements TextWatcher {

    private static final String ARG_ORIGINAL_QUANTITY = "original_quantity";

    private ChangeQuantityListener changeQuantityListener;

    private int originalQuantity;

    //#region Views Declaration
    @BindView(R.id.quantity)
    EditText quantityInput;

    @BindView(R.id.btn_ok)
    Button btnOk;

    @BindView(R.id.btn_cancel)
    Button btnCancel;
    //#endregion

    public static ChangeQuantityDialog newInstance(int originalQuantity, ChangeQuantityListener changeQuantityListener) {
        ChangeQuantityDialog changeQuantityDialog = new ChangeQuantityDialog();

        // Back presses and outside touches do not close the dialog; only OK or cancel do.
        changeQuantityDialog.setCancelable(false);
        // The listener is a plain field, not an argument, so it is lost if the system recreates
        // the fragment; the recreated dialog then closes in onCreate.
        changeQuantityDialog.changeQuantityListener = changeQuantityListener;

        Bundle args = new Bundle();
        args.putInt(ARG_ORIGINAL_QUANTITY, originalQuantity);

        changeQuantityDialog.setArguments(args);

        return changeQuantityDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (changeQuantityListener == null) {
            // setShowsDialog(false) comes first so that no dialog window is built for a fragment
            // that is dismissed right away.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }

        originalQuantity = getArguments().getInt(ARG_ORIGINAL_QUANTITY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_standalone_change_quantity, null);

        ButterKnife.bind(this, v);

        // The watcher is added only after the initial text is set, so prefilling does not run
        // onTextChanged.
        quantityInput.setText(String.valueOf(originalQuantity));
        quantityInput.addTextChangedListener(this);

        builder.setView(v)
               .setTitle(R.string.dlg_title_change_quantity);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        quantityInput.setSelection(quantityInput.getText().length());
        hideSoftKeyboard();
    }

    //#region ======================== UI Events ===========================================
    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        hideSoftKeyboard();

        // Floor of 0: at 0 the tap does nothing.
        if (originalQuantity > 0) {
            originalQuantity --;
            // The watcher is detached so that this programmatic setText does not re-enter
            // onTextChanged and afterTextChanged; originalQuantity is already updated.
            quantityInput.removeTextChangedListener(this);
            quantityInput.setText(String.valueOf(originalQuantity));
            quantityInput.setSelection(quantityInput.getText().length());
            quantityInput.addTextChangedListener(this);
        }
    }

    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        hideSoftKeyboard();

        // The 9999 cap applies only to button taps; typed values are not clamped by this code.
        if (originalQuantity < 9999) {
            originalQuantity ++;
            quantityInput.removeTextChangedListener(this);
            quantityInput.setText(String.valueOf(originalQuantity));
            quantityInput.setSelection(quantityInput.getText().length());
            quantityInput.addTextChangedListener(this);
        }
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // notify changes
        changeQuantityListener.onQuantityChanged(originalQuantity);

        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher is detached while this method rewrites the text, so its own setText calls do
        // not recurse into it; it is reattached at the end.
        quantityInput.removeTextChangedListener(this);

        // Deleting everything writes "0" back, so the field is not left empty by a deletion.
        if (s.length() == 0) {
            quantityInput.setText("0");
            originalQuantity = 0;
            quantityInput.setSelection(quantityInput.getText().length());
        } else {
            // Leading zeros are stripped by parsing and rewriting: typing "007" yields 7 and shows
            // "7", and a lone "0" parses to 0 and is rewritten as "0".
            if (s.toString().startsWith("0")) {
                originalQuantity = Integer.parseInt(s.toString());
                quantityInput.setText(String.valueOf(originalQuantity));
                quantityInput.setSelection(quantityInput.getText().length());
            }
        }

        quantityInput.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after onTextChanged has normalised the text; non-empty text is parsed into
        // originalQuantity and enables OK, so "12" sets 12.
        if (quantityInput.length() == 0) {
            originalQuantity = 0;
            btnOk.setEnabled(false);
        } else {
            originalQuantity = Integer.parseInt(quantityInput.getText().toString());
            btnOk.setEnabled(true);
        }
    }
    //#endregion

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
        }
    }

    /**
     * The caller implements this to receive the confirmed quantity; onQuantityChanged is called
     * only from the OK handler.
     */
    public interface ChangeQuantityListener {
        void onQuantityChanged(int quantity);
    }
}
