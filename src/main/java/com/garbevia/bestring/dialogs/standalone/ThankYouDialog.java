/*
 * Ends a sale by showing a thank-you title with the order note, printing the customer receipt and
 * kitchen/bar tickets, and closing itself five seconds after the kitchen/bar step finishes or is
 * skipped. Printing starts once, from onResume. The receipt and the kitchen/bar job run
 * independently, and each shows its own error dialog with retry. Views bound in onCreateDialog are
 * read by the print callbacks. The host activity must implement ThankYouDialogListener, which is
 * told when the dialog closes.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.DialogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThankYouDialog extends DialogFragment {
    private Order processedOrder;
    /**
     * Set before printing starts, so a later onResume, such as after an error dialog closes, does
     * not print again. onCreate also sets it when there is no order, so nothing prints.
     */
    private boolean printingSent;
    /**
     * Assigned in onAttach, which runs before onCreate, so both onCreate and onDismiss can call
     * it.
     */
    private ThankYouDialogListener listener;

    /**
     * ButterKnife binds these in onCreateDialog, which runs before onResume starts any printing
     * that updates the progress views.
     */
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.progress_text)
    TextView progressTextView;

    /**
     * The order is held in a field and not in arguments, so it is lost if the system recreates the
     * fragment; the recreated dialog then closes at once. Making the dialog not cancelable means
     * only the countdown closes it.
     */
    public static ThankYouDialog newInstance(Order order) {
        ThankYouDialog dialog = new ThankYouDialog();
        dialog.processedOrder = order;
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order was already sent to print by the first dialog, so the sale just ends.
        if (processedOrder == null) {
            printingSent = true;
            // With showsDialog off, the fragment builds no dialog, so onCreateDialog, which reads
            // processedOrder, is never reached.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            listener.onThankYouDialogDismissed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_standalone_thank_you, null);
        ButterKnife.bind(this, view);

        titleView.setText(getString(R.string.dlg_title_standalone_thank_you, processedOrder.getOrderNote()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ThankYouDialogListener.
        listener = (ThankYouDialogListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!printingSent) {
            printingSent = true;
            printReceipts(processedOrder);
            printKitchenBarReceipts(processedOrder);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the one from the countdown.
        listener.onThankYouDialogDismissed();
    }

    protected void printReceipts(Order processedOrder) {
        // Results are handled on the main thread so the error dialog can be shown. Success does
        // nothing. Any other result opens a dialog whose retry calls this method again with a
        // fresh print job. The countdown does not wait for this job.
        ReceiptPrinterManager.printReceipt(getActivity(), processedOrder, ShoppingCart.getInstance().getMenu().getReceiptOptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printingJobResult -> {
                    if (printingJobResult.getType() != PrintingJobResult.SUCCESS)
                        DialogHelper.showPrinterErrorDialog(getActivity(), printingJobResult, (dialog, which) -> printReceipts(processedOrder), null);
                }, throwable -> {
                    // A thrown error is wrapped as an UNKNOWN result with its message, so the same
                    // dialog can display it.
                    DialogHelper.showPrinterErrorDialog(getActivity(), new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, throwable.getMessage()), (dialog, which) -> printReceipts(processedOrder), null);
                });
    }

    protected void printKitchenBarReceipts(Order processedOrder) {
        ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();

        // The countdown starts at once, with progress hidden, in two cases: no kitchen or bar
        // printer is configured, or receipt options are missing or disabled. Example: a kitchen
        // printer plus enabled options sends the options' kitchen and bar copy counts, with
        // isFirstTestTime true.
        if (!ReceiptPrinterManager.isKitchenPrinterConfigured(getActivity()) && !ReceiptPrinterManager.isBarPrinterConfigured(getActivity())) {
            progressBar.setVisibility(View.INVISIBLE);
            progressTextView.setVisibility(View.INVISIBLE);
            startCounter();
        } else if (receiptOptions != null && receiptOptions.isEnabled()) {
            printKitchenBarReceipts(processedOrder, receiptOptions.getKitchenPrinterCopies(), receiptOptions.getBarPrinterCopies(), true);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            progressTextView.setVisibility(View.INVISIBLE);
            startCounter();
        }
    }

    protected void printKitchenBarReceipts(Order processedOrder, int kitchenCopies, int barCopies, boolean isFirstTestTime) {
        progressTextView.setText(R.string.dlg_msg_sending_order_to_kitchen);

        // The print work runs on the AsyncTask pool. Results come back on the main thread, where
        // views and dialogs are touched.
        ReceiptPrinterManager.printKitchenAndBarItems(getActivity(), processedOrder, kitchenCopies, barCopies)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printingJobResult -> {
                    if (printingJobResult.getType() == PrintingJobResult.SUCCESS) {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressTextView.setVisibility(View.INVISIBLE);
                        startCounter();
                    } else {
                        // The first failure offers only Retry, passing a null second listener and
                        // a 0 label. Failures after a retry also offer Cancel, which hides
                        // progress and starts the countdown. Retry re-enters with isFirstTestTime
                        // false.
                        DialogHelper.showAlertDialog(getActivity(),
                                isFirstTestTime
                                        ? getString(R.string.dlg_msg_first_error_sending_order_to_kitchen)
                                        : getString(R.string.dlg_msg_next_error_sending_order_to_kitchen),
                                R.string.dlg_title_error_sending_order_to_kitchen,
                                (dialog, which) -> printKitchenBarReceipts(processedOrder, kitchenCopies, barCopies, false),
                                R.string.btn_retry,
                                isFirstTestTime
                                        ? null
                                        : (dialog, which) -> {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressTextView.setVisibility(View.INVISIBLE);
                                    startCounter();
                                },
                                isFirstTestTime ? 0 : R.string.btn_cancel);
                    }
                }, throwable -> {
                    // A thrown error gets the same Retry and Cancel handling as an unsuccessful
                    // result.
                    DialogHelper.showAlertDialog(getActivity(),
                            isFirstTestTime
                                    ? getString(R.string.dlg_msg_first_error_sending_order_to_kitchen)
                                    : getString(R.string.dlg_msg_next_error_sending_order_to_kitchen),
                            R.string.dlg_title_error_sending_order_to_kitchen,
                            (dialog, which) -> printKitchenBarReceipts(processedOrder, kitchenCopies, barCopies, false),
                            R.string.btn_retry,
                            isFirstTestTime
                                    ? null
                                    : (dialog, which) -> {
                                progressBar.setVisibility(View.INVISIBLE);
                                progressTextView.setVisibility(View.INVISIBLE);
                                startCounter();
                            },
                            isFirstTestTime ? 0 : R.string.btn_cancel);
                });
    }

    private void startCounter() {
        // Runs five seconds in total. The one-second ticks do nothing; only onFinish acts.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Tolerates state loss, so the timer can close the dialog even after the activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        }.start();
    }

    /**
     * Implemented by the host activity. It is called from onDismiss, and also from onCreate when
     * there is no order.
     */
    public interface ThankYouDialogListener {
        public void onThankYouDialogDismissed();
    }
}
