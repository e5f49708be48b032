/*
 * Attaches PastOrdersActivity's three views to its fields and wires the search, date range and
 * clear buttons to their click handlers. The button views are kept in fields so unbind can detach
 * their listeners. Construction throws if any id is missing; a second unbind throws as well.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of PastOrdersActivity to its fields and sends the search, date range and clear
 * clicks to its handlers; unbind clears them again.
 */
public class PastOrdersActivity_ViewBinding implements Unbinder {
  private PastOrdersActivity target;

  private View viewBtnSearch;
  private View viewBtnDateRange;
  private View viewBtnClearSearch;

  @UiThread
  public PastOrdersActivity_ViewBinding(PastOrdersActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PastOrdersActivity_ViewBinding(final PastOrdersActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method in the exception thrown when the id is missing or
    // of the wrong type.
    target.searchTextView = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchTextView'", EditText.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.pastOrdersListView = Utils.findRequiredViewAsType(source, R.id.past_orders_list, "field 'pastOrdersListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onSearchClick'");
    // Kept only so unbind can remove the listener later.
    viewBtnSearch = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a double tap runs one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_date_range, "method 'onDateRangeClick'");
    viewBtnDateRange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateRangeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_search, "method 'onClearSearchClick'");
    viewBtnClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PastOrdersActivity target = this.target;
    // Guard against a second unbind; the target is cleared before the fields so the binding drops
    // its reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchTextView = null;
    target.messageView = null;
    target.pastOrdersListView = null;

    // Removing the listeners stops the button views from holding the activity through the
    // anonymous classes.
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewBtnDateRange.setOnClickListener(null);
    viewBtnDateRange = null;
    viewBtnClearSearch.setOnClickListener(null);
    viewBtnClearSearch = null;
  }
}
