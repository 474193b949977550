/*
 * Binds TrainingsFragment's recyclerViewTrainings to R.id.recyclerViewTrainings in the fragment's
 * view, throwing at bind time if the view is absent or of another type, and clears the field on
 * unbind.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class TrainingsFragment_ViewBinding<T extends TrainingsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrainingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerViewTrainings = Utils.findRequiredViewAsType(source, R.id.recyclerViewTrainings, "field 'recyclerViewTrainings'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the target was already cleared; BaseFragment drops its
    // reference after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewTrainings = null;

    this.target = null;
  }
}
