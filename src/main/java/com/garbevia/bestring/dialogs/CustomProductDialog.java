package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.widgets.CustomEditText;

import java.math.BigDecimal;

/**
 * Dialog for naming and pricing a custom sale item built from a menu product; the hosting activity
 * must implement CustomProductDialogListener or onAttach fails with a cast exception.
 */
public class CustomProductDialog extends DialogFragment implements TextWatcher {
    private static final String ARG_PRODUCT_ID = "productId";

    // listener for CustomProductDialog handles enter/cancel events
    public interface CustomProductDialogListener {
        /**
         * Receives a copy of the menu product with the entered name and price; the menu entry
         * itself is left untouched.
         */
        void onCustomProductEntered(DialogFragment dialog, DisplayProduct customProduct);
    }

    // instance of dialog listener
    private CustomProductDialogListener mListener;

    // Butterknife dialog view binding fields
    @BindView(R.id.dialog_custom_product_name_value) CustomEditText customProductName;
    @BindView(R.id.dialog_custom_product_price_value) EditText customProductPrice;
    @BindView(R.id.btn_ok) Button positiveButton;

    // product ID of product
    private long productId;

    // make the CustomProductDialog
    public static CustomProductDialog newInstance(long productId) {
        // create dialog
        CustomProductDialog dialog = new CustomProductDialog();
        // The dialog cannot be dismissed by back press or an outside touch, so only OK or Cancel
        // leave it.
        dialog.setCancelable(false);

        // set arguments
        Bundle args = new Bundle();
        // The ID goes through the arguments bundle so it survives the fragment being recreated by
        // the framework.
        args.putLong(ARG_PRODUCT_ID, productId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments when they're made available
        productId = getArguments().getLong(ARG_PRODUCT_ID);
    }

    /**
     * Uses the Activity overload of onAttach, so the listener is always the hosting activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // call base class
        super.onAttach(activity);

        // get listener to handle dialog events
        mListener = (CustomProductDialogListener)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // inflate dialog view from inflater and bind view
        View view = inflater.inflate(R.layout.dialog_custom_product_details, null);
        // Binding must come before the field uses below, or they are still null.
        ButterKnife.bind(this, view);

        // handle text changes to the custom product name
        customProductName.addTextChangedListener(this);

        // automatically give the name edit control focus
        customProductName.requestFocus();

        // handle text changes to custom product price
        customProductPrice.addTextChangedListener(this);

        // make alert builder and set its view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);

        // set title displayed in dialog
        builder.setTitle(R.string.dialog_custom_product_title)
                .setView(view); // here is where view is displayed

        // create and return alert dialog
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // get menu product by id
        DisplayProduct customProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(productId);

        // create copy to be sold
        DisplayProduct newCustomProduct = customProduct.copy();

        // set name and price from dialog entries
        newCustomProduct.getProduct().setDisplayName(customProductName.getText().toString());
        // Text that is not a decimal, such as a lone "." or "-", leaves the dialog open;
        // afterTextChanged only checks that the field is non-empty.
        BigDecimal customPrice;
        try {
            customPrice = new BigDecimal(customProductPrice.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        newCustomProduct.getProduct().setDisplayPrice(customPrice);

        // keep the ID of the base product
        newCustomProduct.getProduct().setId(productId);

        // invoke listener callback passing the custom product entered
        mListener.onCustomProductEntered(CustomProductDialog.this, newCustomProduct);
    }

    /**
     * The listener is not called on cancel; the dialog is simply closed.
     */
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // OK needs a name of at least 3 characters and any non-empty price, for example "Tea" with
        // "1.5".
        if(customProductName.getText().toString().length() > 2 && customProductPrice.getText().toString().length() > 0) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }
}
