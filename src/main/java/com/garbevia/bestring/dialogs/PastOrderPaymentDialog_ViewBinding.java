/*
 * Wires the PastOrderPaymentDialog's @BindView fields to views in an inflated layout and clears
 * them again. The constructor fills each field from the source view. unbind nulls each one and may
 * run only once per binding.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderPaymentDialog_ViewBinding implements Unbinder {
    /**
     * Holds the bound dialog until unbind; null afterwards marks the binding as cleared.
     */
    private PastOrderPaymentDialog target;

    public PastOrderPaymentDialog_ViewBinding(PastOrderPaymentDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if an id is missing from the layout
        // or the view is not of the requested class. The quoted field name appears in that
        // message.
        target.typeView = Utils.findRequiredViewAsType(source, R.id.type, "field 'typeView'", TextView.class);
        target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", TextView.class);
        target.labelLastName = Utils.findRequiredViewAsType(source, R.id.label_last_name, "field 'labelLastName'", TextView.class);
        target.lastNameView = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameView'", TextView.class);
        target.labelLastFour = Utils.findRequiredViewAsType(source, R.id.label_last_four, "field 'labelLastFour'", TextView.class);
        target.lastFourView = Utils.findRequiredViewAsType(source, R.id.last_four, "field 'lastFourView'", TextView.class);
        target.labelEmail = Utils.findRequiredViewAsType(source, R.id.label_email, "field 'labelEmail'", TextView.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
        target.labelUid = Utils.findRequiredViewAsType(source, R.id.label_uid, "field 'labelUid'", TextView.class);
        target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
        target.labelSignature = Utils.findRequiredViewAsType(source, R.id.label_signature, "field 'labelSignature'", TextView.class);
        target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signatureView'", ImageView.class);
    }

    @Override
    public void unbind() {
        PastOrderPaymentDialog target = this.target;
        // A second unbind fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding no longer references the dialog.
        this.target = null;

        // Nulling each field drops the dialog's references to the view tree so those views can be
        // garbage-collected.
        target.typeView = null;
        target.amountView = null;
        target.labelLastName = null;
        target.lastNameView = null;
        target.labelLastFour = null;
        target.lastFourView = null;
        target.labelEmail = null;
        target.emailView = null;
        target.labelUid = null;
        target.uidView = null;
        target.labelSignature = null;
        target.signatureView = null;
    }
}
