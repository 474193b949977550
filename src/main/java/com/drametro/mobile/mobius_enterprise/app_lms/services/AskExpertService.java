/*
 * Posts an ask-the-expert query on the service's worker thread. The intent's extras are copied
 * into fields and packed into a JSON object, which is written as the UTF-8 request body. Whatever
 * body the server answers with is then read line by line and returned. A failure while building
 * the JSON, parsing the URL, using the network or anything else inside the try goes to sendError,
 * so the caller gets a reply on failure as well as on success.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.constants.GenericErrorConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the subject, the query and the token as JSON to the "link" URL and sends the response to
 * "result_receiver" with code 0, or a failure's text as "error" with GenericErrorConstants.ERROR.
 */
public class AskExpertService extends IntentService {
    /**
     * 60 × 1000 = 60,000 ms, applied to connecting only.
     */
    public static final int CONNECT_TIMEOUT = 1000 * 60; // 60 secs
    public static final int RESULT_CODE = 0;

    ResultReceiver mResultReceiver = null;
    Bundle mBundle = null;
    URL mUrl = null;
    JSONObject mAskExpert;
    String mLine = null;
    InputStream mIStream = null;
    InputStreamReader mIStreamReader = null;
    BufferedReader mBufferedReader = null;
    String mLink = null,
            mQuery = null,
            mSubject_query = null,
            mToken = null;
    OutputStream mOutPutStream = null;
    OutputStreamWriter mOutputStreamWriter = null;
    StringBuffer mStringBuffer = null;

    public AskExpertService() {
        super("AskExpertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra leaves its field null. JSONObject.put with a null value removes the key,
        // so an absent subject, query or token is left out of the body rather than sent as null.
        mResultReceiver = intent.getParcelableExtra("result_receiver");
        mSubject_query = intent.getStringExtra("subject_query");
        mQuery = intent.getStringExtra("query");
        mToken = intent.getStringExtra("token");
        String link = intent.getStringExtra("link");
        mAskExpert = new JSONObject();

        try {
            mUrl = new URL(link);
            mAskExpert.put("query_subject", mSubject_query);
            mAskExpert.put("query", mQuery);
            mAskExpert.put("token", mToken);

            HttpURLConnection httpURLConnection
                    = (HttpURLConnection) mUrl.openConnection();

            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT); // Connection Timeout: 60 Secs
            // Request properties must be set before connect(); once connected, HttpURLConnection
            // rejects changes to them.
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setRequestProperty("Content-Language", "en-US");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            // setDoOutput(true) together with the POST method is what lets getOutputStream return
            // a writable request body.
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.connect();
            mOutPutStream = httpURLConnection.getOutputStream();
            mOutputStreamWriter = new OutputStreamWriter(mOutPutStream);
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // body is declared as UTF-8 in the Content-Type header
            dataOutputStream.write(mAskExpert.toString().getBytes("UTF-8"));
            // If getting the input stream fails, the error is logged and the error stream is read
            // instead, so the server's error body is passed on as the response.
            try {
                mIStream = httpURLConnection.getInputStream();
            } catch (Exception e) {
                Log.d("LMSAPP checking", String.valueOf(e));
                mIStream = httpURLConnection.getErrorStream();
            }

            // If getInputStream failed and there is no error stream either, mIStream is null and
            // this constructor throws; the general catch below then reports it through sendError.
            mIStreamReader = new InputStreamReader(mIStream);
            mBufferedReader = new BufferedReader(mIStreamReader);

            mStringBuffer = new StringBuffer();
            // Each line gains "\n", so a non-empty response always ends with a newline: a body
            // {"ok":1} arrives as {"ok":1} followed by a newline.
            while ((mLine = mBufferedReader.readLine()) != null)
                mStringBuffer.append(mLine).append("\n");
            Log.d("LMSAPP", "response received : " + mStringBuffer);

            httpURLConnection.disconnect();
            mIStream.close();
            mIStreamReader.close();
            mBufferedReader.close();

            mBundle = new Bundle();
            mBundle.putString("response", mStringBuffer.toString());
            mResultReceiver.send(RESULT_CODE, mBundle);

            Log.d("LMSAPP", "Connection Made");

        } catch (JSONException j) {
            Log.e("LMSAPP", String.valueOf(j));
            sendError(j);
        } catch (MalformedURLException m) {
            Log.e("LMSAPP", String.valueOf(m));
            sendError(m);
        } catch (IOException i) {
            Log.e("LMSAPP", String.valueOf(i));
            sendError(i);
        } catch (Exception e) {
            Log.e("LMSAPP", "sending data error : " + e);
            sendError(e);
        }
    }

    /** Tells the caller that the query was not posted, as the other services report a failure. */
    private void sendError(Exception e) {
        mBundle = new Bundle();
        mBundle.putString("error", String.valueOf(e));
        mResultReceiver.send(GenericErrorConstants.ERROR, mBundle);
    }
}
