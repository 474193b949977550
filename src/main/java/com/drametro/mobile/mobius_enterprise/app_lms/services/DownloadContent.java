/*
 * Downloads one course archive per intent as a foreground service, writes it encrypted to
 * app-private storage and then hands it to UnzipCourseService. onCreate loads the encryption key
 * and starts the foreground notification before any intent is handled. onHandleIntent then checks
 * the extras, marks the course's CourseDownloadStatus row as in progress, streams the HTTP body
 * through EncryptionUtils into <email folder>/<id>/<id>.zip while broadcasting progress, and
 * starts the unzip service. The connection, input stream, status rows and caller tag are held in
 * fields shared by the helpers, so GetInputStream must run before the read and close helpers.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class DownloadContent extends IntentService {

    /**
     * Connect timeout in milliseconds, so 60000 waits up to 60 s for the connection to open.
     */
    public static final int TIMEOUT = 60000;

    /**
     * One notification id serves startForeground, notify and the cancel in onDestroy, so the same
     * notification is replaced and removed rather than stacked.
     */
    private int NOTIFICATION = 1;

    private NotificationManager mManager;
    private String caller;
    private SharedPreferenceManager mSharedPreferenceManager;
    private long courseId;
    private Course course;
    private String prefName = "Course_" + String.valueOf(courseId);
    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;
    private String mSecurekey;
    /**
     * Status rows for the current course, filled in onHandleIntent; the flag helpers read and save
     * only the first row, so at least one row must exist before they run.
     */
    List<CourseDownloadStatus> records;

    public DownloadContent() {
        super("DownloadContent");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
        mSharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());

        mSharedPreferenceManager.setEncryptedPreferences(getApplicationContext(),mSharedPreferenceManager.getToken());
        // If reading the key fails, mSecurekey stays null and an error is broadcast with position
        // 0; caller is still null here because no intent has been handled yet.
        try {
            mSecurekey = mSharedPreferenceManager.getEncryptionString();
        } catch (Exception e) {
            e.printStackTrace();
            BroadcastError(e.getMessage(),0);
        }

        // Runs once per service instance, before any intent, so every download queued in this
        // instance runs under this notification.
        startForeground(NOTIFICATION,GetNotification());
    }

    //get the input stream of the internet resource (zip file)
    private void GetInputStream(String link) throws IOException {
        // Only the connection phase is bounded by TIMEOUT; getInputStream sends the request and
        // leaves the body stream in mInputStream for the read helpers.
        URL url = new URL(link);
        mHttpURLConnection = (HttpURLConnection) url.openConnection();
        mHttpURLConnection.setConnectTimeout(TIMEOUT);
        mHttpURLConnection.connect();
        mInputStream = mHttpURLConnection.getInputStream();
    }

    //close the opened http streams
    private void CloseHttpStreams() throws IOException {
        // Needs both fields set by GetInputStream; it is reached only after the output file has
        // been flushed and closed.
        mHttpURLConnection.disconnect();
        mInputStream.close();
    }

    /**
     * Marks the first row in records as 1 while the transfer runs and persists it.
     */
    private void setCourseDownloadFlags(long id){
        records.get(0).downloadStatus = 1;
        records.get(0).save();
    }
    /**
     * Sets the first row to 2 after a successful transfer and hand-off, or back to 0 on a failure,
     * then saves it.
     */
    private void unsetCourseDownloadFlags(long id, boolean flag){
        if(flag){
            Log.d("unsetCourseDownloadFlags","downloaded");
            records.get(0).downloadStatus = 2;
        }else{
            Log.d("unsetCourseDownloadFlags","not downloaded");
            records.get(0).downloadStatus = 0;
        }
        records.get(0).save();
    }

    /**
     * link, id, type and position are required and context is optional; a missing extra or no
     * logged-in email ends the intent silently without touching any status row.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String link = intent.getStringExtra("link");
        // The user's email names the private storage folder, so nothing can be saved without it.
        String email = getSharedPreferences("user",0).getString("loginID",null);

        if(email == null)
            return;
        // The id may arrive as a long or an int extra; getLongExtra returns the default -1 when
        // the extra was put as an int, so the int lookup is tried next, and -1 from both means no
        // id.
        long id = intent.getLongExtra("id",-1);
        if(id == -1){
            id = intent.getIntExtra("id",-1);

            if(id == -1)
                return;
        }
        Log.d("LMSAPP","id: "+id);

        int type = intent.getIntExtra("type",-1);

        if(type == -1)
            return;

        int position = intent.getIntExtra("position",-1);
        if(position == -1)
            return;
        // Echoed back in every progress and error broadcast so receivers can tell which screen
        // started the download.
        caller = intent.getStringExtra("context");
        if(null!=caller) Log.d("DownloadContent::caller",caller);
        courseId = id;
        course = Course.findById(Course.class,courseId);
        int is_dpl = intent.getIntExtra("public_digital_library_download_flag",-1);
        // Proceeds when the course exists locally or when the public digital library flag is
        // exactly 1; otherwise the intent is dropped.
        if(null!=course||is_dpl==1) {
            Log.d("DownloadContent:onHandleIntent", "downloading course..");
            try {
                records = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class,
                        "SELECT * FROM course_download_status WHERE course_id = ?",
                        String.valueOf(courseId));

                // First download of a course: a row is inserted with status 0 and both timestamps
                // in Unix seconds, then re-queried so records holds the saved row.
                if(records.size() == 0){
                    new CourseDownloadStatus(courseId,0,(System.currentTimeMillis()/1000),(System.currentTimeMillis()/1000)).save();
                    records = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class,
                            "SELECT * FROM course_download_status WHERE course_id = ?",
                            String.valueOf(courseId));
                }

                // Status 1 is written before the network is touched, and only the handlers below
                // change it again.
                setCourseDownloadFlags(courseId);

                Log.d("DownloadContent:",link);
                Log.d("DownloadContent:",String.valueOf(position));

                GetInputStream(link);
                // Opened after the HTTP stream, so a connection failure never reaches the existing
                // zip; a null result means a folder could not be created, which resets status to 0
                // and returns without an error broadcast.
                FileOutputStream fileOutput = getFileOutputStream(email, id, type);
                if (fileOutput == null) {
                    Log.d("FileOutput:", "null");
                    unsetCourseDownloadFlags(id,false);
                    return;
                }
                // Encryption and progress broadcasting both happen in this single pass over the
                // HTTP stream.
                ReadInputStreamAndSaveEncryptedFile(position, fileOutput);
                fileOutput.flush();
                fileOutput.close();
                // The file is flushed and closed before the unzip service is started, so the full
                // encrypted archive is on disk when it runs.
                CloseHttpStreams();
                Log.d("DownloadContent:", "closed http stream");
                UnzipCourse(email, id,type, position, caller);
                Log.d("DownloadContent:", "stopping service");
                // Status 2 is written once the unzip service has been started;
                // stopForeground(true) also removes the notification.
                unsetCourseDownloadFlags(id,true);
                stopForeground(true);
            } catch (ConnectException e) {
                e.printStackTrace();
                Log.d("DownloadContent:", "1");
                unsetCourseDownloadFlags(id,false);
                BroadcastError("java.net.ConnectException", position);
                 stopForeground(true);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.d("LMSAPP", "1 Exception: " + e);
                Log.d("DownloadContent:", "2");
                unsetCourseDownloadFlags(id,false);
                BroadcastError("java.net.SocketTimeoutException", position);
                stopForeground(true);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.d("LMSAPP", "2 Exception: " + e);
                Log.d("DownloadContent:", "3");
                unsetCourseDownloadFlags(id,false);
                BroadcastError("java.net.UnknownHostException", position);
                stopForeground(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("LMSAPP", "3 Exception: " + e);
                Log.d("DownloadContent:", "4");
                unsetCourseDownloadFlags(id,false);
                BroadcastError("FileNotFoundException", position);
                stopForeground(true);
            } catch (SocketException e){
                e.printStackTrace();
                Log.d("LMSAPP", "4 Exception: " + e);
                Log.d("DownloadContent:", "5");
                unsetCourseDownloadFlags(id,false);
                BroadcastError("java.net.SocketException", position);
                stopForeground(true);
            } catch (IOException e) {
                Log.d("LMSAPP", "5 Exception: " + e);
                Log.d("DownloadContent:", "6");
                unsetCourseDownloadFlags(id,false);
                e.printStackTrace();
                stopForeground(true);
            } catch (Exception e) {
                Log.d("LMSAPP", "6 Exception: " + e);
                Log.d("DownloadContent:", "7");
                unsetCourseDownloadFlags(id,false);
                e.printStackTrace();
                stopForeground(true);
            }
        }
    }

    //read from the http input stream and save it encrypted to the local file
    private void ReadInputStreamAndSaveEncryptedFile(final int position, FileOutputStream mFileOutputStream) throws Exception {
        Log.d("ReadInput:","in");
        // The listener turns each progress string from EncryptionUtils into a
        // "course_download_progress" broadcast tagged with this download's position.
        EncryptionUtils.encrypt(mSecurekey, mInputStream, mFileOutputStream, new EncryptionUtils.onDownloadProgressListner() {
            @Override
            public void sendProgress(String progress) {
                BroadcastProgress(progress, position);
            }
        });
    }

    //read from the http input stream and save it to the local file
    private void ReadInputStreamAndSaveFile(final int position, FileOutputStream mFileOutputStream) throws Exception {
        // Plain copy in 4096-byte chunks, reporting cumulative kilobytes by integer division:
        // three full reads of 12288 bytes give "12", and 1000 bytes give "0".
        byte buffer[] = new byte[4096];
        int length = 0;
        int totalBlocksize = 0;
        while ((length = mInputStream.read(buffer)) != -1) {
            mFileOutputStream.write(buffer,0,length);
            totalBlocksize += length;
            BroadcastProgress(String.valueOf((totalBlocksize / 1024)), position);
        }
    }

    /**
     * Builds <app folder for email>/<id>/<id>.zip, for example id 42 gives .../42/42.zip; returns
     * null if a folder cannot be created, and opening the stream replaces any earlier file at that
     * path.
     */
    @Nullable
    private FileOutputStream getFileOutputStream(String email, long id, int type) throws FileNotFoundException {
        //first create folder for the email user if not exists

        File userfolder = getApplicationContext().getDir(email, Context.MODE_PRIVATE);
        // getDir normally creates the folder itself, so this branch only matters if it is still
        // absent.
        if (!userfolder.exists()) {
            Log.d("DC:", "userfolder no");
            if (!userfolder.mkdir()) {
                Log.d("DC:", "mkdir no");
                return null;
            }
        }

        //create folder for this course (folder name is the course's id)
        File courseFile = new File(userfolder, String.valueOf(id));
        if (!courseFile.exists()) {
            Log.d("DC:", "coursef no");
            if (!courseFile.mkdir()) {
                Log.d("DC:", "course mkdir no");
                return null;
            }
        }

        //create a file zip.file
        File fullZipFile = new File(courseFile, courseFile.getName() + ".zip");
        String path = fullZipFile.getAbsolutePath();
        Log.d("DCpath:", path);

        //return outputstream for this zip file
        return new FileOutputStream(path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the download notification when the service is destroyed.
        mManager.cancel(NOTIFICATION);
    }


    private Notification GetNotification(){
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.download)
                .setTicker("Downloading course...")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.app_name))
                .setContentText("Downloading course...")
                .setContentIntent(pendingIntent).build();
        // Posted here and also returned so startForeground shows it under the same id.
        mManager.notify(NOTIFICATION,notification);
        return notification;
    }

    private void BroadcastProgress(String progress, int position){
        Intent i = new Intent();
        i.setAction("course_download_progress");
        i.putExtra("progress",progress);
        i.putExtra("position",position);
        i.putExtra("context",caller);
        sendBroadcast(i);
    }

    /**
     * Same shape as the progress broadcast, but with action "network_error" and the error text
     * under "error_code".
     */
    private void BroadcastError(String error, int position){
        Intent i = new Intent();
        i.setAction("network_error");
        i.putExtra("error_code",error);
        i.putExtra("position",position);
        i.putExtra("context",caller);
        sendBroadcast(i);
    }

    /**
     * Passes on the email, id, type and position so UnzipCourseService can find the zip written by
     * getFileOutputStream; context is added only when present.
     */
    private void UnzipCourse(String email, long id, int type,int position,String context){
        Intent unzip = new Intent(getApplicationContext(),UnzipCourseService.class);
        unzip.putExtra("email",email);
        unzip.putExtra("id",id);
        unzip.putExtra("type",type);
        unzip.putExtra("position",position);
        if(null!=context) unzip.putExtra("context",context);
        startService(unzip);
    }
}
