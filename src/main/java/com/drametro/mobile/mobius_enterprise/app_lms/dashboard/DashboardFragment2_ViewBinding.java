/*
 * Connects a DashboardFragment2 to its layout. The constructor finds the required
 * recycler_view_dashboard view, casts it into mListView and sends item clicks to
 * target.onItemClick. unbind clears the field and the listener.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class DashboardFragment2_ViewBinding<T extends DashboardFragment2> implements Unbinder {
  protected T target;

  private View recyclerViewDashboardView;

  @UiThread
  public DashboardFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is the message used if the view is missing from source.
    view = Utils.findRequiredView(source, R.id.recycler_view_dashboard, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.recycler_view_dashboard, "field 'mListView'", ListView.class);
    recyclerViewDashboardView = view;
      ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              target.onItemClick(parent, view, position, id);
          }
      });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can run only once, because this.target is nulled at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

      ((AdapterView<?>) recyclerViewDashboardView).setOnItemClickListener(null);
    recyclerViewDashboardView = null;

    this.target = null;
  }
}
