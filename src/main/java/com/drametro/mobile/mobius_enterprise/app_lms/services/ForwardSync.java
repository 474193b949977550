/*
 * Runs one form-encoded HTTP POST per queued intent on the IntentService worker thread and returns
 * the result through the caller's ResultReceiver. The intent supplies the target link, the body
 * string and the receiver. On success the receiver gets code 0 with the response text under
 * "response". Network failures get -9999 with the exception's name under "error". Request and
 * stream objects are held in instance fields that each intent overwrites.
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

public class ForwardSync extends IntentService {


	/**
	 * Result code sent with a successful response. Failures use -9999 instead.
	 */
	private static final int FORWARD_SYNC = 0;

	/**
	 * Bundle key under which the failure branches store the exception name.
	 */
	public static final String ERROR = "error";



	public static final String LMSAPP = "LMSAPP";

	/**
	 * Milliseconds, so 60000 is one minute. It is applied only as the connect timeout; no read
	 * timeout is set.
	 */
	public static final int CONNECT_TIMEOUT = 60000;

	public ForwardSync() {
		super("ForwardSync");

	}


	/**
	 * Per-request state kept as fields rather than locals. The IntentService handles intents one
	 * at a time, so each intent reassigns these before using them.
	 */
	ResultReceiver mResultReceiver = null;
	String mLink = null, mForwardSyncData = null, line = null;
	Bundle mBundle = null;
	URL mUrl = null;
	HttpURLConnection mHttpURLConnection = null;
	OutputStream mOutputStream = null;
	DataOutputStream mDataOutputStream = null;
	InputStream mInputStream = null;
	InputStreamReader mInputStreamReader = null;
	BufferedReader mBufferedReader = null;
	StringBuffer mStringBuffer = null;

	@Override
	protected void onHandleIntent(Intent intent) {


		// A null intent carries no link or receiver, so there is nothing to send and nothing to
		// reply to.
		if (intent == null)
			return;


		// Extras read here: "result_receiver", "forward_sync_data" (the pre-encoded form body) and
		// "link" (the URL).
		mResultReceiver = intent.getParcelableExtra("result_receiver");

		mForwardSyncData = intent.getStringExtra("forward_sync_data");
		Log.d(LMSAPP, "forward sync data");
		Log.d(LMSAPP, mForwardSyncData);
		mLink = intent.getStringExtra("link");

		try {
			mUrl = new URL(mLink);

			try {
				mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
				mHttpURLConnection.setRequestMethod("POST");
				mHttpURLConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// Declares the body length as the byte count of the payload string, computed
				// before anything is written.
				mHttpURLConnection.setRequestProperty("Content-Length",
						Integer.toString(mForwardSyncData.getBytes().length));
				mHttpURLConnection.setRequestProperty("Content-Language",
						"en-US");
				mHttpURLConnection.setUseCaches(false);
				mHttpURLConnection.setDoOutput(true);
				mHttpURLConnection.setDoInput(true);
				mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
				// The connection is opened before the body is written. The body is then streamed
				// through the output stream below.
				mHttpURLConnection.connect();

				mOutputStream = mHttpURLConnection.getOutputStream();
				mDataOutputStream = new DataOutputStream(mOutputStream);
				mDataOutputStream.writeBytes(mForwardSyncData);

				// Reading the input stream waits for the server's reply. For error statuses
				// HttpURLConnection throws here instead, which sends control to the catch blocks.
				mInputStream = mHttpURLConnection.getInputStream();
				mInputStreamReader = new InputStreamReader(mInputStream);
				mBufferedReader = new BufferedReader(mInputStreamReader);
				mStringBuffer = new StringBuffer();


				// Each line is re-terminated with "\n", so a body "ok" arrives as "ok\n".
				while ((line = mBufferedReader.readLine()) != null) {

					mStringBuffer.append(line).append("\n");

				}

				mHttpURLConnection.disconnect();

				mOutputStream.flush();
				mOutputStream.close();
				mDataOutputStream.flush();
				mDataOutputStream.close();
				mInputStream.close();
				mInputStreamReader.close();
				mBufferedReader.close();

				// Only this path sends code 0; every caught network error sends -9999 instead.
				mBundle = new Bundle();
				mBundle.putString("response", mStringBuffer.toString());
				mResultReceiver.send(FORWARD_SYNC, mBundle);


			} catch (ConnectException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				mBundle = new Bundle();
				mBundle.putString(ERROR, "java.net.ConnectException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
		} catch (SocketTimeoutException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				mBundle = new Bundle();
				mBundle.putString(ERROR, "java.net.SocketTimeoutException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
		} catch (UnknownHostException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				mBundle = new Bundle();
				mBundle.putString(ERROR, "java.net.UnknownHostException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
		} catch (FileNotFoundException e) {

				// HttpURLConnection raises this when the server answers 404 or 410. The receiver
				// sees it as an error, not as a response.
				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				mBundle = new Bundle();
				mBundle.putString(ERROR, "FileNotFoundException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
		} catch (SocketException e) {

				// ConnectException is a SocketException subclass and is caught earlier, so this
				// branch gets the other socket failures. The order of the catch clauses matters
				// for that reason.
				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				mBundle = new Bundle();
				mBundle.putString(ERROR, "java.net.SocketException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
		} catch (IOException e) {

				// Last fallback for any IOException not matched above, such as other error
				// statuses or stream failures. Unlike the other branches, its message is not
				// logged.
				e.printStackTrace();

				mBundle = new Bundle();
				mBundle.putString(ERROR, "java.io.IOException");
			// send error code to the receiver
			mResultReceiver.send(-9999, mBundle);
			}

		} catch (MalformedURLException e) {
			// Raised when the link is not a valid URL. No result is sent to the receiver in this
			// case.
			e.printStackTrace();
		}
	}

}
