/*
 * Wires the announcement fragment's RecyclerView field to the recycler_view_announcments view when
 * built with the fragment and its root view, and sets that field back to null on unbind, so the
 * fragment keeps no view reference afterwards.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class AnnouncementFragment_ViewBinding<T extends AnnouncementFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AnnouncementFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerViewAnnouncments = Utils.findRequiredViewAsType(source, R.id.recycler_view_announcments, "field 'recyclerViewAnnouncments'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is set to null at the end of the first unbind, so any second call lands here and
    // throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewAnnouncments = null;

    this.target = null;
  }
}
