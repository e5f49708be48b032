/*
 * Binds a PastOrderDetailsFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields. It also hooks the void, send-email, print and
 * delete buttons to the fragment's matching click methods. unbind reverses that work, nulling the
 * fragment's view fields and detaching the four click listeners. unbind works once per instance,
 * because a second call finds target already null and throws.
 */
package com.garbevia.bestring.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PastOrderDetailsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; unbind sets this to null, which marks the binding as
   * cleared.
   */
  private PastOrderDetailsFragment target;

  /**
   * Each button view is kept here as well as in the fragment, so unbind can still remove its click
   * listener after the fragment's fields are nulled.
   */
  private View voidButtonView;
  private View sendEmailButtonView;
  private View printButtonView;
  private View deleteButtonView;

  public PastOrderDetailsFragment_ViewBinding(final PastOrderDetailsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view is not of the given class; the
    // quoted text names the field in that error message.
    target.summaryGrid = Utils.findRequiredViewAsType(source, R.id.order_summary, "field 'summaryGrid'", GridLayout.class);
    target.orderIdView = Utils.findRequiredViewAsType(source, R.id.order_id, "field 'orderIdView'", TextView.class);
    target.orderNoteLabel = Utils.findRequiredViewAsType(source, R.id.order_note_label, "field 'orderNoteLabel'", TextView.class);
    target.orderNoteView = Utils.findRequiredViewAsType(source, R.id.order_note, "field 'orderNoteView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'dateView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'statusView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.order_total, "field 'totalView'", TextView.class);
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.order_items_list, "field 'itemsListView'", ListView.class);
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.order_subtotal, "field 'subtotalView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.order_tips, "field 'tipView'", TextView.class);
    target.taxesView = Utils.findRequiredViewAsType(source, R.id.order_total_taxes, "field 'taxesView'", TextView.class);
    target.paymentsListView = Utils.findRequiredViewAsType(source, R.id.payments_view, "field 'paymentsListView'", RecyclerView.class);
    target.orderTypeView = Utils.findRequiredViewAsType(source, R.id.order_type, "field 'orderTypeView'", TextView.class);
    target.uploadErrorLabel = Utils.findRequiredViewAsType(source, R.id.upload_error_label, "field 'uploadErrorLabel'", TextView.class);
    target.uploadErrorMessage = Utils.findRequiredViewAsType(source, R.id.upload_error_message, "field 'uploadErrorMessage'", TextView.class);
    View view;
    // Each button is found once as a plain view and then cast, so the same view both fills the
    // fragment field and receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_void, "field 'btnVoid' and method 'onVoidClick'");
    target.btnVoid = Utils.castView(view, R.id.btn_void, "field 'btnVoid'", Button.class);
    voidButtonView = view;
    // The debouncing listener drops a second click that arrives before the main thread runs its
    // next posted task, so a fast double tap calls onVoidClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'btnSendEmail' and method 'onSendEmailClick'");
    target.btnSendEmail = Utils.castView(view, R.id.btn_send_email, "field 'btnSendEmail'", Button.class);
    sendEmailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btn_print, "field 'btnPrint'", Button.class);
    printButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    PastOrderDetailsFragment target = this.target;
    // A repeated unbind call fails here instead of clearing fields and listeners a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call throws at the check above.
    this.target = null;

    target.summaryGrid = null;
    target.orderIdView = null;
    target.orderNoteLabel = null;
    target.orderNoteView = null;
    target.dateView = null;
    target.statusView = null;
    target.totalView = null;
    target.itemsListView = null;
    target.subtotalView = null;
    target.tipView = null;
    target.taxesView = null;
    target.paymentsListView = null;
    target.orderTypeView = null;
    target.uploadErrorLabel = null;
    target.uploadErrorMessage = null;
    target.btnVoid = null;
    target.btnSendEmail = null;
    target.btnPrint = null;
    target.btnDelete = null;

    // Removing the anonymous listeners drops their hold on the fragment, so the view tree no
    // longer keeps the fragment reachable through them.
    voidButtonView.setOnClickListener(null);
    voidButtonView = null;
    sendEmailButtonView.setOnClickListener(null);
    sendEmailButtonView = null;
    printButtonView.setOnClickListener(null);
    printButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
