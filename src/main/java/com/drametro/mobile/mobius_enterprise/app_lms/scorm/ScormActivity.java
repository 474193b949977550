package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

/**
 * Plays a downloaded SCORM package. The package's lms/scormAPI.js forwards the SCORM 1.2 API calls
 * to the JavaScript interface "js_interface", which stores them through the presenter.
 * Extras: user_id (int), course_id (long), csr_id (long); the library passes Strings for user_id
 * and csr_id, which read back as the defaults, so its courses are not tracked.
 */
public class ScormActivity extends BaseActivity implements IScormView {

    public static final String JS_INTERFACE = "js_interface";

    private ScormPresenter mPresenter;
    private WebView mWebView;
    private long mCsrId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm);

        mPresenter = new ScormPresenter(this);
        // The model takes the presenter as its listener, so the presenter is built first.
        mPresenter.setModel(new ScormModel(mPresenter, this));

        // Missing extras give the defaults. A missing csr_id means NO_RECORD, so nothing is
        // tracked.
        int userId = getIntent().getIntExtra("user_id", -9999);
        long courseId = getIntent().getLongExtra("course_id", -1);
        mCsrId = getIntent().getLongExtra("csr_id", ScormModel.NO_RECORD);

        String uri = mPresenter.getUri(String.valueOf(courseId), userId, mCsrId);
        // With no login or no unzipped index.html, the screen closes right away with a toast.
        if (uri == null) {
            Toast.makeText(this, R.string.error_init_course, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mWebView = (WebView) findViewById(R.id.scorm_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // A plain WebViewClient keeps navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so that scormAPI.js finds js_interface when the page runs.
        mWebView.addJavascriptInterface(new ScormInterface(), JS_INTERFACE);
        mWebView.loadUrl(uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.getModel().paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getModel().paused = false;
    }

    @Override
    public void exitScorm() {
        // JavascriptInterface methods run on a WebView background thread, so finishing is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * The SCORM 1.2 calls as scormAPI.js makes them; methods it does not find here get its local
     * answer.
     */
    public class ScormInterface {

        @JavascriptInterface
        public String LMSInitialize(String arg) {
            return "true";
        }

        @JavascriptInterface
        public String LMSGetValue(String parameter) {
            return mPresenter.getScormData(parameter, mCsrId);
        }

        @JavascriptInterface
        public String LMSSetValue(String parameter, String value) {
            return mPresenter.setScormData(parameter, value, mCsrId);
        }

        /**
         * Each LMSSetValue is already saved, so commit has nothing left to write.
         */
        @JavascriptInterface
        public String LMSCommit(String arg) {
            return "true";
        }

        @JavascriptInterface
        public String LMSFinish(String arg) {
            mPresenter.exitScormCourse("LMSFinish ");
            return "true";
        }
    }
}
