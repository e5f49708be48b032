/*
 * Lets the user choose how much of a sale's balance the next tender covers, either as a typed
 * amount or as an even split across a guest count, and reports the choice to the hosting activity.
 * Totals and an optional prefill arrive as fragment arguments, and the chosen mode is the only
 * state saved across recreation. showMode drives the visible row, the error text for that mode and
 * the even-split preview. Edits and stepper clicks refresh the preview, and OK validates through
 * SplitTenderMath before calling the listener and dismissing.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.SplitTenderMath;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The split-tender picker.
 *
 *  - Mode 1 (default): 'Pay amount' - an amount up to the balance due.
 *  - Mode 2 ('Split evenly'): a guest-count stepper (2..[SplitTenderMath.maxEvenGuests]) with a live
 *    per-guest preview that spells out a differing last share.
 */
public class SplitPaymentDialog extends DialogFragment {

  // Implemented by the hosting activity
  public interface SplitPaymentDialogListener {
    /**
     * The amount passed here has already been rounded to two decimals.
     */
    void onSplitAmountChosen(BigDecimal amount);
    /**
     * Only counts accepted by SplitTenderMath.isGuestCountAllowed for the balance due reach this
     * call.
     */
    void onEvenSplitChosen(int guestCount);
    void onSplitCancelled();
  }

  private static final String ARG_SALE_TOTAL = "sale_total";
  private static final String ARG_BALANCE_DUE = "balance_due";
  /**
   * Controls whether the still-due line is shown under the total.
   */
  private static final String ARG_ANYTHING_PAID = "anything_paid";
  /**
   * Only the four-argument newInstance sets this; otherwise the lookup yields null and nothing is
   * seeded.
   */
  private static final String ARG_PREFILL = "prefill";
  private static final String STATE_EVENLY = "evenly";

  /**
   * Lower bound shown in the amount-mode error text.
   */
  private static final BigDecimal ONE_CENT = new BigDecimal("0.01");
  /**
   * Smallest guest count, and the value the stepper starts from or resets to.
   */
  private static final int FIRST_GUEST_COUNT = 2;

  // Components
  @BindView(R.id.split_total)
  TextView totalView;
  @BindView(R.id.split_still_due)
  TextView stillDueView;
  @BindView(R.id.split_amount_row)
  View amountRow;
  @BindView(R.id.split_guests_row)
  View guestsRow;
  @BindView(R.id.split_amount)
  EditText amountInput;
  @BindView(R.id.split_guests)
  EditText guestsInput;
  @BindView(R.id.split_even_preview)
  TextView evenPreviewView;
  @BindView(R.id.split_error)
  TextView errorView;
  @BindView(R.id.btn_mode_amount)
  Button modeAmountButton;
  @BindView(R.id.btn_mode_evenly)
  Button modeEvenlyButton;

  // Variables
  private SplitPaymentDialogListener mListener;

  private BigDecimal saleTotal; // only displayed - the caps use balanceDue
  private BigDecimal balanceDue;
  private boolean anythingPaid;
  private BigDecimal prefill; // amount to seed the input with, or null
  private MenuCurrency currency;
  private boolean evenly; // current mode: false = 'Pay amount', true = 'Split evenly'

  public static SplitPaymentDialog newInstance(BigDecimal saleTotal, BigDecimal balanceDue, boolean anythingPaid) {
    SplitPaymentDialog dialog = new SplitPaymentDialog();
    // Not cancelable, so the dialog closes only through OK or Cancel, and each of those tells the
    // listener.
    dialog.setCancelable(false);
    Bundle args = new Bundle();
    args.putSerializable(ARG_SALE_TOTAL, saleTotal);
    args.putSerializable(ARG_BALANCE_DUE, balanceDue);
    args.putBoolean(ARG_ANYTHING_PAID, anythingPaid);
    dialog.setArguments(args);
    return dialog;
  }

  // Same as above, with an amount seeded into the amount input.
  public static SplitPaymentDialog newInstance(BigDecimal saleTotal, BigDecimal balanceDue,
                                               boolean anythingPaid, BigDecimal prefill) {
    SplitPaymentDialog dialog = newInstance(saleTotal, balanceDue, anythingPaid);
    // Writes into the same Bundle that setArguments has already attached.
    dialog.getArguments().putSerializable(ARG_PREFILL, prefill);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    saleTotal = (BigDecimal) getArguments().getSerializable(ARG_SALE_TOTAL);
    balanceDue = (BigDecimal) getArguments().getSerializable(ARG_BALANCE_DUE);
    anythingPaid = getArguments().getBoolean(ARG_ANYTHING_PAID);
    prefill = (BigDecimal) getArguments().getSerializable(ARG_PREFILL);

    // Only the mode is restored from saved state; the totals come back from the arguments, which
    // the fragment keeps across recreation.
    evenly = savedInstanceState != null && savedInstanceState.getBoolean(STATE_EVENLY);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_EVENLY, evenly);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_split_payment, null);
    ButterKnife.bind(this, dialogView);

    // Read before any formatting; showMode and updateEvenPreview depend on it being set.
    currency = ShoppingCart.getInstance().getShoppingCartCurrency();

    totalView.setText(getString(R.string.label_split_total, DisplayPriceFormatter.format(saleTotal, currency)));

    if (anythingPaid) {
      stillDueView.setText(getString(R.string.label_split_still_due, DisplayPriceFormatter.format(balanceDue, currency)));
      stillDueView.setVisibility(View.VISIBLE);
    } else {
      stillDueView.setVisibility(View.GONE);
    }

    errorView.setVisibility(View.GONE);

    // Seed the amount input with the prefill, cursor at the end.
    if (prefill != null) {
      // For example, a prefill of 12.345 becomes 12.35, and toPlainString keeps exponent notation
      // out of the text.
      amountInput.setText(prefill.setScale(2, RoundingMode.HALF_UP).toPlainString());
      amountInput.setSelection(amountInput.getText().length());
    }

    // Live-update the even-split preview as the guest count changes
    guestsInput.setText(String.valueOf(FIRST_GUEST_COUNT));
    // The count is seeded before this watcher is attached, so the seed triggers nothing; showMode
    // refreshes the preview itself.
    guestsInput.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      public void afterTextChanged(Editable s) {
        // Any edit hides a previously shown error, including the edit stepGuests makes.
        errorView.setVisibility(View.GONE);
        updateEvenPreview();
      }
    });

    // Runs last, once all views are bound, so the error text and preview match the restored mode.
    showMode();

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_title_split_payment).setView(dialogView);
    return builder.create();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Always replaces the listener; an activity that does not implement the interface throws
    // ClassCastException here.
    mListener = (SplitPaymentDialogListener) activity;
  }

  @OnClick(R.id.btn_mode_amount)
  void onModeAmountClick() {
    evenly = false;
    showMode();
  }

  @OnClick(R.id.btn_mode_evenly)
  void onModeEvenlyClick() {
    evenly = true;
    showMode();
  }

  @OnClick(R.id.btn_guests_minus)
  void onGuestsMinusClick() {
    stepGuests(-1);
  }

  @OnClick(R.id.btn_guests_plus)
  void onGuestsPlusClick() {
    stepGuests(1);
  }

  @OnClick(R.id.btn_ok)
  void onOKClick() {
    if (evenly) {
      // Unparseable input arrives as 0 and goes through the same check.
      int guestCount = parseGuests(guestsInput.getText().toString());
      if (SplitTenderMath.isGuestCountAllowed(guestCount, balanceDue)) {
        mListener.onEvenSplitChosen(guestCount);
        dismiss();
      } else {
        // Shows the range or too-little text that showMode prepared for this mode, and the dialog
        // stays open.
        errorView.setVisibility(View.VISIBLE);
      }
    } else {
      // This is null when the text is not a number, and the check receives it unchanged.
      BigDecimal amount = parseAmount(amountInput.getText().toString());
      if (SplitTenderMath.isNamedAmountAllowed(amount, balanceDue)) {
        // Rounding happens after the check, so 10.005 is validated as typed and reported as 10.01.
        mListener.onSplitAmountChosen(amount.setScale(2, RoundingMode.HALF_UP));
        dismiss();
      } else {
        errorView.setVisibility(View.VISIBLE);
      }
    }
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    // The listener is told before the dialog goes away.
    mListener.onSplitCancelled();
    dismiss();
  }

  // Swaps the visible input row + error copy to match the current mode, and refreshes the preview.
  private void showMode() {
    modeAmountButton.setSelected(!evenly);
    modeEvenlyButton.setSelected(evenly);

    amountRow.setVisibility(evenly ? View.GONE : View.VISIBLE);
    guestsRow.setVisibility(evenly ? View.VISIBLE : View.GONE);

    errorView.setVisibility(View.GONE);
    if (evenly) {
      // The error text is prepared now but only shown later, by a failed OK or by a stepper click
      // when there is nothing to divide.
      int maxGuests = SplitTenderMath.maxEvenGuests(balanceDue);
      // When fewer than two guests are possible, the message names the balance instead of an empty
      // range; for example, a maximum of 1 picks the too-little text.
      errorView.setText(maxGuests >= FIRST_GUEST_COUNT
        ? getString(R.string.err_split_guests_range, FIRST_GUEST_COUNT, maxGuests)
        : getString(R.string.err_split_too_little_to_divide, DisplayPriceFormatter.format(balanceDue, currency)));
    } else {
      errorView.setText(getString(R.string.err_split_amount_range,
        DisplayPriceFormatter.format(ONE_CENT, currency), DisplayPriceFormatter.format(balanceDue, currency)));
    }

    // The preview depends on the mode, so every mode switch refreshes it.
    updateEvenPreview();
  }

  // Live preview of the per-guest share for the chosen count, only meaningful in even mode - calls out
  // a differing last ticket when the total won't divide cleanly
  private void updateEvenPreview() {
    int guestCount = parseGuests(guestsInput.getText().toString());
    // Evaluated in both modes, so the preview hides when switching to amount mode.
    if (evenly && SplitTenderMath.isGuestCountAllowed(guestCount, balanceDue)) {
      BigDecimal share = SplitTenderMath.evenShare(balanceDue, guestCount);
      BigDecimal lastShare = SplitTenderMath.lastEvenShare(balanceDue, guestCount);
      // Equal shares produce a single each-amount; otherwise the text also gives the guest count
      // and the differing last share.
      evenPreviewView.setText(share.compareTo(lastShare) == 0
        ? getString(R.string.msg_even_split_each, DisplayPriceFormatter.format(share, currency))
        : getString(R.string.msg_even_split_each_last, DisplayPriceFormatter.format(share, currency),
        guestCount, DisplayPriceFormatter.format(lastShare, currency)));
      evenPreviewView.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the preview's space in even mode so the layout does not shift while
      // typing, and GONE removes it in amount mode.
      evenPreviewView.setVisibility(evenly ? View.INVISIBLE : View.GONE);
    }
  }

  // Step the guest count, clamped to [2, maxEvenGuests]; an invalid current count resets to 2.
  private void stepGuests(int delta) {
    int max = SplitTenderMath.maxEvenGuests(balanceDue);
    // With nothing to step through, the too-little error set by showMode is shown and the count is
    // left unchanged.
    if (max < FIRST_GUEST_COUNT) {
      errorView.setVisibility(View.VISIBLE);
      return;
    }
    int current = parseGuests(guestsInput.getText().toString());
    int next = FIRST_GUEST_COUNT;
    // Example with a maximum of 6: 6 plus 1 stays 6, 2 minus 1 stays 2, a typed 9 minus 1 drops to
    // 6, and 0 from bad input resets to 2.
    if (current >= FIRST_GUEST_COUNT) {
      next = Math.min(max, Math.max(FIRST_GUEST_COUNT, current + delta));
    }
    // Setting the text fires the watcher, which hides the error and refreshes the preview.
    guestsInput.setText(String.valueOf(next));
    guestsInput.setSelection(guestsInput.getText().length());
  }

  private static int parseGuests(String raw) {
    try {
      // Trimming accepts padded input such as " 3 ", while empty, non-numeric or out-of-int-range
      // text falls back to 0.
      return Integer.parseInt(raw.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static BigDecimal parseAmount(String raw) {
    try {
      // Commas are removed, so "1,234.50" parses as 1234.50; empty or non-numeric text yields
      // null.
      return new BigDecimal(raw.trim().replace(",", ""));
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
