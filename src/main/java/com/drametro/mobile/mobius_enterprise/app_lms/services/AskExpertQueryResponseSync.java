/*
 * Fetches the text body at the "link" extra with a GET request on the service's worker thread and
 * hands it to the ResultReceiver. A successful read is sent under code 9 with the body as
 * "response". A network or I/O failure is sent under -9999 with the exception's class name as
 * "error". A link that is not a valid URL ends the call with only a printed stack trace, so the
 * receiver gets no reply.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class AskExpertQueryResponseSync extends IntentService {
    public static final String LMSAPP = "LMSAPP";
    public static final String ERROR = "error";
    /**
     * 1000 × 60 = 60,000 ms, so connecting gives up after one minute; this bounds the connect
     * phase only.
     */
    public static final int CONNECT_TIMEOUT = 1000 * 60;

    private static final int ASK_EXPERT_QUERY_MANIFEST = 9;

    /**
     * These fields hold per-request state. IntentService handles one intent at a time on a single
     * worker thread, and each call overwrites the fields before using them.
     */
    ResultReceiver mResultReceiver = null;
    String mLink = null;
    Bundle mBundle = null;
    URL mUrl = null;
    HttpURLConnection mHttpURLConnection = null;
    InputStream mInputStream = null;
    InputStreamReader mInputStreamReader = null;
    BufferedReader mBufferedReader = null;
    StringBuffer mStringBuffer = null;
    String mLine = null;

    public AskExpertQueryResponseSync() {
        super("AskExpertQueryResponseSync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // return if no intent gets passed to the service
        if (intent == null)
            return;

        // Read under the key "result receiver", written with a space, not the underscore form that
        // AskExpertService and ContentImage use.
        mResultReceiver = intent.getParcelableExtra("result receiver");
        mLink = intent.getStringExtra("link");
        try {
            mUrl = new URL(mLink);
            try {
                mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT); // Connection Timeout: 60 Secs
                mHttpURLConnection.connect();
                mInputStream = mHttpURLConnection.getInputStream();
                mInputStreamReader = new InputStreamReader(mInputStream);
                mBufferedReader = new BufferedReader(mInputStreamReader);
                mStringBuffer = new StringBuffer();
                // Each line is appended with "\n", so line endings are normalised: a body "a\r\nb"
                // becomes "a\nb\n", and any non-empty body ends with a newline.
                while ((mLine = mBufferedReader.readLine()) != null) {
                    mStringBuffer.append(mLine).append("\n");
                }

                mHttpURLConnection.disconnect();
                mInputStream.close();
                mInputStreamReader.close();
                mBufferedReader.close();
                mBundle = new Bundle();
                mBundle.putString("response", mStringBuffer.toString());
                mResultReceiver.send(ASK_EXPERT_QUERY_MANIFEST, mBundle);
            } catch (ConnectException connect) {
                connect.printStackTrace();
                Log.d(LMSAPP, connect.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.ConnectException");
                mResultReceiver.send(-9999, mBundle);
            } catch (SocketTimeoutException socket) {
                socket.printStackTrace();
                Log.d(LMSAPP, socket.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.SocketTimeoutException");
                mResultReceiver.send(-9999, mBundle);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.UnknownHostException");
                mResultReceiver.send(-9999, mBundle);
            } catch (FileNotFoundException f) {
                f.printStackTrace();
                Log.d(LMSAPP, f.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "FileNotFoundException");
                mResultReceiver.send(-9999, mBundle);
            } catch (SocketException socket) {
                socket.printStackTrace();
                Log.d(LMSAPP, socket.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.SocketException");
                mResultReceiver.send(-9999, mBundle);
            } catch (IOException e) {
                e.printStackTrace();
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.io.IOException");
                mResultReceiver.send(-9999, mBundle);
            }
        } catch (MalformedURLException m) {
            m.printStackTrace();
        }
    }
}
