/*
 * Presenter that builds the create-discussion model from the view it is given.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

public class CreateDiscussionPresenter
{
    private CreateDiscussionModel mCreateDiscussionModel;


    public CreateDiscussionPresenter(ICreateDiscussionView mICreateDiscussionView)
    {
        // The view is cast to BaseActivity so it can serve as the model's Context, so any other
        // ICreateDiscussionView implementation throws ClassCastException here.
        mCreateDiscussionModel = new CreateDiscussionModel((BaseActivity) mICreateDiscussionView, this);
    }
}
