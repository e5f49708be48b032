/*
 * Shows a tab's products as a checkable list and hands the checked ones to the host activity for
 * printing. The checked state lives on the tab's product objects: row taps, Select all and Select
 * none change those flags, and OK collects them back. OK with nothing checked shows a toast and
 * keeps the dialog open; Cancel closes without calling the host. The host activity must implement
 * SelectPrintItemsListener, as onAttach casts to it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.TabProductCheckableAdapter;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;

import java.util.ArrayList;
import java.util.List;

public class SelectPrintItemsDialog extends DialogFragment {

    /**
     * Implemented by the host activity; receives the tab and only the products checked at OK time,
     * never an empty list.
     */
    public interface SelectPrintItemsListener {
        void printItems(Tab tab, List<ShoppingCartItem> itemsToPrint);
    }

    private SelectPrintItemsListener mListener;
    private Tab mTab;
    @BindView(R.id.product_list)
    ListView productsView;
    private TabProductCheckableAdapter adapter;

    /**
     * The tab is kept only in a field, not in the arguments, so a fragment rebuilt by the system
     * has a null mTab and closes in onCreate.
     */
    public static SelectPrintItemsDialog newInstance(Tab tab) {
        SelectPrintItemsDialog f = new SelectPrintItemsDialog();
        f.setCancelable(false);
        f.mTab = tab;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a tab there is no list to build, so the fragment turns off dialog display and
        // removes itself, allowing state loss since this runs inside onCreate.
        if (mTab == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_print_items, null);
        ButterKnife.bind(this, mView);

        adapter = new TabProductCheckableAdapter(getActivity(), mTab.getTabProducts());
        productsView.setAdapter(adapter);
        productsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the model flag first, then mirrors it onto this row's checkbox directly,
                // so the tapped row updates without redrawing the whole list.
                mTab.getTabProducts().get(i).setChecked(!mTab.getTabProducts().get(i).isChecked());
                CheckBox chkBox = (CheckBox)view.findViewById(R.id.check_box);
                chkBox.setChecked(mTab.getTabProducts().get(i).isChecked());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dlg_title_tab, mTab.getName()))
                .setView(mView);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement SelectPrintItemsListener.
        mListener = (SelectPrintItemsListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        List<ShoppingCartItem> itemsToPrint = new ArrayList<>();
        for (TabProduct tabProduct : mTab.getTabProducts()) {
            if (tabProduct.isChecked()) {
                // TabProduct is added to a List of ShoppingCartItem, so it must be a subtype of
                // ShoppingCartItem.
                itemsToPrint.add(tabProduct);
            }
        }
        if (itemsToPrint.size() > 0) {
            mListener.printItems(mTab, itemsToPrint);
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.toast_select_at_least_one_item, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_select_all)
    void onSelectAllClick() {
        for(TabProduct tabProduct : mTab.getTabProducts()) {
            tabProduct.setChecked(true);
        }
        // Only the model flags changed; notifying the adapter redraws the rows so their checkboxes
        // match.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_select_none)
    void onSelectNoneClick() {
        for(TabProduct tabProduct : mTab.getTabProducts()) {
            tabProduct.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }
}
