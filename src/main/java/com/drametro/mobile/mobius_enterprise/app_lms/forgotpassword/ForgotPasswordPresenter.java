/*
 * Passes reset requests from the activity to ForgotPasswordModel and the model's results back to
 * the view. sendResetPasswordLink goes straight to the model, and onSuccess and onError go to the
 * view's processResponse and processError. setForgotPasswordModel must run before setLMP or
 * sendResetPasswordLink, since both use the model.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import org.json.JSONObject;

public class ForgotPasswordPresenter implements
        ForgotPasswordModel.IonForgotPasswordResetModelListener {
    private ForgotPasswordModel mForgotPasswordModel;
    private IForgotPasswordView mForgotPasswordView;

    public ForgotPasswordModel getForgotPasswordModel() {
        return mForgotPasswordModel;
    }

    public void setForgotPasswordModel(ForgotPasswordModel forgotPasswordModel) {
        mForgotPasswordModel = forgotPasswordModel;
    }
    /**
     * Passes LMP to the model; the presenter keeps no copy of its own.
     */
    public void setLMP(LMP LMP) {
        mForgotPasswordModel.setLMP(LMP);
    }
    public ForgotPasswordPresenter(IForgotPasswordView view) {
        mForgotPasswordView = view;
    }

    public void sendResetPasswordLink(String token, String email) {
        mForgotPasswordModel.sendResetPasswordLink(token,email);
    }

    @Override
    public void onError(String Message) {
        mForgotPasswordView.processError(Message);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        mForgotPasswordView.processResponse(jsonObject);
    }
}
