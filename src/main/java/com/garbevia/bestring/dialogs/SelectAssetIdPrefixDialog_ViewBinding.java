/*
 * Looks up each button of the asset-ID prefix dialog in a given root view, stores ten of them into
 * the dialog's fields and routes every click to the matching dialog method. The constructor must
 * run once the dialog's layout exists, because every lookup is required and fails on a missing or
 * mistyped view. Each clicked view is also kept in a private field here, so unbind can detach its
 * listener even for the back button, which has no dialog field. After unbind the binding holds no
 * dialog, and a second unbind throws.
 */
package com.garbevia.bestring.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;

public class SelectAssetIdPrefixDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields and click methods are wired; unbind sets it to null, which is how a
   * repeated unbind is detected.
   */
  private SelectAssetIdPrefixDialog target;

  /**
   * Each of these view fields keeps the view a listener was attached to, apart from the dialog's
   * button fields, so unbind can still reach it after clearing those.
   */
  private View astro19View;
  private View astro20View;

  private View s6Lite22View;

  private View s6Lite23View;

  private View s6Lite24View;

  private View ymy5gView;

  private View ymy17View;

  private View ymy10View;

  private View wsc22View;

  private View okView;

  private View backView;

  /**
   * The source must be the inflated root that contains every id used below, or the first absent id
   * stops the binding with an exception.
   */
  public SelectAssetIdPrefixDialog_ViewBinding(SelectAssetIdPrefixDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field and method if the id is absent from source;
    // castView then throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_astro19, "field 'btnAstro19' and method 'onAstro19Click'");
    target.btnAstro19 = Utils.castView(view, R.id.btn_astro19, "field 'btnAstro19'", Button.class);
    astro19View = view;
    // The library's debouncing listener drops any click that arrives before the main thread has
    // run the re-enable step it posts after a click, so a quick double tap reaches onAstro19Click
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAstro19Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_astro20, "field 'btnAstro20' and method 'onAstro20Click'");
    target.btnAstro20 = Utils.castView(view, R.id.btn_astro20, "field 'btnAstro20'", Button.class);
    astro20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAstro20Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_s6lite22, "field 'btnS6Lite22' and method 'onS6Lite22Click'");
    target.btnS6Lite22 = Utils.castView(view, R.id.btn_s6lite22, "field 'btnS6Lite22'", Button.class);
    s6Lite22View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onS6Lite22Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_s6lite23, "field 'btnS6Lite23' and method 'onS6Lite23Click'");
    target.btnS6Lite23 = Utils.castView(view, R.id.btn_s6lite23, "field 'btnS6Lite23'", Button.class);
    s6Lite23View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onS6Lite23Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_s6lite24, "field 'btnS6Lite24' and method 'onS6Lite24Click'");
    target.btnS6Lite24 = Utils.castView(view, R.id.btn_s6lite24, "field 'btnS6Lite24'", Button.class);
    s6Lite24View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onS6Lite24Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ymy5g, "field 'btnYMY5G' and method 'onYMY5GClick'");
    target.btnYMY5G = Utils.castView(view, R.id.btn_ymy5g, "field 'btnYMY5G'", Button.class);
    ymy5gView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY5GClick();
      }
    });
    // Clicks on this button call onYMY17lick, the method name as the dialog declares it.
    view = Utils.findRequiredView(source, R.id.btn_ymy17, "field 'btnYMY17' and method 'onYMY17lick'");
    target.btnYMY17 = Utils.castView(view, R.id.btn_ymy17, "field 'btnYMY17'", Button.class);
    ymy17View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY17lick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ymy10, "field 'btnYMY10' and method 'onYMY10Click'");
    target.btnYMY10 = Utils.castView(view, R.id.btn_ymy10, "field 'btnYMY10'", Button.class);
    ymy10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYMY10Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wsc22, "field 'btnWSC22' and method 'onWSC22Click'");
    target.btnWSC22 = Utils.castView(view, R.id.btn_wsc22, "field 'btnWSC22'", Button.class);
    wsc22View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWSC22Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onOKClick'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    // The back button is bound for its click only; its view goes into no dialog field, so unbind
    // has nothing to null on the dialog for it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectAssetIdPrefixDialog target = this.target;
    // A second unbind lands here because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the button fields stops the dialog from keeping the old view tree reachable after
    // its view is gone.
    target.btnAstro19 = null;
    target.btnAstro20 = null;
    target.btnS6Lite22 = null;
    target.btnS6Lite23 = null;
    target.btnS6Lite24 = null;
    target.btnYMY5G = null;
    target.btnYMY17 = null;
    target.btnYMY10 = null;
    target.btnWSC22 = null;
    target.btnOK = null;

    // Each anonymous listener holds the dialog; setting it to null breaks the link from the view
    // back to the dialog before the view reference is dropped.
    astro19View.setOnClickListener(null);
    astro19View = null;
    astro20View.setOnClickListener(null);
    astro20View = null;
    s6Lite22View.setOnClickListener(null);
    s6Lite22View = null;
    s6Lite23View.setOnClickListener(null);
    s6Lite23View = null;
    s6Lite24View.setOnClickListener(null);
    s6Lite24View = null;
    ymy5gView.setOnClickListener(null);
    ymy5gView = null;
    ymy17View.setOnClickListener(null);
    ymy17View = null;
    ymy10View.setOnClickListener(null);
    ymy10View = null;
    wsc22View.setOnClickListener(null);
    wsc22View = null;
    okView.setOnClickListener(null);
    okView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
