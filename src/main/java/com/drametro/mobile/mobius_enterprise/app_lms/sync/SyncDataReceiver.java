/*
 * ResultReceiver that passes a finished sync on to a SyncResultListener; results are handled on
 * the Handler given to the constructor.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class SyncDataReceiver extends ResultReceiver {
    private SyncResultListener syncResultListener;
    public SyncDataReceiver(Handler handler) {
        super(handler);
    }

    public void setSyncResultListener(SyncResultListener listener) {
        syncResultListener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        Log.d("SyncReceiver::onReceiveResult", "receive result");
        // Only result code 0 counts as completion; other codes are logged and ignored.
        // setSyncResultListener must be called before a code 0 arrives, or the listener call fails
        // on null.
        if (resultCode == 0) {
            Log.d("SyncReceiver::onReceiveResult", "calling callback");
            syncResultListener.handleSyncCompletion();
        }
    }
}
