/*
 * Shows an online SCORM course in a full-screen WebView. onCreate reads the course address from
 * the "url" extra and configures the WebView, and then every onResume loads that address again.
 * Pages run with JavaScript and DOM storage but without file access, and any window a page opens
 * is created as a child WebView of the one that asked for it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.scorm_online;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class ScormOnlineActivity extends AppCompatActivity {
    WebView mWebView;
    private String scormUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_scorm);

        // Keeps the display awake while this window is shown, so the screen does not dim while a
        // course plays without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, R.string.error_init_course, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // May be null; it is not checked here but in runScorm, which ends the activity when it is.
        scormUrl = intent.getStringExtra("url");

        mWebView = (WebView) findViewById(R.id.webViewOnline);
        Log.d("ScormOnlineActivity", String.valueOf(scormUrl));
        InitWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the activity reloads the course from scormUrl
        // instead of keeping the current page state.
        runScorm();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    private void runScorm() {
        if (scormUrl == null) {
            Log.d("ScormActivity:", "run scorm : finish");
            Toast.makeText(this, "Course Content Not Found", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mWebView.loadUrl(scormUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetWorldWritable"})
    private void InitWebView() {
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.clearCache(true);
        // Wide viewport, a minimum initial scale and overview mode together lay the page out at
        // its own viewport width and show it zoomed out to fit the screen, with pinch zoom to
        // enlarge it.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setInitialScale(1);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.clearHistory();
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        // Replaces the plain chrome client set above; with multiple-window support on, a page's
        // request to open a window is served only through onCreateWindow.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(ScormOnlineActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setAllowFileAccess(false);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                newWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(newWebView);
                // WebView receives the new window through the transport in resultMsg, so the
                // transport must hold newWebView before sendToTarget delivers the message.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // Each link followed inside the new window loads in that same window instead of
                // being handed to another app.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });
    }
}
