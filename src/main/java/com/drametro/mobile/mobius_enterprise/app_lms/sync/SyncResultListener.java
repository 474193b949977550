/*
 * Callback that SyncDataReceiver calls when a sync reports result code 0.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

public interface SyncResultListener {

    void handleSyncCompletion();
}
