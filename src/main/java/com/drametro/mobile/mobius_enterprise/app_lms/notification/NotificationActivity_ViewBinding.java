/*
 * Finds the two notification text views inside a source view and assigns them to an activity's
 * fields, then clears those fields again on unbind.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class NotificationActivity_ViewBinding<T extends NotificationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not a TextView, and the
    // quoted field name appears in that error.
    target.mNotificationTitleTextView = Utils.findRequiredViewAsType(source, R.id.notificationTitle, "field 'mNotificationTitleTextView'", TextView.class);
    target.mNotificationMessageWebView = Utils.findRequiredViewAsType(source, R.id.notificationMessage, "field 'mNotificationMessageWebView'", TextView.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNotificationTitleTextView = null;
    target.mNotificationMessageWebView = null;

    this.target = null;
  }
}
