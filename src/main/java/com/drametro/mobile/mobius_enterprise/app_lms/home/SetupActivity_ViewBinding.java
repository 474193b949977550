/*
 * Connects the setup activity's organization name and code fields, send button and message view to
 * their layout views, and routes send-button clicks to the activity's send method through a
 * DebouncingOnClickListener. The send view is kept in view2131296738 so unbind can remove its
 * listener after nulling the four fields. unbind clears the target last, so a second call finds it
 * null and throws IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class SetupActivity_ViewBinding<T extends SetupActivity> implements Unbinder {
  protected T target;

  private View view2131296738;

  @UiThread
  public SetupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mOrganizationNameEditText = Utils.findRequiredViewAsType(source, R.id.organization_name, "field 'mOrganizationNameEditText'", EditText.class);
    target.mOrganizationCodeEditText = Utils.findRequiredViewAsType(source, R.id.organization_code, "field 'mOrganizationCodeEditText'", EditText.class);
    // A single lookup serves both the field and the click binding, so the stored view is the one
    // that gets the listener.
    view = Utils.findRequiredView(source, R.id.send, "field 'mSendTextView' and method 'send'");
    target.mSendTextView = Utils.castView(view, R.id.send, "field 'mSendTextView'", RobotoTextView.class);
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.send(v);
      }
    });
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mOrganizationNameEditText = null;
    target.mOrganizationCodeEditText = null;
    target.mSendTextView = null;
    target.mMessageTextView = null;

    // Removes the click handler so the view no longer calls send on the unbound activity.
    view2131296738.setOnClickListener(null);
    view2131296738 = null;

    this.target = null;
  }
}
