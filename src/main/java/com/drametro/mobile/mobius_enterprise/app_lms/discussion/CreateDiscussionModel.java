/*
 * Model for the create-discussion screen. Its constructor accepts a Context and the presenter but
 * stores neither.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.content.Context;

public class CreateDiscussionModel
{
    public CreateDiscussionModel(Context mContext, CreateDiscussionPresenter mCreateDiscussionPresenter)
    {

    }
}
