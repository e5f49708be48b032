/*
 * Single callback fired when a cashless dialog is cancelled.
 */
package com.garbevia.bestring.listeners.cashless;

public interface CancelDialogListener {
    void onDialogCancel();
}
