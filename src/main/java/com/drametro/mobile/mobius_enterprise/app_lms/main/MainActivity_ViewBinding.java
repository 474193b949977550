/*
 * Fills MainActivity's four @BindView fields by looking up their ids in the given root view, and
 * sets them back to null on unbind. Every lookup is required, so the layout holding these ids must
 * already be inflated. unbind works once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each description string names the field in the error that ButterKnife raises when the id is
    // missing or the view has the wrong type.
    target.mDrawerListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mDrawerListView'", ListView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLogo_image = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mLogo_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawerListView = null;
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mLogo_image = null;

    this.target = null;
  }
}
