/*
 * Generic HTTP client run as an IntentService: each queued intent becomes one request whose
 * outcome goes back through the ResultReceiver in the intent. If a "payload" extra is present, the
 * request becomes a form-encoded POST carrying it. Otherwise the connection's default method is
 * used with no body. On success the caller's own "result_code" is echoed with the body under
 * "response". Caught network errors send -9999 with the exception name under "error". All state is
 * local, so intents share nothing.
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

public class HttpIntentService extends IntentService {

	/**
	 * Connect timeout in milliseconds (one minute); no read timeout is configured.
	 */
	private static final int TIMEOUT = 60000;

	public static final String LMSAPP = "LMSAPP";

	public HttpIntentService() {
		super("HttpIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(LMSAPP, "HttpIntentService : called");
		if (intent == null) {
			Log.d(LMSAPP, "HttpIntentService : null - so returned");
			return;
		}

		// The ResultReceiver is used for every reply below, success or failure.
		ResultReceiver resultReceiver = intent
				.getParcelableExtra("result_receiver");

		HttpURLConnection httpURLConnection = null;
		URL url = null;
		OutputStream outputStream = null;
		DataOutputStream dataOutputStream = null;

		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		String httpPayload = null;
		// The payload's presence decides the request type, so callers make a GET-style request by
		// leaving this extra out.
		if (intent.hasExtra("payload")) {
			httpPayload = intent.getStringExtra("payload");
		}
		String link = null, line = null;
		int resultCode = -1;

		link = intent.getStringExtra("link");
		// Echoed back on success so the caller can tell which request answered. If it is absent,
		// the reply code is -1; for example, passing 7 yields a success reply with code 7.
		resultCode = intent.getIntExtra("result_code", -1);

		Log.d(LMSAPP, "Link = " + link);
		Log.d(LMSAPP, "Payload = " + httpPayload);
		Log.d(LMSAPP, "ResultCode = " + resultCode);

		try {
			url = new URL(link);
			try {
				int responseCode;
				httpURLConnection = (HttpURLConnection) url.openConnection();

				// http get will have httpPayload as null
				if (httpPayload != null) {
					// The POST headers and the output/input flags are set only when there is a
					// body. They must be set before connect() below.
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					httpURLConnection.setRequestProperty("Content-Length",
							Integer.toString(httpPayload.getBytes().length));
					httpURLConnection.setRequestProperty("Content-Language",
							"en-US");
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setDoInput(true);
				}
				httpURLConnection.setConnectTimeout(TIMEOUT);
				httpURLConnection.connect();

				// The body is written after connect(). The same payload test later guards closing
				// these streams, which stay null on the GET path.
				if (httpPayload != null) {
					outputStream = httpURLConnection.getOutputStream();
					dataOutputStream = new DataOutputStream(outputStream);
					dataOutputStream.writeBytes(httpPayload);
					Log.d(LMSAPP, "Written bytes on output stream");

				}

				// Reading the status completes the request. A non-200 code is only logged here;
				// whether the body can then be read is decided by getInputStream.
				responseCode = httpURLConnection.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.d(LMSAPP, "HTTP Connection is NOT OK");
					Log.d(LMSAPP,
							"Response Code From Server "
									+ httpURLConnection.getResponseCode());
					Log.d(LMSAPP,
							"Response Message From Server "
									+ httpURLConnection.getResponseMessage());
				}

				// For statuses of 400 and above this throws: FileNotFoundException for 404/410,
				// otherwise an IOException. Those are handled by the catch blocks. Other non-200
				// codes, such as 204, fall through and their body is read normally.
				inputStream = httpURLConnection.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();

				// Each line gets a "\n" appended, so the delivered text ends with a newline
				// whenever the body is non-empty.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line).append("\n");
				}

				httpURLConnection.disconnect();

				// Output streams exist only on the POST path, so they are closed only there.
				if (httpPayload != null) {
					if ( outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
					dataOutputStream.flush();
					dataOutputStream.close();
				}
				inputStream.close();
				inputStreamReader.close();
				bufferedReader.close();

				// The response text goes under the key "response", matching the key used by the
				// POST-only sync service.
				Bundle bundle = new Bundle();
				bundle.putString("response",
						stringBuilder.toString());
				// send response on the result receiver
				resultReceiver.send(resultCode, bundle);

			} catch (ConnectException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				Bundle bundle = new Bundle();
				bundle.putString("error", "java.net.ConnectException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			} catch (SocketTimeoutException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				Bundle bundle = new Bundle();
				bundle.putString("error", "java.net.SocketTimeoutException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			} catch (UnknownHostException e) {

				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				Bundle bundle = new Bundle();
				bundle.putString("error", "java.net.UnknownHostException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			} catch (FileNotFoundException e) {

				// Reached for 404/410 responses from getInputStream, and reported as an error, not
				// as a response.
				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				Bundle bundle = new Bundle();
				bundle.putString("error", "FileNotFoundException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			} catch (SocketException e) {

				// ConnectException is a subclass of SocketException and is handled first, so this
				// branch covers the remaining socket errors.
				e.printStackTrace();
				Log.d(LMSAPP, e.getMessage());

				Bundle bundle = new Bundle();
				bundle.putString("error", "java.net.SocketException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			} catch (IOException e) {

				// Catch-all for other I/O failures, including non-404 error statuses. This branch
				// logs only the stack trace.
				e.printStackTrace();

				Bundle bundle = new Bundle();
				bundle.putString("error", "java.io.IOException");
				// send error code to the receiver
				resultReceiver.send(-9999, bundle);
			}
		} catch (MalformedURLException e) {
			// An invalid or null link ends the request without any reply to the receiver.
			e.printStackTrace();
		}

	}

}
