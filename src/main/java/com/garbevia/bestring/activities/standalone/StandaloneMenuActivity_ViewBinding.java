/*
 * Connects StandaloneMenuActivity to its layout. The constructor looks up each view once. Plain
 * fields are found and cast in a single step. Views that are both a field and a click target are
 * found, cast into the field, then given a debouncing listener that calls the handler. Pure click
 * targets get only the listener. Each clickable view is also kept in a private field so that
 * unbind can detach its listener after nulling the activity's fields; a second unbind throws.
 */
package com.garbevia.bestring.activities.standalone;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of StandaloneMenuActivity to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class StandaloneMenuActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is the guard against unbinding twice.
   */
  private StandaloneMenuActivity target;

  /**
   * This and the following View fields hold the clickable views only so unbind can clear their
   * listeners; the activity never sees them.
   */
  private View viewImgInstructions;

  private View viewBtnPageBack;

  private View viewBtnPageNext;

  private View viewDiningPreference;

  private View viewImgShowInfo;

  private View viewBtnCancelOrder;

  private View viewBtnEditTip;

  private View viewBtnProceed;

  @UiThread
  public StandaloneMenuActivity_ViewBinding(StandaloneMenuActivity target) {
    // Resolves every id against the whole window, so the activity must have set its content view
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StandaloneMenuActivity_ViewBinding(final StandaloneMenuActivity target, View source) {
    this.target = target;

    View view;
    target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", GridView.class);
    target.categoriesView = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoriesView'", ListView.class);
    target.itemsListView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsListView'", ListView.class);
    // Found once under the combined description, so a missing view's error names both the field
    // and the handler; castView then checks that it is an ImageButton.
    view = Utils.findRequiredView(source, R.id.img_instructions, "field 'instructionsView' and method 'onInstructionsClick'");
    target.instructionsView = Utils.castView(view, R.id.img_instructions, "field 'instructionsView'", ImageButton.class);
    viewImgInstructions = view;
    // Debouncing listeners drop a click that arrives before an earlier debounced click has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstructionsClick();
      }
    });
    target.pageNameView = Utils.findRequiredViewAsType(source, R.id.page_name, "field 'pageNameView'", TextView.class);
    target.paginationView = Utils.findRequiredViewAsType(source, R.id.pagination, "field 'paginationView'", RelativeLayout.class);
    // Same pattern as the instructions button: one lookup, a typed cast into the field, then the
    // click handler.
    view = Utils.findRequiredView(source, R.id.btn_page_back, "field 'btnPageBack' and method 'onPageBackClick'");
    target.btnPageBack = Utils.castView(view, R.id.btn_page_back, "field 'btnPageBack'", ImageButton.class);
    viewBtnPageBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_page_next, "field 'btnPageNext' and method 'onPageNextClick'");
    target.btnPageNext = Utils.castView(view, R.id.btn_page_next, "field 'btnPageNext'", ImageButton.class);
    viewBtnPageNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageNextClick();
      }
    });
    // The order summary rows (subtotal, tax, tip label, tip, total) are bound as plain TextViews
    // with no click handling.
    target.subtotalView = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'subtotalView'", TextView.class);
    target.taxView = Utils.findRequiredViewAsType(source, R.id.tax, "field 'taxView'", TextView.class);
    target.labelTipView = Utils.findRequiredViewAsType(source, R.id.label_tip, "field 'labelTipView'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalView'", TextView.class);
    // The dining preference text doubles as a button; its click goes to onDiningPreferenceClick.
    view = Utils.findRequiredView(source, R.id.dining_preference, "field 'diningPreferenceView' and method 'onDiningPreferenceClick'");
    target.diningPreferenceView = Utils.castView(view, R.id.dining_preference, "field 'diningPreferenceView'", TextView.class);
    viewDiningPreference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiningPreferenceClick();
      }
    });
    target.tipRow = Utils.findRequiredViewAsType(source, R.id.tip_row, "field 'tipRow'", TableRow.class);
    // Views bound only for clicks have no field in the activity; the local view is kept in
    // viewImgShowInfo for unbind alone.
    view = Utils.findRequiredView(source, R.id.img_show_info, "method 'onShowInfoClick'");
    viewImgShowInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_order, "method 'onCancelOrderClick'");
    viewBtnCancelOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_tip, "method 'onEditTipClick'");
    viewBtnEditTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_proceed, "method 'onProceedToPaymentClick'");
    viewBtnProceed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedToPaymentClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StandaloneMenuActivity target = this.target;
    // A second unbind fails here rather than on the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here; a field added to the constructor must be
    // added to this list too, or the activity keeps the view after unbinding.
    target.productsView = null;
    target.categoriesView = null;
    target.itemsListView = null;
    target.instructionsView = null;
    target.pageNameView = null;
    target.paginationView = null;
    target.btnPageBack = null;
    target.btnPageNext = null;
    target.subtotalView = null;
    target.taxView = null;
    target.labelTipView = null;
    target.tipView = null;
    target.totalView = null;
    target.diningPreferenceView = null;
    target.tipRow = null;

    // Removing each listener stops the anonymous listener, which holds the activity, from keeping
    // it reachable through the view.
    viewImgInstructions.setOnClickListener(null);
    viewImgInstructions = null;
    viewBtnPageBack.setOnClickListener(null);
    viewBtnPageBack = null;
    viewBtnPageNext.setOnClickListener(null);
    viewBtnPageNext = null;
    viewDiningPreference.setOnClickListener(null);
    viewDiningPreference = null;
    viewImgShowInfo.setOnClickListener(null);
    viewImgShowInfo = null;
    viewBtnCancelOrder.setOnClickListener(null);
    viewBtnCancelOrder = null;
    viewBtnEditTip.setOnClickListener(null);
    viewBtnEditTip = null;
    viewBtnProceed.setOnClickListener(null);
    viewBtnProceed = null;
  }
}
