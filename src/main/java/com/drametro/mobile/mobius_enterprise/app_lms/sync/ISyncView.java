/*
 * Callbacks that SyncFragment implements to show sync messages, status, last-sync time and toasts,
 * gate the sync control, and close.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

public interface ISyncView {

    void showToast(String msg, int resId);

    void setMessage(String msg, int resId, int type);

    void enableSync(boolean enable);

    void setStatus(String status, int resId);

    void setSyncStatus(String time);

    void toggleDrawer(boolean closed);

    void dismissDialogBox();

    void finish();

}
