/*
 * Connects DiscussionFragment's fields to views found in a given source view. Clicks on fab are
 * routed through a DebouncingOnClickListener to the fragment's onClick. unbind reverses this: it
 * clears both fields, detaches the listener and drops the target. A second call to unbind throws
 * IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class DiscussionFragment_ViewBinding<T extends DiscussionFragment> implements Unbinder {
  protected T target;

  private View fabView;

  @UiThread
  public DiscussionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired and cast helpers throw if the id is missing or the view has the wrong type,
    // so a layout without these views fails at bind time.
    target.recyclerViewDiscussions = Utils.findRequiredViewAsType(source, R.id.recycler_view_dashboard, "field 'recyclerViewDiscussions'", RecyclerView.class);
    // The same fab view is used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // Kept so unbind can remove the click listener later.
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewDiscussions = null;
    target.fab = null;

    fabView.setOnClickListener(null);
    fabView = null;

    this.target = null;
  }
}
