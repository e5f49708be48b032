/*
 * Asks which action to apply to a tab, using a radio group, and tells the host activity about the
 * choice when OK is pressed. The showAllOptions argument decides whether comp and discount are
 * visible; the other options are not hidden here. The OK button is enabled once any option is
 * checked, and both OK and cancel dismiss the dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class ChooseTabActionDialog extends DialogFragment {

  private static final String ARG_SHOW_ALL_OPTIONS = "SHOW_ALL_OPTIONS";

  @BindView(R.id.btn_ok) Button positiveButton;
  @BindView(R.id.options) RadioGroup optionsView;
  @BindView(R.id.option_comp) RadioButton optionComp;
  @BindView(R.id.option_discount) RadioButton optionDiscount;

  public interface ChooseTabActionListener {
    void onSpillSelected();
    void onWalkedSelected();
    void onCompSelected();
    void onDiscountSelected();
  }

  private ChooseTabActionListener mListener;

  /**
   * Create the dialog only through this method, since onCreateDialog reads the arguments bundle it
   * sets.
   */
  public static ChooseTabActionDialog newInstance(boolean showAllOptions) {
    ChooseTabActionDialog fragment = new ChooseTabActionDialog();
    Bundle args = new Bundle();
    args.putBoolean(ARG_SHOW_ALL_OPTIONS, showAllOptions);
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Not cancelable, so the dialog closes only through its OK or cancel button.
    setCancelable(false);

    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_tab_action, null);
    ButterKnife.bind(this, view);

    // Any check enables OK, and nothing in this class disables it again.
    optionsView.setOnCheckedChangeListener((radioGroup, i) -> positiveButton.setEnabled(true));

    if (getArguments().getBoolean(ARG_SHOW_ALL_OPTIONS)) {
      optionComp.setVisibility(View.VISIBLE);
      optionDiscount.setVisibility(View.VISIBLE);
    } else {
      optionComp.setVisibility(View.GONE);
      optionDiscount.setVisibility(View.GONE);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_title_chose_tab_action)
      .setView(view);

    return builder.create();
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // The host activity must implement ChooseTabActionListener, or this cast throws
    // ClassCastException.
    this.mListener = (ChooseTabActionListener) activity;
  }

  @OnClick(R.id.btn_ok)
  void onOKClick() {
    // The checked id selects one callback; when no option is checked, no callback runs, but the
    // dialog is still dismissed.
    if (optionsView.getCheckedRadioButtonId() == R.id.option_spill) {
      mListener.onSpillSelected();
    } else if (optionsView.getCheckedRadioButtonId() == R.id.option_walked) {
      mListener.onWalkedSelected();
    } else if (optionsView.getCheckedRadioButtonId() == R.id.option_comp) {
      mListener.onCompSelected();
    } else if (optionsView.getCheckedRadioButtonId() == R.id.option_discount) {
      mListener.onDiscountSelected();
    }
    this.dismiss();
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    this.dismiss();
  }
}
