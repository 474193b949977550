/*
 * Connects a LibraryFragment to its inflated layout. The constructor looks up the back button and
 * the library RecyclerView by id, stores them in the fragment's fields, and forwards debounced
 * clicks on the button to the fragment's onClick. unbind reverses this by clearing both fields and
 * the click listener. It may run only once, because a second call finds the target null and throws
 * IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class LibraryFragment_ViewBinding<T extends LibraryFragment> implements Unbinder {
  protected T target;

  private View backLibraryView;

  @UiThread
  public LibraryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and its message uses the
    // description string.
    view = Utils.findRequiredView(source, R.id.backLibrary, "field 'mFloatingActionButton' and method 'onClick'");
    target.mFloatingActionButton = Utils.castView(view, R.id.backLibrary, "field 'mFloatingActionButton'", FloatingActionButton.class);
    backLibraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.recyclerViewCategory = Utils.findRequiredViewAsType(source, R.id.recycler_view_library, "field 'recyclerViewCategory'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFloatingActionButton = null;
    target.recyclerViewCategory = null;

    backLibraryView.setOnClickListener(null);
    backLibraryView = null;

    this.target = null;
  }
}
