/*
 * Binds the dialog layout to OrderNoteAndEmailDialog. The constructor finds the OK button and the
 * two inputs by id, stores them in the target's fields and routes OK clicks to onOKClick. unbind
 * undoes all of this and may run only once.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class OrderNoteAndEmailDialog_ViewBinding implements Unbinder {
    private OrderNoteAndEmailDialog target;

    /**
     * Kept so unbind can still detach the click listener after the target's button field is
     * nulled.
     */
    private View btnOkView;

    public OrderNoteAndEmailDialog_ViewBinding(OrderNoteAndEmailDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
        target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
        btnOkView = view;
        // The debouncing listener ignores rapid repeat clicks, so one double tap does not call
        // onOKClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOKClick();
            }
        });
        target.orderNoteInput = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteInput'", CustomEditText.class);
        target.emailInput = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailInput'", EditText.class);
    }

    @Override
    public void unbind() {
        OrderNoteAndEmailDialog target = this.target;
        // A second unbind fails here instead of quietly clearing a target that is no longer bound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnOK = null;
        target.orderNoteInput = null;
        target.emailInput = null;

        btnOkView.setOnClickListener(null);
        btnOkView = null;
    }
}
