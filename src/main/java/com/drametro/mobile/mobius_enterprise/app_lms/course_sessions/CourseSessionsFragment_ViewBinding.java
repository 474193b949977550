/*
 * Sets CourseSessionsFragment's mCoursesRecyclerView from the R.id.recyclerViewCourses view of the
 * fragment's root, failing at bind time if that view is absent or not a RecyclerView, and nulls it
 * on unbind.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class CourseSessionsFragment_ViewBinding<T extends CourseSessionsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CourseSessionsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mCoursesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewCourses, "field 'mCoursesRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws; BaseFragment nulls its reference after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCoursesRecyclerView = null;

    this.target = null;
  }
}
