/*
 * Reports whether the device has a connected active network, asking the LMP application instance,
 * so callers need no Context of their own.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

/**
 * Network state of the device, read through the application context.
 */
public class NetworkUtils {

    public static boolean isInternetAvaliable() {
        ConnectivityManager manager = (ConnectivityManager) LMP.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both give false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
