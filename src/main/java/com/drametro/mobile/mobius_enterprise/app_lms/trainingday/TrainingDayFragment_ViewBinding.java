/*
 * Connects TrainingDayFragment's trainingList field to the view with id trainingList, and later
 * breaks that link. The constructor does the lookup once, and unbind clears both the field and the
 * stored target, so each instance can be unbound only once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.trainingday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class TrainingDayFragment_ViewBinding<T extends TrainingDayFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrainingDayFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the source view, and uses the
    // quoted field name in its error message.
    target.trainingList = Utils.findRequiredViewAsType(source, R.id.trainingList, "field 'trainingList'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind lands here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.trainingList = null;

    this.target = null;
  }
}
