/*
 * Connects CompanyLoginActivity's toolbar, credential fields, login button and version label to
 * the views in its layout, and sends taps on the login button to onLoginClick. Every lookup must
 * succeed, so the constructor can only run after the activity's content view is set. The binding
 * keeps the activity until unbind, which undoes the work and may be called only once.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

/**
 * Binds the views of CompanyLoginActivity to its fields and sends the clicks to its handlers;
 * unbind clears them again.
 */
public class CompanyLoginActivity_ViewBinding implements Unbinder {
  private CompanyLoginActivity target;

  private View viewBtnLogin;

  @UiThread
  public CompanyLoginActivity_ViewBinding(CompanyLoginActivity target) {
    // With no explicit root, the window's decor view is searched, so any view in the activity's
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompanyLoginActivity_ViewBinding(final CompanyLoginActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputUsername'", CustomEditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", CustomEditText.class);
    // The button is looked up once as a plain View so one reference serves the field, the listener
    // and unbind. The description names both uses in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    // Kept so unbind can detach the listener after the activity's own field has been cleared.
    viewBtnLogin = view;
    // Taps go through Butter Knife's debouncing listener, which drops repeated taps that arrive
    // before it re-enables itself on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'appVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyLoginActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields of an activity
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.inputUsername = null;
    target.inputPassword = null;
    target.btnLogin = null;
    target.appVersion = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the button
    // no longer holds it.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
  }
}
