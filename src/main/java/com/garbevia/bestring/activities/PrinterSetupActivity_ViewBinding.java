/*
 * Connects PrinterSetupActivity to its layout for ButterKnife. It finds the printer list and three
 * buttons, stores the list in the activity's field, and wires each button to the matching activity
 * method through a debouncing listener. unbind reverses this and may run only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class PrinterSetupActivity_ViewBinding implements Unbinder {
  private PrinterSetupActivity target;

  /**
   * Buttons are kept so unbind can detach their listeners.
   */
  private View view2131296532;

  private View view2131296542;

  private View view2131296541;

  /**
   * Binds against the window's decor view, so the activity's layout must already be set.
   */
  public PrinterSetupActivity_ViewBinding(PrinterSetupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrinterSetupActivity_ViewBinding(final PrinterSetupActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail when an id is missing from the layout; the quoted text names the field
    // or method in that error.
    target.printersListView = Utils.findRequiredViewAsType(source, R.id.printers_list, "field 'printersListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_search_printers, "method 'onSearchPrintersClick'");
    view2131296532 = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap does not start two searches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchPrintersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup_kitchen_printer, "method 'onSetupKitchenPrinterClick'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupKitchenPrinterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup_bar_printer, "method 'onSetupBarPrinterClick'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupBarPrinterClick();
      }
    });
  }

  @Override
  public void unbind() {
    PrinterSetupActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printersListView = null;

    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
  }
}
