package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Turns request failures into the messages that the screens show.
 */
public class ErrorUtils {

    /**
     * The string resource that describes a failed Volley request.
     */
    public static int getErrorMessage(VolleyError error) {
        // Volley's timeout error is not a network error, so it needs its own check to get the
        // timeout message.
        if (error instanceof TimeoutError) {
            return R.string.socket_timeout_exception;
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return R.string.connect_exception;
        }
        // Any other failure, an HTTP error status among them, shows the generic server message.
        return R.string.server_error;
    }

    /**
     * Shows the message for an exception class name that a download service reported.
     */
    public static void processError(Context context, String exceptionName) {
        // A new DownloadUtils is made on each call, so no state carries over between errors.
        new DownloadUtils().processError(context, exceptionName);
    }
}
