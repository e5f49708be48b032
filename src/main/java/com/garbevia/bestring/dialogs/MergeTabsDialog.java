/*
 * Lets the user pick which of the given tabs the others are merged into. newInstance stores the
 * tab list in the fragment arguments, and onCreateDialog reads it back and shows it through
 * DisplayTabAdapter. onCreateDialog also keeps one tab checked through selectedPosition and
 * enables the OK button after a row is tapped. onOKClick removes the chosen destination from the
 * list and passes both the list and the destination to the hosting activity, which must implement
 * MergeTabsDialogListener. The dialog is not cancelable, so its own OK and Cancel buttons are the
 * way to close it.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.DisplayTabAdapter;
import com.garbevia.bestring.models.DisplayTab;

import java.util.ArrayList;

public class MergeTabsDialog extends DialogFragment {

    public interface MergeTabsDialogListener {
        /**
         * displayTabs arrives with destinationTab already removed, so it holds only the tabs to be
         * merged into the destination.
         */
        void onMergeTabsPositiveClick(ArrayList<DisplayTab> displayTabs, DisplayTab destinationTab);
    }

    @BindView(R.id.merge_tab_list)
    ListView mergeTabsList;

    @BindView(R.id.btn_ok)
    Button positiveButton;

    private MergeTabsDialogListener mListener;

    private static final String ARG_SELECTED_TABS = "selectedTabs";

    private ArrayList<DisplayTab> selectedTabs;

    /**
     * A value of -1 means no row has been tapped yet; otherwise it is the row whose check mark
     * must be cleared on the next tap.
     */
    int selectedPosition = -1;

    /**
     * The list goes into the arguments Bundle as a parcelable list, so DisplayTab items travel in
     * Parcelable form.
     */
    public static MergeTabsDialog newInstance(ArrayList<DisplayTab> selectedTabs) {

        MergeTabsDialog fragment = new MergeTabsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SELECTED_TABS, selectedTabs);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The list is read from the arguments rather than passed directly, so it is still
        // available when the platform recreates the fragment.
        selectedTabs = getArguments().getParcelableArrayList(ARG_SELECTED_TABS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_merge_tabs, null);

        ButterKnife.bind(this, view);

        final DisplayTabAdapter displayTabAdapter = new DisplayTabAdapter(
                view.getContext(),
                R.layout.item_tabs_home,
                selectedTabs);
        mergeTabsList.setAdapter(displayTabAdapter);

        mergeTabsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one tab stays checked: after tapping row 2 and then row 0, tab 2 is
                // unchecked, tab 0 is checked, and the adapter redraws both rows.
                if (selectedPosition > -1) {
                    selectedTabs.get(selectedPosition).setChecked(false);
                }
                selectedPosition = position;
                selectedTabs.get(position).setChecked(true);
                displayTabAdapter.notifyDataSetChanged();

                // positiveButton is the btn_ok view from the layout, which is separate from the
                // AlertDialog's own positive button.
                positiveButton.setEnabled(true);
            }
        });

        builder.setTitle(R.string.dialog_merge_tab_title).setView(view);
        AlertDialog dialog = builder.create();
        // Buttons of an AlertDialog are only reachable after it is shown, so the dialog's positive
        // button is disabled from this show callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // MergeTabsDialogListener.
        mListener = (MergeTabsDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {

        // The row at the list's checked position becomes the destination; with three tabs and
        // position 1, the destination is the second tab and the listener receives the first and
        // third.
        int itemPosition = mergeTabsList.getCheckedItemPosition();
        DisplayTab destinationTab = (DisplayTab) mergeTabsList.getAdapter().getItem(itemPosition);
        selectedTabs.remove(itemPosition);
        // dismiss runs only after the listener returns; if the listener throws, the exception is
        // printed and the dialog stays open.
        try {
            mListener.onMergeTabsPositiveClick(selectedTabs, destinationTab);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }
}
