package com.drametro.mobile.mobius_enterprise.app_lms.base;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: binds the views and click handlers of the subclass (its
 * checked-in *_ViewBinding) as soon as its layout is set, and unbinds them when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    /**
     * Only this overload binds. The views must exist first, so binding follows
     * super.setContentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mUnbinder = ButterKnife.bind(this);
    }

    /**
     * The field is cleared so unbind runs once; a second call would throw "Bindings already
     * cleared."
     */
    @Override
    protected void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }
}
