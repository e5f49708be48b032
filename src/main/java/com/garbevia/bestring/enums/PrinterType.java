/*
 * Printer roles decoded from codes 0–4, each with a label resource.
 */
package com.garbevia.bestring.enums;

import com.garbevia.bestring.R;
import com.google.gson.annotations.SerializedName;

public enum PrinterType {
    /**
     * Code 0 is the receipt printer, not NONE; NONE is 1. So JSON code 0 decodes to
     * RECEIPT_LOCAL_SETUP.
     */
    @SerializedName("0")
    RECEIPT_LOCAL_SETUP (R.string.printer_type_receipt),
    @SerializedName("1")
    NONE (R.string.printer_type_none),
    @SerializedName("2")
    KITCHEN (R.string.printer_type_kitchen),
    @SerializedName("3")
    BAR (R.string.printer_type_bar),
    @SerializedName("4")
    BAR_AND_KITCHEN (R.string.printer_type_bar_and_kitchen);

    private final int stringResourceId;

    PrinterType(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
