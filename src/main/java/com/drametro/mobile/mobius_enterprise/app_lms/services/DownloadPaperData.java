/*
 * Sends one form-encoded POST per intent, with the "postData" extra as body and the "link" extra
 * as URL, and returns the response text to the ResultReceiver from "result_receiver". Success
 * sends code PAPER_DATA with the body under "response"; network failures send -9999 with the
 * failing exception's class name under ERROR. The request and its streams are held in fields and
 * overwritten on each intent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadPaperData extends IntentService{
    public static final int CONNECT_TIMEOUT = 60000;
    public static final String ERROR = "error";
    /**
     * Result code for a successful response.
     */
    private static final int PAPER_DATA = 1;
    public static final String LMSAPP = "LMSAPP";
    ResultReceiver mResultReceiver = null;
    int mIndex = -1;
    int mLastPaper = -1;
    String mLink = null;
    String mPostData = null;
    String mJsonString = null;
    String line = null;
    Bundle mBundle = null;
    URL mUrl = null;
    HttpURLConnection mHttpURLConnection = null;
    OutputStream mOutputStream = null;
    DataOutputStream mDataOutputStream = null;
    InputStream mInputStream = null;
    InputStreamReader mInputStreamReader = null;
    BufferedReader mBufferedReader = null;
    StringBuffer mStringBuffer = null;
    public DownloadPaperData() {
        super("DownloadPaperData");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        mResultReceiver = intent.getParcelableExtra("result_receiver");
        mLink = intent.getStringExtra("link");
        mPostData = intent.getStringExtra("postData");

        try {
            mUrl = new URL(mLink);
            try {
                mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                mHttpURLConnection.setRequestMethod("POST");
                mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the byte count of postData in the platform default charset.
                mHttpURLConnection.setRequestProperty("Content-Length", Integer.toString(mPostData.getBytes().length));
                mHttpURLConnection.setRequestProperty("Content-Language", "en-US");
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
                // The body is written after connect; getInputStream then completes the request and
                // waits for the response.
                mHttpURLConnection.connect();
                mOutputStream = mHttpURLConnection.getOutputStream();
                mDataOutputStream = new DataOutputStream(mOutputStream);
                mDataOutputStream.writeBytes(mPostData);
                mInputStream = mHttpURLConnection.getInputStream();
                mInputStreamReader = new InputStreamReader(mInputStream);
                mBufferedReader = new BufferedReader(mInputStreamReader);
                mStringBuffer = new StringBuffer();
                // readLine drops line terminators, so "\n" is re-appended to each line: a body of
                // "a\r\nb" becomes "a\nb\n".
                while ((line = mBufferedReader.readLine()) != null) {
                    mStringBuffer.append(line).append("\n");
                }
                // The whole response is already in mStringBuffer before the connection and streams
                // are closed.
                mHttpURLConnection.disconnect();
                mOutputStream.flush();
                mOutputStream.close();
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mInputStream.close();
                mInputStreamReader.close();
                mBufferedReader.close();
                mBundle = new Bundle();
                mBundle.putString("response", mStringBuffer.toString());
                mResultReceiver.send(PAPER_DATA, mBundle);
            } catch (ConnectException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.ConnectException");
                mResultReceiver.send(-9999, mBundle);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.SocketTimeoutException");
                mResultReceiver.send(-9999, mBundle);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.UnknownHostException");
                mResultReceiver.send(-9999, mBundle);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "FileNotFoundException");
                mResultReceiver.send(-9999, mBundle);
            } catch (SocketException e) {
                e.printStackTrace();
                Log.d(LMSAPP, e.getMessage());
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.net.SocketException");
                mResultReceiver.send(-9999, mBundle);
            } catch (IOException e) {
                e.printStackTrace();
                mBundle = new Bundle();
                mBundle.putString(ERROR, "java.io.IOException");
                mResultReceiver.send(-9999, mBundle);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
