/*
 * Extends BatchedOrder with a single VoidReason field, which stays null until setVoidReason is
 * called.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.VoidReason;

public class VoidedOrder extends BatchedOrder {
    private VoidReason voidReason;

    public VoidReason getVoidReason() {
        return voidReason;
    }

    public void setVoidReason(VoidReason voidReason) {
        this.voidReason = voidReason;
    }
}
