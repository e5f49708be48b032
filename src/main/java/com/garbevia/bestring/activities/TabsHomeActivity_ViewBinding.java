/*
 * Connects the tab screen's layout to its activity: it finds each required view by id, stores it
 * in the activity's matching field, and routes taps to the activity's click handlers. The
 * constructor does all lookups and listener wiring in one pass, so the activity's fields and
 * handlers are usable as soon as it returns. Nineteen views get a debouncing click listener, and
 * most actions have both a text Button and an ImageButton calling the same handler. The binding
 * keeps its own reference to every clicked view, so unbind can detach listeners and null the
 * activity's fields; unbind works only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

/**
 * Holds the only link from the listeners back to the activity; after unbind the activity's view
 * fields are null, so the activity must not touch them then.
 */
public class TabsHomeActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value is how a second unbind
   * call is detected and rejected.
   */
  private TabsHomeActivity target;

  /**
   * Each clicked view is kept here only so unbind can remove its listener. The three at the end
   * are for views with a handler but no activity field, so this is the sole reference the binding
   * has to them.
   */
  private View btnCloseTabView;
  private View ibtnCloseTabView;
  private View btnCreateTabView;
  private View ibtnCreateTabView;
  private View btnAddCartTabView;
  private View ibtnAddCartTabView;
  private View btnMergeTabsView;
  private View ibtnMergeTabsView;
  private View btnCompTabView;
  private View ibtnEditTabView;
  private View btnSpillTabView;
  private View btnTabDiscountView;
  private View btnDeleteTabView;
  private View ibtnDeleteTabView;
  private View btnPrintTabView;
  private View ibtnPrintTabView;
  private View searchTabsView;
  private View showAllTabsView;
  private View clearSearchView;

  /**
   * Searches the whole window's decor view, so it only finds the views once the activity has set
   * its content view; called earlier, the first lookup fails.
   */
  public TabsHomeActivity_ViewBinding(TabsHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The anonymous listeners capture this final target, which is why unbind must strip them from
   * the views as well as null the fields.
   */
  public TabsHomeActivity_ViewBinding(final TabsHomeActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the exception text that the lookup throws when the id is
    // absent from the layout, naming both the field and the handler that depend on it.
    view = Utils.findRequiredView(source, R.id.btn_close_tab, "field 'btnCloseTab' and method 'onCloseClick'");
    // The cast checks the found view against Button; a layout that used another widget type under
    // this id fails here rather than at first use.
    target.btnCloseTab = Utils.castView(view, R.id.btn_close_tab, "field 'btnCloseTab'", Button.class);
    btnCloseTabView = view;
    // The library's debouncing listener suppresses a rapid repeat tap, so a double tap on close
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // The image button for closing is wired to the same handler as the text button, so either
    // control closes the tab.
    view = Utils.findRequiredView(source, R.id.ibtn_close_tab, "field 'ibtnCloseTab' and method 'onCloseClick'");
    target.ibtnCloseTab = Utils.castView(view, R.id.ibtn_close_tab, "field 'ibtnCloseTab'", ImageButton.class);
    ibtnCloseTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_tab, "field 'btnCreateTab' and method 'onCreateTabClick'");
    target.btnCreateTab = Utils.castView(view, R.id.btn_create_tab, "field 'btnCreateTab'", Button.class);
    btnCreateTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_create_tab, "field 'ibtnCreateTab' and method 'onCreateTabClick'");
    target.ibtnCreateTab = Utils.castView(view, R.id.ibtn_create_tab, "field 'ibtnCreateTab'", ImageButton.class);
    ibtnCreateTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTabClick();
      }
    });
    // The text button and the image button for adding the cart use different layout ids
    // (btn_add_cart_tab and ibtn_add_cart_to_tab) but the same handler.
    view = Utils.findRequiredView(source, R.id.btn_add_cart_tab, "field 'btnAddCartTab' and method 'onAddCartToTabClick'");
    target.btnAddCartTab = Utils.castView(view, R.id.btn_add_cart_tab, "field 'btnAddCartTab'", Button.class);
    btnAddCartTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCartToTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_add_cart_to_tab, "field 'ibtnAddCartTab' and method 'onAddCartToTabClick'");
    target.ibtnAddCartTab = Utils.castView(view, R.id.ibtn_add_cart_to_tab, "field 'ibtnAddCartTab'", ImageButton.class);
    ibtnAddCartTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCartToTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_merge_tabs, "field 'btnMergeTabs' and method 'onMergeTabsClick'");
    target.btnMergeTabs = Utils.castView(view, R.id.btn_merge_tabs, "field 'btnMergeTabs'", Button.class);
    btnMergeTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMergeTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_merge_tabs, "field 'ibtnMergeTabs' and method 'onMergeTabsClick'");
    target.ibtnMergeTabs = Utils.castView(view, R.id.ibtn_merge_tabs, "field 'ibtnMergeTabs'", ImageButton.class);
    ibtnMergeTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMergeTabsClick();
      }
    });
    // btnCompTab has no image twin; it is the only control calling onCompTabClick.
    view = Utils.findRequiredView(source, R.id.btn_comp_tab, "field 'btnCompTab' and method 'onCompTabClick'");
    target.btnCompTab = Utils.castView(view, R.id.btn_comp_tab, "field 'btnCompTab'", Button.class);
    btnCompTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompTabClick();
      }
    });
    // This image button calls onEditTabClick, a handler no text button here reaches.
    view = Utils.findRequiredView(source, R.id.ibtn_edit_tab, "field 'ibtnEditTab' and method 'onEditTabClick'");
    target.ibtnEditTab = Utils.castView(view, R.id.ibtn_edit_tab, "field 'ibtnEditTab'", ImageButton.class);
    ibtnEditTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTabClick();
      }
    });
    // btnSpillTab is the only control that reaches onSpilledTabClick.
    view = Utils.findRequiredView(source, R.id.btn_spill_tab, "field 'btnSpillTab' and method 'onSpilledTabClick'");
    target.btnSpillTab = Utils.castView(view, R.id.btn_spill_tab, "field 'btnSpillTab'", Button.class);
    btnSpillTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpilledTabClick();
      }
    });
    // btnTabDiscount is the only control that reaches onTabDiscountClick.
    view = Utils.findRequiredView(source, R.id.btn_tab_discount, "field 'btnTabDiscount' and method 'onTabDiscountClick'");
    target.btnTabDiscount = Utils.castView(view, R.id.btn_tab_discount, "field 'btnTabDiscount'", Button.class);
    btnTabDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabDiscountClick();
      }
    });
    // Deleting, like printing below it, has a text button and an image button on one handler.
    view = Utils.findRequiredView(source, R.id.btn_delete_tab, "field 'btnDeleteTab' and method 'onDeleteTabClick'");
    target.btnDeleteTab = Utils.castView(view, R.id.btn_delete_tab, "field 'btnDeleteTab'", Button.class);
    btnDeleteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_delete_tab, "field 'ibtnDeleteTab' and method 'onDeleteTabClick'");
    target.ibtnDeleteTab = Utils.castView(view, R.id.ibtn_delete_tab, "field 'ibtnDeleteTab'", ImageButton.class);
    ibtnDeleteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print_tab, "field 'btnPrintTab' and method 'onPrintTabClick'");
    target.btnPrintTab = Utils.castView(view, R.id.btn_print_tab, "field 'btnPrintTab'", Button.class);
    btnPrintTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_print_tab, "field 'ibtnPrintTab' and method 'onPrintTabClick'");
    target.ibtnPrintTab = Utils.castView(view, R.id.ibtn_print_tab, "field 'ibtnPrintTab'", ImageButton.class);
    ibtnPrintTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintTabClick();
      }
    });
    // These four views get no listener; the lookup finds and casts in one step. A wrong widget
    // type or a missing id throws here.
    target.tabsListView = Utils.findRequiredViewAsType(source, R.id.tab_list, "field 'tabsListView'", ListView.class);
    target.tabNameEntry = Utils.findRequiredViewAsType(source, R.id.tab_name_entry, "field 'tabNameEntry'", TextView.class);
    // lastFourEntry is bound as a plain TextView, unlike searchEntry below, which is cast to
    // EditText.
    target.lastFourEntry = Utils.findRequiredViewAsType(source, R.id.last_four_entry, "field 'lastFourEntry'", TextView.class);
    target.searchEntry = Utils.findRequiredViewAsType(source, R.id.input_search, "field 'searchEntry'", EditText.class);
    // This button has a handler but no activity field, so the activity can react to it but cannot
    // reach the view itself.
    view = Utils.findRequiredView(source, R.id.btn_search_tabs, "method 'onSearchTabsClick'");
    searchTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchTabsClick();
      }
    });
    // Show-all and clear-search are separate ids that share onShowAllTabsClick, so clearing the
    // search and showing all tabs run the same code.
    view = Utils.findRequiredView(source, R.id.btn_show_all_tabs, "method 'onShowAllTabsClick'");
    showAllTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAllTabsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_search, "method 'onShowAllTabsClick'");
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAllTabsClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local before nulling the field lets the rest of the method work on the activity
    // after this.target is gone.
    TabsHomeActivity target = this.target;
    // A second unbind call finds target already null and throws, so callers must unbind exactly
    // once, usually when the activity is destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling first means an exception later in this method still leaves the binding marked as
    // cleared.
    this.target = null;

    // Nulling the twenty activity fields drops the activity's references into the view tree; code
    // that reads them after unbind gets null.
    target.btnCloseTab = null;
    target.ibtnCloseTab = null;
    target.btnCreateTab = null;
    target.ibtnCreateTab = null;
    target.btnAddCartTab = null;
    target.ibtnAddCartTab = null;
    target.btnMergeTabs = null;
    target.ibtnMergeTabs = null;
    target.btnCompTab = null;
    target.ibtnEditTab = null;
    target.btnSpillTab = null;
    target.btnTabDiscount = null;
    target.btnDeleteTab = null;
    target.ibtnDeleteTab = null;
    target.btnPrintTab = null;
    target.ibtnPrintTab = null;
    target.tabsListView = null;
    target.tabNameEntry = null;
    target.lastFourEntry = null;
    target.searchEntry = null;

    // Removing each listener breaks the link from view to activity held through the captured
    // target, then the binding's own reference is dropped too. All nineteen clicked views,
    // including the three without activity fields, are cleared in the same pattern.
    btnCloseTabView.setOnClickListener(null);
    btnCloseTabView = null;
    ibtnCloseTabView.setOnClickListener(null);
    ibtnCloseTabView = null;
    btnCreateTabView.setOnClickListener(null);
    btnCreateTabView = null;
    ibtnCreateTabView.setOnClickListener(null);
    ibtnCreateTabView = null;
    btnAddCartTabView.setOnClickListener(null);
    btnAddCartTabView = null;
    ibtnAddCartTabView.setOnClickListener(null);
    ibtnAddCartTabView = null;
    btnMergeTabsView.setOnClickListener(null);
    btnMergeTabsView = null;
    ibtnMergeTabsView.setOnClickListener(null);
    ibtnMergeTabsView = null;
    btnCompTabView.setOnClickListener(null);
    btnCompTabView = null;
    ibtnEditTabView.setOnClickListener(null);
    ibtnEditTabView = null;
    btnSpillTabView.setOnClickListener(null);
    btnSpillTabView = null;
    btnTabDiscountView.setOnClickListener(null);
    btnTabDiscountView = null;
    btnDeleteTabView.setOnClickListener(null);
    btnDeleteTabView = null;
    ibtnDeleteTabView.setOnClickListener(null);
    ibtnDeleteTabView = null;
    btnPrintTabView.setOnClickListener(null);
    btnPrintTabView = null;
    ibtnPrintTabView.setOnClickListener(null);
    ibtnPrintTabView = null;
    searchTabsView.setOnClickListener(null);
    searchTabsView = null;
    showAllTabsView.setOnClickListener(null);
    showAllTabsView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
  }
}
