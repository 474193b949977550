/*
 * Callbacks the login logic uses to navigate, show messages and enable or disable the login
 * button.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

interface ILoginView {
    void showMain();

    void showWelcomeScreen();

    void showCompanyPageBytecasting();

    void showCompanyPage();

    void setMessage(String msg, int resId);

    void toggleLogin(boolean isEnable);
}
