/*
 * Foreground IntentService that decrypts and unpacks a downloaded course archive into app storage.
 * onCreate posts an ongoing "Saving course..." notification and loads the decryption key from
 * encrypted preferences. Each intent then checks its extras, makes the target directory, unpacks,
 * deletes the zip and broadcasts "course_download_completed" with the caller's position and
 * context. The key and the notification manager are fields set once in onCreate and reused for
 * every intent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Decompress;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import java.io.File;

public class UnzipCourseService extends IntentService {


    public static final String SAVING_COURSE = "Saving course...";
    public static final String UNZIP_COURSE_SERVICE = "UnzipCourseService";
    public static final String LMSAPP = "LMSAPP";
    private String caller = null;

    private SharedPreferenceManager mSharedPreferenceManager = null;

    private String mSecurekey = null;

    private NotificationManager mManager = null;

    /**
     * One notification id shared by startForeground, notify and cancel, so they all act on the
     * same notification.
     */
    private int NOTIFICATION = 1;

    public UnzipCourseService() {

        super("UnzipCourseService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager must be set before GetNotification runs, since that method posts through it.
        mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);


        // The service goes to the foreground before any intent is handled, so the long unzip runs
        // under a visible notification.
        startForeground(NOTIFICATION, GetNotification());

        mSharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());

        // The encrypted preferences are set up with the stored token before the key is read;
        // getEncryptionString depends on that setup.
        mSharedPreferenceManager.setEncryptedPreferences(
                getApplicationContext(),
                mSharedPreferenceManager.getToken());

        try {
            // If reading the key throws, the exception is only printed, and mSecurekey stays null.
            mSecurekey = mSharedPreferenceManager.getEncryptionString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String email = intent.getStringExtra("email");

        if (email == null) {
            return;
        }

        long id = intent.getLongExtra("id", -1);

        // -1 marks a missing extra for id, type and position. Any of them missing ends the intent
        // with no broadcast. Position 0 is valid.
        if (id == -1) {
            return;
        }


        int type = intent.getIntExtra("type", -1);

        if (type == -1) {
            return;
        }

        // The position is not used for the paths; it is only returned in the completion broadcast.
        int position = intent.getIntExtra("position", -1);


        if (position == -1) {
            return;
        }

        // Optional; it is passed back unchanged in the broadcast, even when null.
        String context = intent.getStringExtra("context");

        // the course is saved in internal memory
        Log.d(LMSAPP, "course will be saved in internal memory");

        String zipLocation = FileUtils.getZipLocation(true, getApplicationContext(), email, id);

        String unzipLocation = FileUtils.getUnzipLocation(true, getApplicationContext(), email, id);

        Log.d("LMS/APP : Saved path", String.valueOf(unzipLocation));

        File unzipFileLocation = new File(unzipLocation);


        if (!unzipFileLocation.isDirectory()) {
            // create a new dir for the unzipped files
            if (!unzipFileLocation.mkdir()) {
                Log.d("LMSAPP_courses",
                        getString(R.string.error_unzip));
                return;
            }
        }

        // unzip and decrypt the file
        new Decompress(zipLocation,
                unzipLocation).decryptandunzip(true, mSecurekey);
        // delete the zip
        if (!FileUtils.deleteFile(zipLocation)) {
            Log.d("LMSAPP_courses",
                    "failed to delete zip");
        }

        // The broadcast is sent before the foreground state is dropped. The early returns above
        // skip both, leaving onDestroy to cancel the notification.
        UnzippingCompleted(position, context);

        stopForeground(true);
    }


    @Override
    public void onDestroy() {
    // cancel the notification
        super.onDestroy();
        // Removes the notification by its shared id, covering intents that returned early without
        // calling stopForeground.
        mManager.cancel(NOTIFICATION);
    }

    private Notification GetNotification() {

        // Tapping the notification opens MainActivity. Request code 0 and flags 0 are used.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        Notification mNotification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.save)
                .setTicker(SAVING_COURSE)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.app_name))
                .setContentText(SAVING_COURSE)
                .setContentIntent(mPendingIntent)
                .build();


        // Posts the notification itself as well as returning it for startForeground; both use the
        // same id, so only one appears.
        mManager.notify(NOTIFICATION, mNotification);

        return mNotification;
    }

    private void UnzippingCompleted(int position, String context) {

        // A system-wide broadcast with the action "course_download_completed". Receivers read
        // "position" and "context" to find which course finished.
        Intent onCompleteIntent = new Intent();
        onCompleteIntent.setAction("course_download_completed");
        onCompleteIntent.putExtra("position", position);
        onCompleteIntent.putExtra("context", context);
        sendBroadcast(onCompleteIntent);

    }
}
