/*
 * Reports whether kitchen or bar printing succeeded or was cancelled.
 */
package com.garbevia.bestring.listeners;

public interface KitchenBarPrintingListener {
    void onPrintingSuccessful();

    void onPrintingCancelled();
}
