/*
 * Abstract Parcelable base holding the printer model; subclasses must supply the parceling
 * methods.
 */
package com.garbevia.bestring.printutils;

import android.os.Parcelable;

public abstract class ReceiptPrinter implements Parcelable {
    private PrinterModel model;

    public PrinterModel getModel() {
        return model;
    }

    public void setModel(PrinterModel model) {
        this.model = model;
    }
}
