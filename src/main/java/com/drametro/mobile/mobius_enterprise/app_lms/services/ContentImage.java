/*
 * Downloads one image and saves it as thumbnails/<id>.png in the app-private directory named after
 * the login ID, taking the id from the "json_object" extra. The caller's "index" and "last_course"
 * values are sent back with code 4, so it can match the reply to its request. Network and I/O
 * failures reach the receiver under -9999 with the exception's class name. Invalid JSON, a
 * malformed link or a folder that cannot be created ends the call with no reply.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentImage extends IntentService {
    public static final String LMSAPP = "LMSAPP";
    public static final String ERROR = "error";
    /**
     * 60 × 1000 = 60,000 ms, for connecting only.
     */
    public static final int CONNECT_TIMEOUT = 1000 * 60; // 60 Sec
    /**
     * Bytes copied per read. The image is streamed to disk in chunks of at most this size instead
     * of being held in memory whole.
     */
    public static final int BUFFER_SIZE = 4096;

    private static final int CONTENT_IMAGE = 4;

    ResultReceiver mResultReceiver = null;
    String mLink = null,
            mLoginID = null;
    /**
     * getIntExtra below returns -1 when the caller omits "index" or "last_course", and that -1 is
     * sent back unchanged.
     */
    int mIndex = -1,
            mLastCourse = -1;
    JSONObject mJsonObject = null;
    Bundle mBundle = null;
    URL mUrl = null;
    HttpURLConnection mHttpURLConnection = null;
    InputStream mInputStream = null;
    File mUserFolder = null,
            mThumbnailsFolder = null,
            mCoverImage = null;
    FileOutputStream mFileOutputStream = null;

    public ContentImage() {
        super("ContentImage");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("LMSAPP", "ContentImage onHandleIntent: START");
        // return if no intent gets passed to the service
        if (intent == null)
            return;

        mResultReceiver = intent.getParcelableExtra("result_receiver");
        mLink = intent.getStringExtra("link");
        mLoginID = intent.getStringExtra("loginID");
        mIndex = intent.getIntExtra("index", -1);
        mLastCourse = intent.getIntExtra("last_course", -1);

        try {
            // Parsed before any connection is made. An invalid json_object throws JSONException,
            // which only prints a stack trace.
            mJsonObject = new JSONObject(intent.getStringExtra("json_object"));
            try {
                mUrl = new URL(mLink);
                try {
                    mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                    mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    // Caches are off so the image is fetched from the server and not served from
                    // an earlier response.
                    mHttpURLConnection.setUseCaches(false);
                    mHttpURLConnection.setDefaultUseCaches(false);
                    mHttpURLConnection.setAllowUserInteraction(true);
                    mHttpURLConnection.setDoInput(true);
                    mHttpURLConnection.connect();
                    mInputStream = mHttpURLConnection.getInputStream();

                    // This is the same per-login directory where BackgroundService later looks for
                    // thumbnails to delete. If it or its thumbnails folder cannot be created, the
                    // method returns with no reply.
                    mUserFolder = getApplicationContext().getDir(mLoginID, MODE_PRIVATE);

                    if (!mUserFolder.exists())
                        if (!mUserFolder.mkdir())
                            return;

                    mThumbnailsFolder = new File(mUserFolder, "thumbnails");

                    if (!mThumbnailsFolder.isDirectory())
                        if (!mThumbnailsFolder.mkdir())
                            return;

                    // The file name comes from the JSON id, so a later download for the same id
                    // overwrites the earlier file through FileOutputStream.
                    mCoverImage = new File(mThumbnailsFolder
                            , String.valueOf(mJsonObject.getInt("id")) + ".png");

                    mFileOutputStream = new FileOutputStream(mCoverImage);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;

                    // read returns up to BUFFER_SIZE bytes, or -1 at the end of the stream, and
                    // only bytesRead bytes are written each pass. A 10,000-byte image may
                    // therefore arrive as 4096, 4096 and 1808.
                    while ((bytesRead = mInputStream.read(buffer)) != -1)
                        mFileOutputStream.write(buffer, 0, bytesRead);

                    Log.d(LMSAPP, "ContentImage : File read ");

                    mHttpURLConnection.disconnect();
                    mInputStream.close();
                    // The file is flushed and closed before the reply is sent, so it is complete
                    // on disk when the receiver learns of it.
                    mFileOutputStream.flush();
                    mFileOutputStream.close();

                    mBundle = new Bundle();
                    // response is explicitly null here; the receiver gets the image through the
                    // file, not through the bundle.
                    mBundle.putString("response", null);
                    mBundle.putInt("index", mIndex);
                    mBundle.putInt("last_course", mLastCourse);
                    mResultReceiver.send(CONTENT_IMAGE, mBundle);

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
        } catch (JSONException j) {
            j.printStackTrace();
        }
        Log.d("LMSAPP", "ContentImage onHandleIntent: END");
    }
}
