/*
 * Connects the forgot-password activity's email field, reset button and message view to their
 * layout views, and sends reset-button clicks to the activity's onClick through a
 * DebouncingOnClickListener. The constructor fills the target's fields and keeps the reset view,
 * so unbind can later remove its listener. unbind nulls the three fields and that kept view, then
 * clears the target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
  protected T target;

  private View view2131296675;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEmailAddressEditText = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'mEmailAddressEditText'", EditText.class);
    // One lookup serves both the field and the click binding, so the same view instance is stored
    // and also given the listener.
    view = Utils.findRequiredView(source, R.id.reset, "field 'mResetTextView' and method 'onClick'");
    target.mResetTextView = Utils.castView(view, R.id.reset, "field 'mResetTextView'", RobotoTextView.class);
    // Kept so unbind can still reach the view after the target's field has been nulled.
    view2131296675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mEmailAddressEditText = null;
    target.mResetTextView = null;
    target.mMessageTextView = null;

    view2131296675.setOnClickListener(null);
    view2131296675 = null;

    this.target = null;
  }
}
