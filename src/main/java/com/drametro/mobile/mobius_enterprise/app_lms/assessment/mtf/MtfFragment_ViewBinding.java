/*
 * Connects MtfFragment to its layout. It finds the view with id dynamic_listview, stores it as the
 * fragment's mDynamicListView, and forwards that list's long clicks to the fragment's
 * onItemLongClick. unbind undoes each step, after which the fragment's field is null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class MtfFragment_ViewBinding<T extends MtfFragment> implements Unbinder {
  protected T target;

  private View dynamicListView;

  @UiThread
  public MtfFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the layout has no such view, naming the field and method that need it.
    view = Utils.findRequiredView(source, R.id.dynamic_listview, "field 'mDynamicListView' and method 'onItemLongClick'");
    target.mDynamicListView = Utils.castView(view, R.id.dynamic_listview, "field 'mDynamicListView'", DynamicListView.class);
    dynamicListView = view;
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        return target.onItemLongClick(parent, itemView, position, id);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds no target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDynamicListView = null;

    ((AdapterView<?>) dynamicListView).setOnItemLongClickListener(null);
    dynamicListView = null;

    this.target = null;
  }
}
