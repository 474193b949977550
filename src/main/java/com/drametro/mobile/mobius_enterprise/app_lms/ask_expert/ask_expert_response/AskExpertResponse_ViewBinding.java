/*
 * Connects the activity's view fields to the views in an inflated layout and later disconnects
 * them. The constructor looks up each view by id under source and assigns it to the matching field
 * of target. unbind sets those fields back to null and forgets the target, so a binding can be
 * undone only once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertResponse_ViewBinding<T extends AskExpertResponse> implements Unbinder {
  protected T target;

  @UiThread
  public AskExpertResponse_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or if the view is not of the
    // given type. The quoted field name is used in that error message.
    target.mSubject_queryTextView = Utils.findRequiredViewAsType(source, R.id.subject_query, "field 'mSubject_queryTextView'", RobotoTextView.class);
    target.mQueryTextView = Utils.findRequiredViewAsType(source, R.id.query, "field 'mQueryTextView'", RobotoTextView.class);
    target.mResponseTextView = Utils.findRequiredViewAsType(source, R.id.response, "field 'mResponseTextView'", RobotoTextView.class);
    target.mResponseLabelTextView = Utils.findRequiredViewAsType(source, R.id.responseLabel, "field 'mResponseLabelTextView'", RobotoTextView.class);
    target.mResponderTextView = Utils.findRequiredViewAsType(source, R.id.responder, "field 'mResponderTextView'", RobotoTextView.class);
    target.mResponseHeaderLayout = Utils.findRequiredViewAsType(source, R.id.responseHeader, "field 'mResponseHeaderLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call reaches this line with target already null and fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSubject_queryTextView = null;
    target.mQueryTextView = null;
    target.mResponseTextView = null;
    target.mResponseLabelTextView = null;
    target.mResponderTextView = null;
    target.mResponseHeaderLayout = null;

    this.target = null;
  }
}
