package com.garbevia.bestring.activities.cashless;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

/**
 * Binds the views of CashlessLoginActivity to its fields and sends the login click to its
 * handler; unbind clears them again.
 */
public class CashlessLoginActivity_ViewBinding implements Unbinder {
  private CashlessLoginActivity target;

  private View viewBtnLogin;

  @UiThread
  public CashlessLoginActivity_ViewBinding(CashlessLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashlessLoginActivity_ViewBinding(final CashlessLoginActivity target, View source) {
    this.target = target;

    View view;
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputUsername'", CustomEditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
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
    CashlessLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUsername = null;
    target.inputPassword = null;
    target.btnLogin = null;
    target.appVersion = null;

    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
  }
}
