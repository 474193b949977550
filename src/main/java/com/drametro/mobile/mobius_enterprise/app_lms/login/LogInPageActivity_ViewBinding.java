/*
 * Connects LogInPageActivity's view fields and click handlers to an inflated view tree. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it on
 * the target. Five of these views also get a click listener that forwards to the activity's login,
 * forgetPassword, reset, clickLogoImage or save method. Those five views are kept in fields so
 * unbind can remove their listeners, after which every target field is nulled. unbind may run only
 * once per binding.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class LogInPageActivity_ViewBinding<T extends LogInPageActivity> implements Unbinder {
  protected T target;

  private View view2131296536;

  private View view2131296477;

  private View view2131296676;

  private View view2131296540;

  private View view2131296706;

  @UiThread
  public LogInPageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLoginIDEditText = Utils.findRequiredViewAsType(source, R.id.login_page_light_login_text, "field 'mLoginIDEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.login_page_light_login_password, "field 'mPasswordEditText'", EditText.class);
    target.mLoginTextInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_username, "field 'mLoginTextInputLayout'", TextInputLayout.class);
    target.mPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'mPasswordTextInputLayout'", TextInputLayout.class);
    // A view that is both a field and a click target is fetched once as a plain view and then
    // cast, so the same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.login, "field 'mLoginTextView' and method 'login'");
    target.mLoginTextView = Utils.castView(view, R.id.login, "field 'mLoginTextView'", RobotoTextView.class);
    view2131296536 = view;
    // The debouncing listener ignores further clicks on these bound views until the main thread
    // has handled the current one, so a quick double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'mForgotPasswordTextView' and method 'forgetPassword'");
    target.mForgotPasswordTextView = Utils.castView(view, R.id.forgot_password, "field 'mForgotPasswordTextView'", RobotoTextView.class);
    view2131296477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
    target.mLabelTextView = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabelTextView'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'mResetTextView' and method 'reset'");
    target.mResetTextView = Utils.castView(view, R.id.reset_button, "field 'mResetTextView'", TextView.class);
    view2131296676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "field 'mLogoImageView' and method 'clickLogoImage'");
    target.mLogoImageView = Utils.castView(view, R.id.logo, "field 'mLogoImageView'", ImageView.class);
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogoImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveButton' and method 'save'");
    target.mSaveButton = Utils.castView(view, R.id.save, "field 'mSaveButton'", Button.class);
    view2131296706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mDomainEditText = Utils.findRequiredViewAsType(source, R.id.domain, "field 'mDomainEditText'", EditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The target reference doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoginIDEditText = null;
    target.mPasswordEditText = null;
    target.mLoginTextInputLayout = null;
    target.mPasswordTextInputLayout = null;
    target.mLoginTextView = null;
    target.mForgotPasswordTextView = null;
    target.mMessageTextView = null;
    target.mLabelTextView = null;
    target.mResetTextView = null;
    target.mLogoImageView = null;
    target.mSaveButton = null;
    target.mDomainEditText = null;

    // Removing the listeners drops the anonymous listeners, which hold the activity, so the views
    // no longer reference it.
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
    view2131296477.setOnClickListener(null);
    view2131296477 = null;
    view2131296676.setOnClickListener(null);
    view2131296676 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296706.setOnClickListener(null);
    view2131296706 = null;

    this.target = null;
  }
}
