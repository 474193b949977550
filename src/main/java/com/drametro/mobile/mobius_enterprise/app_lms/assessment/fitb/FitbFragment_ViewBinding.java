/*
 * Wires the fill-in-the-blank fragment's EditText field to the fitbResponse view when built with
 * the fragment and its root view, and sets that field back to null on unbind.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class FitbFragment_ViewBinding<T extends FitbFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FitbFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails when the view is absent, naming the field in its message.
    target.mFitbResponseEditText = Utils.findRequiredViewAsType(source, R.id.fitbResponse, "field 'mFitbResponseEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFitbResponseEditText = null;

    this.target = null;
  }
}
