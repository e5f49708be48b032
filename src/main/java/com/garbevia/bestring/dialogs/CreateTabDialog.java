/*
 * Asks for a new tab name and validates it on every keystroke. A valid name has at least two
 * characters and does not match any name passed to newInstance, ignoring case. OK stays enabled
 * only while the text passes. On OK, the keyboard is hidden and the upper-cased name goes to the
 * host activity's listener with this fragment's tag, then the dialog closes. Input is capped at 60
 * characters and passed through Latin1Filter.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.Latin1Filter;
import com.garbevia.bestring.widgets.CustomEditText;

import java.util.ArrayList;

public class CreateTabDialog extends DialogFragment {
    /**
     * Bundle key for the existing tab names. The list is read again on every text change.
     */
    private static final String ARG_TABS_NAME = "tabsNames";
    private CreateTabDialogListener mListener;

    @BindView(R.id.btn_ok)
    Button positiveButton;

    @BindView(R.id.tab_name_entry)
    CustomEditText tabNameInput;

    public static CreateTabDialog newInstance(ArrayList<String> tabsNames) {
        CreateTabDialog frag = new CreateTabDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_TABS_NAME, tabsNames);
        frag.setArguments(args);
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_tab, null);
        ButterKnife.bind(this, dialogView);
        tabNameInput.requestFocus();
        tabNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or empty list skips the duplicate check, leaving only the length rule.
                ArrayList<String> namesTag = getArguments().getStringArrayList(ARG_TABS_NAME);
                // If no existing names are given, only the minimum length is checked.
                if (namesTag != null && namesTag.size() > 0) {
                    // With existing name "BAR": typing "b" shows the size error, "ba" enables OK,
                    // and "bar" shows the exists error and disables OK.
                    if (s.length() >= 2) {
                        boolean isFound = false;
                        for (String name : namesTag) {
                            // Null entries in the list are skipped.
                            if (name != null && name.equalsIgnoreCase(s.toString())) {
                                isFound = true;
                                break;
                            }
                        }
                        if (isFound) {
                            tabNameInput.setError(getText(R.string.error_message_tab_name_exists));
                            positiveButton.setEnabled(false);
                            return;
                        }
                        tabNameInput.setError(null);
                        positiveButton.setEnabled(true);
                        return;
                    }
                    tabNameInput.setError(getText(R.string.error_message_tab_name_size));
                    // Reached only when the text is shorter than two characters.
                    positiveButton.setEnabled(false);
                } else {
                    boolean isLongEnough = s.length() >= 2;
                    tabNameInput.setError(isLongEnough ? null : getText(R.string.error_message_tab_name_size));
                    positiveButton.setEnabled(isLongEnough);
                }
            }
        });
        // Input filters act on each edit before the watcher sees the text, so validation runs on
        // the capped and filtered name.
        tabNameInput.addFilter(new InputFilter.LengthFilter(60));
        tabNameInput.addFilter(new Latin1Filter());

        builder.setView(dialogView)
                .setTitle(R.string.dialog_new_tab_title);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement CreateTabDialogListener.
        mListener = (CreateTabDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        }
        // Upper-cased with the default locale. getTag() tells the listener which dialog instance
        // answered.
        mListener.onCreateTabPositiveClick(getTag(), tabNameInput.getText().toString().toUpperCase());
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Hides the keyboard the same way as OK but notifies no listener.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        }
        dismiss();
    }

    public interface CreateTabDialogListener {
        void onCreateTabPositiveClick(String tag, String tabName);
    }
}
