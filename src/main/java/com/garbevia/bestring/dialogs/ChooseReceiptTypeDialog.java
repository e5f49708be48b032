/*
 * Shows a titled list of receipt kinds to print and reports the tapped entry to a listener
 * supplied at creation.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garbevia.bestring.R;

public class ChooseReceiptTypeDialog extends DialogFragment {

  /**
   * The listener is set only through newInstance and is not saved in arguments, so it is null
   * after the fragment is recreated; taps are then ignored.
   */
  private ChooseReceiptTypeListener chooseReceiptTypeListener;

  /**
   * There is one callback for each list position, in the same order as the entries of
   * R.array.print_options.
   */
  public interface ChooseReceiptTypeListener {
    void onCustomerCopySelected();
    void onMerchantCopySelected();
    void onBarPrinterCopiesSelected();
    void onKitchenPrinterCopiesSelected();
    void onAllReceiptsSelected();
  }

  /**
   * No arguments bundle is set; the listener is the only input, and it is held in a plain field.
   */
  public static ChooseReceiptTypeDialog newInstance(ChooseReceiptTypeListener chooseReceiptTypeListener) {
    ChooseReceiptTypeDialog chooseReceiptTypeDialog = new ChooseReceiptTypeDialog();
    chooseReceiptTypeDialog.setChooseReceiptTypeListener(chooseReceiptTypeListener);

    return chooseReceiptTypeDialog;
  }

  private void setChooseReceiptTypeListener(ChooseReceiptTypeListener chooseReceiptTypeListener) {
    this.chooseReceiptTypeListener = chooseReceiptTypeListener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // AlertDialog list items dismiss the dialog when tapped, so the callback runs once and the
    // dialog then closes.
    builder.setTitle(R.string.dlg_title_choose_receipt_to_print)
        .setItems(R.array.print_options, (dialogInterface, selectedIx) -> {
          // The 'selectedIx' argument contains the index position
          // of the selected item
          if (chooseReceiptTypeListener == null) {
            return;
          }
          // The positions follow the order of R.array.print_options, so reordering that array
          // changes which callback runs; any position above 4 ends without a callback.
          switch (selectedIx) {
            case 0:
              chooseReceiptTypeListener.onCustomerCopySelected();
              break;
            case 1:
              chooseReceiptTypeListener.onMerchantCopySelected();
              break;
            case 2:
              chooseReceiptTypeListener.onBarPrinterCopiesSelected();
              break;
            case 3:
              chooseReceiptTypeListener.onKitchenPrinterCopiesSelected();
              break;
            case 4:
              chooseReceiptTypeListener.onAllReceiptsSelected();
              break;
          }
        });

    return builder.create();
  }
}
