/*
 * Both methods take a string argument and have empty bodies.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

public class RegisterPresenter {

    public void processError(String eType) {
    }

    public void registerUser(String objectAsJSON) {
    }

}
