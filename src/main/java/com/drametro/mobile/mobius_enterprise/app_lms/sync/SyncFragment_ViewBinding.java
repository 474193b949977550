/*
 * Butter Knife binding for SyncFragment: the constructor finds the four text views in the inflated
 * layout and sends clicks on the sync view to target.sync(), and unbind clears all of them again.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class SyncFragment_ViewBinding<T extends SyncFragment> implements Unbinder {
    protected T target;

    private View syncView;

    @UiThread
    public SyncFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mLastSyncTextView = Utils.findRequiredViewAsType(source, R.id.lastSync, "field 'mLastSyncTextView'", RobotoTextView.class);
        target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
        target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTextView'", RobotoTextView.class);
        // Found once as a plain View, so the same view serves as the mSyncTextView field and as
        // the click source kept in syncView for unbind.
        View view = Utils.findRequiredView(source, R.id.sync, "field 'mSyncTextView' and method 'sync'");
        target.mSyncTextView = Utils.castView(view, R.id.sync, "field 'mSyncTextView'", RobotoTextView.class);
        syncView = view;
        // The debouncing listener drops a click that comes right after another before the main
        // thread has moved on, which limits double taps reaching sync().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sync();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLastSyncTextView = null;
        target.mMessageTextView = null;
        target.mStatusTextView = null;
        target.mSyncTextView = null;

        // Removing the listener also drops its reference to the fragment, so the view no longer
        // reaches the fragment.
        syncView.setOnClickListener(null);
        syncView = null;

        this.target = null;
    }
}
