/*
 * Confirms loading or reloading a sponsor-funded money promotion for the given uid and collects a
 * free-text reason. It inflates the same layout as the item-token dialog but shows amounts
 * formatted as USD prices. The uid, the loaded-funds record and the promotion go through the
 * fragment arguments and are read back in onCreate. The host activity, cast in onAttach, receives
 * the record, the promotion and the reason on OK, or a cancel event.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class SponsorLoadedFundsDialog extends DialogFragment {
  @BindView(R.id.arrow) ImageView arrowView;
  @BindView(R.id.current_amount) TextView currentAmountView;
  @BindView(R.id.new_amount) TextView newAmountView;
  @BindView(R.id.reason) EditText reasonInput;
  @BindView(R.id.uid) TextView uidView;
  @BindView(R.id.promotion_name) TextView promotionNameView;

  private SponsorLoadedFundsDialogListener mListener;
  private CancelDialogListener mCancelListener;
  private SponsorLoadedFunds sponsorLoadedFunds;
  private SponsorLoadedFundsPromotion promotion;
  private String uid;

  public static SponsorLoadedFundsDialog newInstance(String uid, SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion) {
    SponsorLoadedFundsDialog f = new SponsorLoadedFundsDialog();
    // Not cancelable, so back press and outside touches do not close it.
    f.setCancelable(false);
    Bundle args = new Bundle();
    args.putParcelable("sponsor_loaded_funds", sponsorLoadedFunds);
    args.putParcelable("promotion", promotion);
    args.putString("uid", uid);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restored from arguments, so these fields are set again after recreation before
    // onCreateDialog runs.
    sponsorLoadedFunds = getArguments().getParcelable("sponsor_loaded_funds");
    promotion = getArguments().getParcelable("promotion");
    uid = getArguments().getString("uid");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Null parent, because the AlertDialog supplies the container once the view is set.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_load_promotion, null);
    String title;

    ButterKnife.bind(this, view);
    promotionNameView.setText(promotion.getName());
    uidView.setText(uid);
    // A positive id is handled as an existing funds record, showing the current balance and the
    // promotion amount with the arrow between them. Otherwise the arrow and second amount are
    // hidden, and the promotion amount appears alone in the current-amount view.
    if (sponsorLoadedFunds.getId() > 0) { // reload
      title = getString(R.string.dlg_title_sponsor_loaded_funds_reload);
      // The currency is fixed to USD here in code for both amounts.
      currentAmountView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
      newAmountView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
    } else { // load
      title = getString(R.string.dlg_title_sponsor_loaded_funds_load);
      arrowView.setVisibility(View.GONE);
      newAmountView.setVisibility(View.GONE);
      currentAmountView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view).setTitle(title);
    Dialog dialog = builder.create();
    // getWindow may be null; when present, the keyboard is opened with the dialog for the reason
    // field.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement both listener interfaces, or these casts throw
    // ClassCastException.
    mListener = (SponsorLoadedFundsDialogListener)activity;
    mCancelListener = (CancelDialogListener) activity;
  }

  @OnClick(R.id.btn_ok)
  void onContinueClick() {
    dismiss();
    // The dialog dismisses before the listener runs; the reason text may be empty.
    mListener.onSponsorLoadedFundsEntered(sponsorLoadedFunds, promotion, reasonInput.getText().toString());
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    dismiss();
    mCancelListener.onDialogCancel();
  }

  /**
   * Implemented by the host activity; called with the record and promotion that were passed to
   * newInstance.
   */
  public interface SponsorLoadedFundsDialogListener {
    void onSponsorLoadedFundsEntered(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion, String reason);
  }
}
