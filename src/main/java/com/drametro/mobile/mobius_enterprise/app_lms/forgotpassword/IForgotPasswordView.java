/*
 * Callbacks the presenter uses to report a reset request's outcome.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import org.json.JSONObject;

public interface IForgotPasswordView {
    void processError(String Message);
    void processResponse(JSONObject response);
}
