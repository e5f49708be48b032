/*
 * Lets the user fill every choice slot of a combo product. The DisplayProduct passed in supplies
 * its product's selections to a ComboSelectionsAdapter shown in a RecyclerView, and the adapter
 * reports back through onComboSelectionProductSelected whenever a product is picked. OK is enabled
 * only once every selection has a product, and it then hands the same DisplayProduct to the
 * listener. Cancel clears the picks and reports cancellation. The adapter and both buttons work on
 * the selections list obtained from the caller's object.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ComboSelectionsAdapter;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;

public class ComboDialog extends DialogFragment
                         implements ComboSelectionsAdapter.ComboSelectionsAdapterListener {
    private ComboDialogListener comboDialogListener;

    private DisplayProduct displayProduct;

    private ComboSelectionsAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    //#region Views Declaration
    @BindView(R.id.selections_view)
    RecyclerView selectionsView;

    @BindView(R.id.btn_ok)
    Button btnOK;
    //#endregion

    public static ComboDialog newInstance(DisplayProduct displayProduct, ComboDialogListener comboDialogListener) {
        ComboDialog comboDialog = new ComboDialog();

        // The product and listener are held only as fields, so they are lost if the system
        // recreates the fragment; the recreated dialog then closes in onCreate.
        comboDialog.displayProduct = displayProduct;
        comboDialog.comboDialogListener = comboDialogListener;
        // Because the dialog is not cancelable, it closes only through its buttons, and each
        // button notifies the listener.
        comboDialog.setCancelable(false);

        return comboDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only displayProduct is checked here; setShowsDialog(false) first stops a dialog window
        // from being built for a fragment that is dismissed right away.
        if (displayProduct == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_standalone_combo, null);

        ButterKnife.bind(this, v);

        // use a linear layout manager
        selectionsView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        selectionsView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new ComboSelectionsAdapter(getActivity(), displayProduct.getProduct().getSelections(), this);
        selectionsView.setAdapter(mAdapter);

        builder.setView(v);

        return builder.create();
    }

    //#region ======================== UI Events ===========================================
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // restore combo to initial status
        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
            // Only slots that have a pick are touched; modifiers are cleared before the product
            // reference is dropped, so a product picked again later starts without the earlier
            // modifiers.
            if (comboSelection.getSelectedProduct() != null) {
                comboSelection.getSelectedProduct().setSelectedModifiers(null);
                comboSelection.setSelectedProduct(null);
            }
        }

        // notify
        comboDialogListener.onComboCancelled();

        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // notify
        comboDialogListener.onComboSelected(displayProduct);

        dismiss();
    }

    @Override
    public void onComboSelectionProductSelected() {
        boolean shouldDisableOKButton = false;

        // The loop stops at the first empty slot, so three slots with two picked leave OK
        // disabled. With no selections at all, nothing is found empty and OK is enabled.
        for (ComboSelection comboSelection : displayProduct.getProduct().getSelections()) {
            if (comboSelection.getSelectedProduct() == null) {
                shouldDisableOKButton = true;
                break;
            }
        }

        btnOK.setEnabled(!shouldDisableOKButton);
    }
    //#endregion

    public interface ComboDialogListener {
        void onComboCancelled();

        void onComboSelected(DisplayProduct displayProduct);
    }
}
