/*
 * Confirms loading or reloading a sponsored item-token promotion for the given uid and collects a
 * free-text reason. newInstance packs the uid, item token and promotion into the arguments, and
 * onCreate reads them back. onCreateDialog chooses the title and which amounts to show by whether
 * the item token already has a positive id. The host activity, cast in onAttach, gets the same
 * item token and promotion plus the reason on OK, or a cancel event.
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
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;

public class SponsorItemTokensDialog extends DialogFragment {
  @BindView(R.id.arrow) ImageView arrowView;
  @BindView(R.id.current_amount) TextView currentAmountView;
  @BindView(R.id.new_amount) TextView newAmountView;
  @BindView(R.id.reason) EditText reasonInput;
  @BindView(R.id.uid) TextView uidView;
  @BindView(R.id.promotion_name) TextView promotionNameView;

  private SponsorItemTokensDialogListener mListener;
  private CancelDialogListener mCancelListener;
  private ItemToken itemToken;
  private ItemTokenPromotion promotion;
  private String uid;

  public static SponsorItemTokensDialog newInstance(String uid, ItemToken itemToken, ItemTokenPromotion promotion) {
    SponsorItemTokensDialog f = new SponsorItemTokensDialog();
    // Not cancelable, leaving the OK and cancel buttons as the only ways to close it.
    f.setCancelable(false);
    Bundle args = new Bundle();
    args.putParcelable("item_token", itemToken);
    args.putParcelable("promotion", promotion);
    args.putString("uid", uid);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments outlive recreation, so these fields are restored before onCreateDialog uses them.
    itemToken = getArguments().getParcelable("item_token");
    promotion = getArguments().getParcelable("promotion");
    uid = getArguments().getString("uid");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_load_promotion, null);
    String title;

    ButterKnife.bind(this, view);
    promotionNameView.setText(promotion.getName());
    uidView.setText(uid);
    // A positive id is handled as an existing token, shown as current quantity, then arrow, then
    // promotion quantity; for example, id 4, current 2 and quantity 5 show "2" and "5". Otherwise
    // the arrow and second amount are hidden, and the promotion quantity alone fills the
    // current-amount view.
    if (itemToken.getId() > 0) { // reload
      title = getString(R.string.dlg_title_sponsor_item_tokens_reload);
      currentAmountView.setText(String.valueOf(itemToken.getCurrentQuantity()));
      newAmountView.setText(String.valueOf(promotion.getQuantity()));
    } else { // load
      title = getString(R.string.dlg_title_sponsor_item_tokens_load);
      arrowView.setVisibility(View.GONE);
      newAmountView.setVisibility(View.GONE);
      currentAmountView.setText(String.valueOf(promotion.getQuantity()));
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view).setTitle(title);
    Dialog dialog = builder.create();
    // getWindow may return null, hence the check; when present, the keyboard is shown with the
    // dialog for the reason field.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both casts throw ClassCastException if the host activity lacks either interface.
    mListener = (SponsorItemTokensDialogListener)activity;
    mCancelListener = (CancelDialogListener) activity;
  }

  @OnClick(R.id.btn_ok)
  void onContinueClick() {
    dismiss();
    // Dismisses first, then passes the same item token and promotion with the reason text, which
    // may be empty.
    mListener.onSponsorItemTokensEntered(itemToken, promotion, reasonInput.getText().toString());
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    dismiss();
    mCancelListener.onDialogCancel();
  }

  /**
   * Implemented by the host activity.
   */
  public interface SponsorItemTokensDialogListener {
    void onSponsorItemTokensEntered(ItemToken itemToken, ItemTokenPromotion promotion, String reason);
  }
}
