/*
 * Callbacks a main view provides: report an upload sync error, show login.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

interface IMainView {
    void onUploadSyncError(String errorMessage);

    void showLogin();
}
