package com.drametro.mobile.mobius_enterprise.app_lms.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: binds the views of the subclass once its view is created and
 * unbinds them when the view goes away.
 */
public class BaseFragment extends Fragment {

    private Unbinder mUnbinder;

    /**
     * Binds against the new view. A fragment can get a new view later, and each view gets its own
     * binding.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
    }

    /**
     * The fragment outlives its view, so its view references are dropped here. The field is
     * cleared so unbind runs only once.
     */
    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }
}
