/*
 * Asks for a new name for the tab identified by tabId, prefilled with its old name, and passes the
 * upper-cased result to the host activity. The arguments from newInstance carry the id, the old
 * name and the names already in use. onCreateDialog reads them, binds the views and adds a watcher
 * that enables OK only for names of at least two characters that match no used name, ignoring
 * case. OK and Cancel both hide the keyboard before dismissing, and only OK calls onNewTabName.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.Latin1Filter;
import com.garbevia.bestring.widgets.CustomEditText;

import java.util.ArrayList;

public class RenameTabDialog extends DialogFragment {

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface RenameTabDialogListener {
        void onNewTabName(long tabId, String newName);
    }

    private static final String ARG_OLD_TAB_NAME = "old_tab_name";
    private static final String ARG_TABS_NAME = "tab_names";
    private static final String ARG_TAB_ID = "tab_id";

    private RenameTabDialogListener mListener;

    /**
     * Copied from the arguments in onCreateDialog so onOKClick can report which tab was renamed.
     */
    private long tabId;

    //widgets
    @BindView(R.id.tab_name_entry)CustomEditText tabNameInput;
    @BindView(R.id.btn_ok)Button positiveButton;

    //click listeners
    @OnClick (R.id.btn_ok)
    void onOKClick() {
        hideKeyboard();

        // The name is upper-cased before it is reported; for example, "bar 2" is sent as "BAR 2".
        // The duplicate check ignores case, so it also catches this form.
        mListener.onNewTabName(tabId, tabNameInput.getText().toString().toUpperCase());

        this.dismiss();
    }
    @OnClick (R.id.btn_cancel)
    void onCancelClick() {
        hideKeyboard();

        this.dismiss();
    }

    public static RenameTabDialog newInstance(long tabId, ArrayList<String> tabsName, String oldTabName) {
        RenameTabDialog dialog = new RenameTabDialog();

        // Not cancelable, so the only ways out are the two buttons, and both of them hide the
        // keyboard.
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(ARG_OLD_TAB_NAME, oldTabName);
        // The new name must match none of these names, ignoring case.
        args.putStringArrayList(ARG_TABS_NAME, tabsName);
        args.putLong(ARG_TAB_ID, tabId);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.tabId = getArguments().getLong(ARG_TAB_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_tab, null);
        ButterKnife.bind(this, view);

        String oldTabName = getArguments().getString(ARG_OLD_TAB_NAME);
        // Puts the cursor after the last character of the prefilled name, so typing adds to the
        // end of it.
        if (oldTabName != null) {
            tabNameInput.setText(oldTabName);
            tabNameInput.setSelection(oldTabName.length());
        }

        tabNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<String> tabsNames = getArguments().getStringArrayList(ARG_TABS_NAME);
                // With no existing names to compare against, only the minimum length is checked.
                if(tabsNames == null || tabsNames.size() <= 0){
                    boolean isLongEnough = s.length() >= 2;
                    tabNameInput.setError(isLongEnough ? null : getText(R.string.error_message_tab_name_size));
                    positiveButton.setEnabled(isLongEnough);
                }else {
                    // Two characters is the minimum, and shorter text shows the size error.
                    // Otherwise the text is compared with each used name, ignoring case; for
                    // example, "bar" against an existing "BAR" counts as a repeat, shows the
                    // exists error and disables OK.
                    if (s.length() >= 2) {
                        boolean repeated = false;
                        for (String tabName : tabsNames) {
                            if (tabName.equalsIgnoreCase(s.toString())) {
                                repeated = true;
                                break;
                            }
                        }
                        if (repeated) {
                            tabNameInput.setError(getText(R.string.error_message_tab_name_exists));
                            positiveButton.setEnabled(false);
                        } else {
                            tabNameInput.setError(null);
                            positiveButton.setEnabled(true);
                        }
                    } else {
                        tabNameInput.setError(getText(R.string.error_message_tab_name_size));
                        positiveButton.setEnabled(false);
                    }
                }
            }
        });

        tabNameInput.addFilter(new Latin1Filter());

        builder.setView(view)
                .setTitle(R.string.dialog_new_tab_title);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RenameTabDialogListener; any other activity makes this
        // cast throw ClassCastException.
        mListener = (RenameTabDialogListener)activity;
    }

    /**
     * Uses the input's window token, so it relies on the views bound in onCreateDialog. Both
     * button handlers call it before dismissing.
     */
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        }
    }
}
