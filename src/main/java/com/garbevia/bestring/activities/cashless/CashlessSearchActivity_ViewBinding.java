/*
 * Connects CashlessSearchActivity to its layout: the constructor finds the location group spinner,
 * search field, message text and result list, stores them in the activity's fields, and wires the
 * search button to onSearchClick. unbind nulls those fields, removes the listener, and may be
 * called only once.
 */
package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Binds the views of CashlessSearchActivity to its fields and sends the search click to its
 * handler; unbind clears them again.
 */
public class CashlessSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here is how unbind detects a second call.
   */
  private CashlessSearchActivity target;

  private View viewBtnSearch;

  @UiThread
  public CashlessSearchActivity_ViewBinding(CashlessSearchActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashlessSearchActivity_ViewBinding(final CashlessSearchActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.locationGroupsView = Utils.findRequiredViewAsType(source, R.id.location_groups, "field 'locationGroupsView'", Spinner.class);
    target.searchTextView = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchTextView'", EditText.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.resultsListView = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'resultsListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onSearchClick'");
    viewBtnSearch = view;
    // The debouncing listener drops a click that arrives before an earlier debounced click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CashlessSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationGroupsView = null;
    target.searchTextView = null;
    target.messageView = null;
    target.resultsListView = null;

    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
  }
}
