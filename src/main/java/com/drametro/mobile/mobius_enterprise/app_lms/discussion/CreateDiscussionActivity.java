/*
 * Screen for creating a discussion. It shows activity_create_discussion and builds a presenter
 * with itself as the view, which the presenter then casts back to BaseActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.os.Bundle;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

public class CreateDiscussionActivity extends BaseActivity implements ICreateDiscussionView
{
    private CreateDiscussionPresenter mCreateDiscussionPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_discussion);
        mCreateDiscussionPresenter = new CreateDiscussionPresenter(this);
    }
}
