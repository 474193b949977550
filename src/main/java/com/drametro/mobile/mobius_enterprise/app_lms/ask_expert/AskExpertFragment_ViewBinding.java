/*
 * Binds the Ask Expert fragment's query button to its click handler and undoes that binding on
 * unbind. The constructor looks up the required button, keeps it in a field and attaches a
 * debouncing listener that forwards clicks to onAskQueryClick. unbind clears the listener and both
 * references, and it may run only once per binding.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class AskExpertFragment_ViewBinding<T extends AskExpertFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View view2131296312;

  @UiThread
  public AskExpertFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.askYourQuery, "method 'onAskQueryClick'");
    view2131296312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAskQueryClick(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131296312.setOnClickListener(null);
    view2131296312 = null;

    this.target = null;
  }
}
