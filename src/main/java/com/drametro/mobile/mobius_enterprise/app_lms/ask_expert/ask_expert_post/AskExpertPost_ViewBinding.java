/*
 * Connects AskExpertPost's annotated fields and click handler to its layout. The constructor looks
 * up the ask button and both text fields by id and fails with an exception naming the field if a
 * view is missing or has the wrong type. Button clicks go through a DebouncingOnClickListener to
 * onClick. unbind undoes this once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertPost_ViewBinding<T extends AskExpertPost> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View view2131296311;

  @UiThread
  public AskExpertPost_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.askButton, "field 'mAskButtonTextView' and method 'onClick'");
    target.mAskButtonTextView = Utils.castView(view, R.id.askButton, "field 'mAskButtonTextView'", RobotoTextView.class);
    view2131296311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSubject_queryEditText = Utils.findRequiredViewAsType(source, R.id.subject_query, "field 'mSubject_queryEditText'", EditText.class);
    target.mQueryEditText = Utils.findRequiredViewAsType(source, R.id.query, "field 'mQueryEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAskButtonTextView = null;
    target.mSubject_queryEditText = null;
    target.mQueryEditText = null;

    view2131296311.setOnClickListener(null);
    view2131296311 = null;

    this.target = null;
  }
}
