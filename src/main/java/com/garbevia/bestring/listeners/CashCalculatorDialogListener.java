/*
 * Callbacks from a cash calculator dialog: confirmation with the tendered amount plus either a
 * print choice or an adjusted tip percentage, cancellation, and fast-cash selection.
 */
package com.garbevia.bestring.listeners;

import android.app.Dialog;

import java.math.BigDecimal;

public interface CashCalculatorDialogListener {
    void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal cashValue, boolean shouldPrint);
    void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal cashValue, String adjustedTipPercentage);
    void onCashCalculatorNegativeClick(Dialog dialog);

    void onFastCashClick(Dialog dialog);
    void onFastCashClick(Dialog dialog, String adjustedTipPercentage);
}
