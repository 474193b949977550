/*
 * Setup screen operations: message text and color, toasts, going to login, toggling send.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

interface ISetupView {
    void setMessage(String message, int messageResourceId, int messageColor);
    void showToast(String message,int messageResourceId);
    void showLogin();
    void enableSend(boolean enabled);
}
