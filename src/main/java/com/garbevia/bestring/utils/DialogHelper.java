/*
 * Builds the app's modal dialogs from one custom alert layout. It also maps error results to
 * localized titles and messages: Volley network failures, printer job results and card validation
 * results. Most overloads funnel into the nine-argument showAlertDialog, which shows a button only
 * for each non-null listener, so the short overloads pass empty lambdas to keep OK or Cancel
 * visible. The showOKAlert overload taking a message resource id, a title resource id and a
 * listener also logs an event before delegating, and the Volley and card helpers go through it.
 * The progress-dialog helpers give their text a fixed pixel size from the dialog text dimension,
 * and callers own showing and dismissing those dialogs.
 */
package com.garbevia.bestring.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;

import java.util.HashMap;
import java.util.Map;

public class DialogHelper {

    /**
     * Resolves the message text and falls through the String overload, so this path shows an
     * OK-only dialog but, unlike the overload that also takes a listener, logs no event.
     */
    public static void showOKAlert(Context context, int messageResId, int titleResId) {
        DialogHelper.showOKAlert(context, context.getString(messageResId), titleResId);
    }

    /**
     * Show ok alert.
     *
     * @param context    the context
     * @param message    the message
     * @param titleResId the title
     */
    public static void showOKAlert(Context context, String message, int titleResId) {
        // The empty listener is needed because showAlertDialog adds the OK button only for a
        // non-null listener; with null the dialog would have no buttons and, being non-cancelable,
        // could not be closed.
        showOKAlert(context, message, titleResId, ((dialog, id) -> {
        }));
    }

    /**
     * Show ok alert.
     *
     * @param context    the context
     * @param message    the message
     * @param title      the title
     * @param okListener the ok listener
     */
    public static void showOKAlert(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        // Takes a literal title string, so it builds the dialog itself rather than calling
        // showAlertDialog, which accepts only a title resource id; here the OK button is always
        // shown and the title always set.
        View alertDialogView = LinearLayout.inflate(context, R.layout.alert_dialog, null);
        TextView messageTextView = alertDialogView.findViewById(R.id.message);
        messageTextView.setText(message);

        // With setCancelable(false) the back button and touches outside do not close the dialog,
        // so only the layout's own buttons do.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        alertDialogBuilder
                .setCancelable(false)
                .setView(alertDialogView)
        ;

        alertDialogBuilder.setTitle(title);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button okButton = alertDialogView.findViewById(R.id.btn_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.btn_ok);
        okButton.setOnClickListener(view -> {
            // The listener runs before dismissal and receives which = 0 rather than a
            // DialogInterface button constant; showAlertDialog passes 0 from every button too, so
            // listeners cannot tell buttons apart by that argument.
            okListener.onClick(alertDialog, 0);
            alertDialog.dismiss();
        });

        alertDialog.show();

    }

    /**
     * Show ok alert.
     *
     * @param context      the context
     * @param messageResId the message
     * @param titleResId   the title
     * @param okListener   the ok listener
     */
    public static void showOKAlert(Context context, int messageResId, int titleResId, DialogInterface.OnClickListener okListener) {
        // A null context makes the call a no-op: nothing is logged and no dialog appears.
        if( context != null ) {
            Map<String,Object> params = new HashMap<>();
            // The title is logged as its raw resource id, while the message is logged as resolved
            // text.
            params.put("title", titleResId);
            params.put("message", context.getString(messageResId));
            FirebaseLogUtils.getInstance().logEvent("DialogHelper_showOKAlert", params);

            // Ends in showAlertDialog with only OK visible; a title id of 0 yields an untitled
            // dialog there.
            DialogHelper.showOKAlert(context, context.getString(messageResId), titleResId, okListener);
        }
    }

    /**
     * Show ok alert.
     *
     * @param context    the context
     * @param message    the message
     * @param titleResId the title
     * @param okListener the ok listener
     */
    public static void showOKAlert(Context context, String message, int titleResId, DialogInterface.OnClickListener okListener) {
        // The null cancel listener hides Cancel, so if okListener were also null no button would
        // be visible.
        showAlertDialog(context, message, titleResId, okListener, R.string.btn_ok, null, 0);
    }

    public static void showOKCancelAlert(Context context, int messageResId, int titleResId, DialogInterface.OnClickListener yesListener) {
        // Supplies an empty Cancel listener so the Cancel button still appears and simply closes
        // the dialog.
        showOKCancelAlert(context, messageResId, titleResId, yesListener, ((dialog, id) -> {
        }));
    }

    public static void showOKCancelAlert(Context context, int messageResId, int titleResId, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        showOKCancelAlert(context, context.getString(messageResId), titleResId, yesListener, noListener);
    }

    public static void showOKCancelAlert(Context context, String message, int titleResId, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Both buttons run their listener and then dismiss, so neither listener has to dismiss the
        // dialog itself.
        showAlertDialog(context, message, titleResId, yesListener, R.string.btn_ok, noListener, R.string.btn_cancel);
    }

    public static void showRetryCancelAlert(Context context, String message, int titleResId, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Same two-button layout with the first button labelled Retry; the caller's yesListener
        // carries out the retry and the dialog closes afterwards.
        showAlertDialog(context, message, titleResId, yesListener, R.string.btn_retry, noListener, R.string.btn_cancel);
    }

    public static void showVolleyError(Context context, VolleyError error) {
        showVolleyError(context, R.string.dialog_error_title, error);
    }

    public static void showVolleyError(Context context, int titleResId, VolleyError error) {
        showVolleyError(context, titleResId, error, ((dialog, id) -> {
        }));
    }

    public static void showVolleyError(Context context, int titleResId, VolleyError error, DialogInterface.OnClickListener onClickListener) {
        // Starts from the generic Volley message, which also covers a null error and any subclass
        // not tested below.
        int messageResId = R.string.error_volley_error;
        // Order matters: in Volley NoConnectionError extends NetworkError, so it must be tested
        // before NetworkError. For example, a NoConnectionError shows msg_error_no_connection,
        // while a plain NetworkError shows msg_error_network.
        if (error instanceof NoConnectionError) {
            messageResId = R.string.msg_error_no_connection;
        } else if (error instanceof TimeoutError) {
            messageResId = R.string.msg_error_timeout;
        } else if (error instanceof AuthFailureError) {
            messageResId = R.string.msg_error_authentication;
        } else if (error instanceof ServerError) {
            messageResId = R.string.msg_error_server;
        } else if (error instanceof NetworkError) {
            messageResId = R.string.msg_error_network;
        } else if (error instanceof ParseError) {
            messageResId = R.string.msg_error_parse;
        }

        // Goes through the logging overload, so each Volley error dialog is logged, and nothing is
        // shown when context is null.
        DialogHelper.showOKAlert(context, messageResId, titleResId, onClickListener);
    }

    /**
     * Returns an unshown dialog that the caller must show and later dismiss. The span covers the
     * whole text with the dialog text size in pixels, and the dialog is non-cancelable and
     * indeterminate, so only code closes it.
     */
    public static ProgressDialog getProgressDialog(Context context, String text) {
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
        SpannableString progressDialogSpannable = new SpannableString(text);
        progressDialogSpannable.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), 0);
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progressDialog.setMessage(progressDialogSpannable);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        return progressDialog;
    }

    /**
     * Applies the same sizing as getProgressDialog when replacing the text so the new message
     * matches; a null context leaves the current message unchanged.
     */
    public static void updateProgressDialogMessage(Context context, ProgressDialog progressDialog, String text) {
        if (context != null) {
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
            SpannableString progressDialogSpannable = new SpannableString(text);
            progressDialogSpannable.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), 0);
            progressDialog.setMessage(progressDialogSpannable);
        }
    }

    /**
     * Returns the already shown dialog so the caller can update its message or dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, String text) {
        ProgressDialog progressDialog = getProgressDialog(context, text);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Gives a string resource the same absolute pixel size used for progress dialog messages.
     */
    public static SpannableString getSpannableForDialog(Context context, int resId) {
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
        String message = context.getString(resId);
        SpannableString messageSpannable = new SpannableString(message);
        messageSpannable.setSpan(new AbsoluteSizeSpan(textSize), 0, message.length(), 0);

        return messageSpannable;
    }

    /**
     * Shows printers error dialog
     *
     * @param context          Application context
     * @param printingJobResult Printing job result
     * @param retryListener    What to do when the user presses Retry
     * @param cancelListener   What to do when the user presses Cancel.  May be null, in which case we will dismiss the dialog.
     */
    public static void showPrinterErrorDialog(Context context,
                                              ProcessPrintingJobResult printingJobResult,
                                              DialogInterface.OnClickListener retryListener,
                                              DialogInterface.OnClickListener cancelListener) {
        // Select title and strings by error type
        int titleId;
        String message;

        // Each known type gets its own title and message resource. UNKNOWN shows the job result's
        // own message text, and any other type falls to the generic printer error. A null
        // retryListener leaves the Retry button hidden, since showAlertDialog adds buttons only
        // for non-null listeners.
        switch (printingJobResult.getType()) {
            case PRINTER_OFFLINE:
                titleId = R.string.dlg_printer_disconnected_title;
                message = context.getString(R.string.dlg_msg_printer_disconnected);
                break;
            case CONNECTION_TIMEOUT:
                titleId = R.string.dlg_printer_timeout_title;
                message = context.getString(R.string.dlg_msg_printer_timeout);
                break;
            case OUT_OF_PAPER:
                titleId = R.string.dlg_printer_out_of_paper;
                message = context.getString(R.string.dlg_msg_printer_out_of_paper);
                break;
            case COVER_OPEN:
                titleId = R.string.dlg_printer_cover_open;
                message = context.getString(R.string.dlg_msg_printer_cover_open);
                break;
            case PORT_BUSY:
                titleId = R.string.dlg_printer_port_busy;
                message = context.getString(R.string.dlg_msg_printer_port_busy);
                break;
            case INIT_FAILED:
                titleId = R.string.dlg_printer_error;
                message = context.getString(R.string.dlg_msg_printer_init_failed);
                break;
            case UNKNOWN:
                titleId = R.string.dlg_printer_error;
                message = printingJobResult.getMessage();
                break;
            case CUPS_TIMEOUT:
                titleId = R.string.dlg_printer_cups_timeout_title;
                message = context.getString(R.string.dlg_msg_printer_cups_disconnected);
                break;
            default:
                titleId = R.string.dlg_printer_error;
                message = context.getString(R.string.dlg_msg_printer_generic_error);
                break;
        }

        // Show the dialog
        showAlertDialog(context,
                message,
                titleId,
                retryListener,
                R.string.btn_retry,
                cancelListener == null ? ((dialog, which) -> dialog.dismiss()) : cancelListener,
                R.string.btn_cancel);
    }

    public static void showCreditCardErrorDialog(Context context, CreditCardValidationResult validationResult, DialogInterface.OnClickListener okListener) {
        // Each validation result picks a message and title, and from ATM_CARD on the cases reuse
        // the test-card title. A result with no case here shows nothing and okListener is never
        // called. Every case goes through the logging showOKAlert overload, so a null context also
        // shows nothing.
        switch (validationResult) {
            case BAD_SWIPE:
                showOKAlert(context,
                        R.string.dlg_msg_bad_swipe,
                        R.string.dlg_title_bad_swipe,
                        okListener);
                break;
            case INVALID_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_invalid_card,
                        R.string.dlg_title_invalid_card,
                        okListener);
                break;
            case EXPIRED:
                showOKAlert(context,
                        R.string.dlg_msg_card_expired,
                        R.string.dlg_title_card_expired,
                        okListener);
                break;
            case ONLINE_ONLY_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_temporal_card,
                        R.string.dlg_title_temporal_card,
                        okListener);
                break;
            case UNKNOWN_TYPE:
                showOKAlert(context,
                        R.string.dlg_msg_unknown_type,
                        R.string.dlg_title_unknown_type,
                        okListener);
                break;
            case NON_BANK_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_non_bank_card,
                        R.string.dlg_title_non_bank_card,
                        okListener);
                break;
            case TEST_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_test_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case DECLINED:
                showOKAlert(context,
                        R.string.dlg_msg_card_declined,
                        R.string.dlg_title_card_declined,
                        okListener);
                break;
            case ATM_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_atm_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case CASH_ONLY_CARD:
                showOKAlert(context,
                        R.string.dlg_msg_cash_only_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case CLOSED_LOOP:
                showOKAlert(context,
                        R.string.dlg_msg_closed_loop_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case MALFORMED_EXPIRATION_DATE:
                showOKAlert(context,
                        R.string.dlg_msg_malformed_expiration_date_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case MALFORMED_NUMBER:
                showOKAlert(context,
                        R.string.dlg_msg_malformed_number_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case MALFORMED_SERVICE_CODE:
                showOKAlert(context,
                        R.string.dlg_msg_malformed_service_code_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case PIN_REQUIRED:
                showOKAlert(context,
                        R.string.dlg_msg_pin_required_card,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
            case BAD_READ:
                showOKAlert(context,
                        R.string.dlg_msg_bad_read,
                        R.string.dlg_title_test_card,
                        okListener);
                break;
        }
    }

    public static void showAlertDialog(Context context,
                                       String message,
                                       int title,
                                       DialogInterface.OnClickListener okListener,
                                       int okText,
                                       DialogInterface.OnClickListener cancelListener,
                                       int cancelText) {
        // Passes a null neutral listener so only OK and Cancel can appear, with the cancel divider
        // shown only alongside Cancel.
        showAlertDialog(context, message, title, okListener, okText, null, 0, cancelListener, cancelText);
    }

    public static void showAlertDialog(Context context,
                                       String message,
                                       int title,
                                       DialogInterface.OnClickListener okListener,
                                       int okText,
                                       DialogInterface.OnClickListener neutralListener,
                                       int neutralText,
                                       DialogInterface.OnClickListener cancelListener,
                                       int cancelText) {
        // Buttons and dividers come from the inflated alert layout, not the builder's own buttons,
        // so each click is wired by hand and made visible only when its listener is given.
        View alertDialogView = LinearLayout.inflate(context, R.layout.alert_dialog, null);
        TextView messageTextView = alertDialogView.findViewById(R.id.message);
        messageTextView.setText(message);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        alertDialogBuilder
                .setCancelable(false)
                .setView(alertDialogView);

        // A title of 0, or any non-positive value, means no title; Android resource ids are
        // positive.
        if (title > 0)
            alertDialogBuilder.setTitle(title);

        // create() comes before wiring the buttons so each click handler can capture the dialog,
        // pass it to its listener and dismiss it.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        if (okListener != null) {
            Button okButton = alertDialogView.findViewById(R.id.btn_ok);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
            okButton.setOnClickListener(view -> {
                okListener.onClick(alertDialog, 0);
                alertDialog.dismiss();
            });
        }

        // The neutral divider is shown only with the neutral button; a dialog with just OK shows
        // no divider at all.
        if( neutralListener != null ) {
            Button neutralButton = alertDialogView.findViewById(R.id.btn_neutral);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(view -> {
                neutralListener.onClick(alertDialog, 0);
                alertDialog.dismiss();
            });

            View divider = alertDialogView.findViewById(R.id.neutral_button_divider);
            divider.setVisibility(View.VISIBLE);
        }

        // Cancel follows the same pattern as OK: run the listener with which = 0, then dismiss,
        // and reveal its divider.
        if (cancelListener != null) {
            Button cancelButton = alertDialogView.findViewById(R.id.btn_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(view -> {
                cancelListener.onClick(alertDialog, 0);
                alertDialog.dismiss();
            });

            View divider = alertDialogView.findViewById(R.id.button_divider);
            divider.setVisibility(View.VISIBLE);
        }

        // show can throw, for example when the context's window is no longer valid; the exception
        // is printed and the method returns without showing anything.
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showDataIntegrityErrorDialog(Context context) {
        // The same resource serves as both title and message. On OK the listener clears the saved
        // location group choice, then restarts the location group list with the task cleared and
        // extras asking it to stay open and refresh.
        DialogHelper.showOKAlert(context,
                R.string.dlg_msg_data_integrity_error,
                R.string.dlg_msg_data_integrity_error,
                (dialog, id) -> {
                    SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN");
                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_ID");
                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_NAME");
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the activity started next already sees the three keys
                    // removed.
                    editor.apply();

                    // Send the user back to the location group list
                    Intent activityIntent = new Intent(context, LocationGroupListActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    activityIntent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
                    activityIntent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", true);
                    context.startActivity(activityIntent);
                }
        );
    }


}
