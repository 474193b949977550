/*
 * Keeps every followed link inside the WebView. When a load fails, it logs the error and shows a
 * bundled offline page from the app's assets instead. A stored context lets its private helper
 * hand a URL to another app through an ACTION_VIEW intent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private String host;
    private Context context;

    public MyWebViewClient(Context context, @Nullable String host) {
        this.context = context;
        if (host != null) {
            this.host = host;
        }
    }

    public void onReceivedError(WebView view, int error_code, String description, String url) {
        super.onReceivedError(view, error_code, description, url);
        Log.d("onReceivedError::error_code", " " + error_code + " " + description);
        view.loadUrl("file:///android_asset/no_internet.html");
    }

    private void launchActivity(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }


    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself instead of passing it to another
        // app.
        return false;
    }

}
