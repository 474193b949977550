/*
 * Deletes expired training content each time the service is started. It opens the app database for
 * writing, then removes courses and after them assessment papers whose end_time is before the
 * current time in seconds. For an expired course the training-object rows go first, then its
 * content folder and thumbnail for each active user who has a folder for it. For an expired paper,
 * the user paper records and training-object rows are removed. Both passes use the handle in
 * mSqLiteDatabase, so they can run only after onHandleIntent has opened it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import java.io.File;

public class BackgroundService extends IntentService {
    public static final String LMSAPP = "LMSAPP";
    /**
     * Dividing currentTimeMillis by this gives whole seconds for comparison with end_time: 5,999
     * ms becomes 5, because long division drops the remainder.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    DatabaseManager mDatabaseManager = null;
    SQLiteDatabase mSqLiteDatabase = null;
    String mLine = null;

    public BackgroundService() {
        super("BackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LMSAPP, "background service called");
        mDatabaseManager = new DatabaseManager(getApplicationContext());
        mSqLiteDatabase = mDatabaseManager.getWritableDatabase();
        CleanCourses();
        CleanPapers();
    }

    private void CleanCourses() {
        long millisToTime = System.currentTimeMillis() / MILLIS_PER_SECOND;

        // Returns one row per expired training-object course: column 0 is the course id, 1 its
        // type, 2 the training object id and 3 the training_object_course id. The cutoff is
        // written into the SQL as a plain number.
        Cursor mCursorCoursesFinished
                = mSqLiteDatabase.rawQuery("SELECT " +
                "c.id, " +
                "c.type, " +
                "toc.training_object_id, " +
                "toc.id FROM " +
                "course c " +
                "JOIN training_object_course toc ON toc.course_id = c.id " +
                "WHERE toc.end_time < " + millisToTime + ";", null);

        if (mCursorCoursesFinished.getCount() == 0) {
            Log.d(LMSAPP, "no course has expired");
            mCursorCoursesFinished.close();
            return;
        }

        // Folder names come from each active user's login_id. The same user cursor is walked once
        // for each expired course and rewound afterwards.
        Cursor mCursorUser
                = mSqLiteDatabase.rawQuery("SELECT login_id FROM user WHERE active = 1;", null);

        // With no active user, expired courses are not removed.
        if (mCursorUser.getCount() == 0) {
            Log.d(LMSAPP, "no active users found");
            mCursorUser.close();
            return;
        } else {
            mCursorUser.moveToFirst();
            mCursorCoursesFinished.moveToFirst();
            while (!mCursorCoursesFinished.isAfterLast()) {
                // loginID holds column 0, c.id. It names both the course folder and the thumbnail
                // file, matching the <id>.png name that ContentImage writes.
                String loginID = mCursorCoursesFinished.getString(0);
                int type = mCursorCoursesFinished.getInt(1);
                int trainingObjectID = mCursorCoursesFinished.getInt(2);
                int trainingObjectCourseID = mCursorCoursesFinished.getInt(3);

                // Rows are removed for every expired course before any files, even when the file
                // loop below finds no folder or stops on an unknown type.
                mSqLiteDatabase.execSQL("DELETE FROM user_training_object WHERE training_object_id = "
                        + trainingObjectID);
                mSqLiteDatabase.execSQL("DELETE FROM training_object_course WHERE id = "
                        + trainingObjectCourseID);
                mSqLiteDatabase.execSQL("DELETE FROM training_object WHERE id = "
                        + trainingObjectID);

                while (!mCursorUser.isAfterLast()) {
                    // getDir resolves the app-private directory named after the user's login. A
                    // user without that directory, or without this course's folder inside it, is
                    // skipped.
                    File userFolder = getDir(mCursorUser.getString(0), MODE_PRIVATE);
                    if (!userFolder.exists()) {
                        mCursorUser.moveToNext();
                        continue;
                    }

                    File courseFolder = new File(userFolder, loginID);

                    if (!courseFolder.exists()) {
                        mCursorUser.moveToNext();
                        continue;
                    }

                    String pathCourse = "";
                    // Type 1 content sits in the user's course folder and type 2 in Download/<id>
                    // on external storage. Any other type ends the user loop for this course, so
                    // none of its files or thumbnails are deleted.
                    if (type == 1)
                        pathCourse = courseFolder.getAbsolutePath();
                    else if (type == 2)
                        pathCourse = Environment.getExternalStorageDirectory().getPath()
                                + "/Download" + "/" + loginID;
                    else
                        break;

                    File thumbnail = new File(userFolder, "thumbnails");
                    String pathThumbnail = new File(thumbnail, loginID + ".png").getAbsolutePath();

                    DeleteFolder(pathCourse);
                    DeleteFolder(pathThumbnail);
                    mCursorUser.moveToNext();
                    Log.d(LMSAPP, "deleted the following course data");
                    Log.d(LMSAPP, "training object id = " + String.valueOf(trainingObjectID));
                    Log.d(LMSAPP, "training object course id = " + String.valueOf(trainingObjectCourseID));
                    Log.d(LMSAPP, "\n\n");
                }
                // Rewinds the user cursor so the next expired course is checked against every
                // active user again.
                mCursorUser.moveToFirst();
                mCursorCoursesFinished.moveToNext();
            }

            mCursorCoursesFinished.close();
            mCursorUser.close();
        }
    }

    /**
     * Deletes depth first, removing each child before its directory, because a non-empty directory
     * cannot be deleted. A missing path counts as success. The first failed child stops the walk
     * and returns false, leaving the rest in place. For a/b.txt it deletes b.txt, then a.
     */
    private boolean DeleteFolder(String path) {
        File file = new File(path);
        boolean result;

        if (!file.exists())
            return true;

        if (!file.isDirectory())
            return file.delete();

        for (File mFile : file.listFiles()) {
            result = DeleteFolder(path + "/" + mFile.getName());
            if (!result)
                return false;
        }
        return file.delete();
    }

    private void CleanPapers() {
        long millisToTime = System.currentTimeMillis() / MILLIS_PER_SECOND;

        // Returns one row per expired paper: column 0 is the training object id, 1 the
        // training_object_paper id and 2 the regular paper id.
        Cursor mCursorPaperFinished = mSqLiteDatabase.rawQuery("SELECT " +
                "top.training_object_id, " +
                "top.id, " +
                "top.regular_paper_id FROM " +
                "training_object_paper top " +
                "WHERE top.end_time < " + millisToTime + ";", null);

        if (mCursorPaperFinished.getCount() == 0) {
            Log.d(LMSAPP, "no assessment has expired");
            mCursorPaperFinished.close();
            return;
        }

        mCursorPaperFinished.moveToFirst();
        while (!mCursorPaperFinished.isAfterLast()) {
            int trainingObjectID = mCursorPaperFinished.getInt(0);
            int trainingObjectPaperID = mCursorPaperFinished.getInt(1);
            int paperID = mCursorPaperFinished.getInt(2);
            mSqLiteDatabase.execSQL("DELETE FROM user_training_object WHERE training_object_id = "
                    + trainingObjectID);

            // User paper records are looked up by id through UserPaperRecord and deleted one at a
            // time through that model; an id with no matching record is skipped.
            Cursor userPaperRecord = mSqLiteDatabase.rawQuery("SELECT upr.id FROM user_paper_record upr " +
                    "WHERE upr.training_object_id = " + trainingObjectID + ";", null);

            if (userPaperRecord.getCount() > 0) {
                userPaperRecord.moveToFirst();
                while (!userPaperRecord.isAfterLast()) {
                    UserPaperRecord user_paper_record
                            = UserPaperRecord.findById(UserPaperRecord.class, userPaperRecord.getInt(0));

                    if (user_paper_record != null)
                        user_paper_record.delete();

                    userPaperRecord.moveToNext();
                }
            }
            userPaperRecord.close();
            // The paper row and then its training object go last, after every user record pointing
            // at that training object has been removed.
            mSqLiteDatabase.execSQL("DELETE FROM training_object_paper WHERE id = "
                    + trainingObjectPaperID);
            mSqLiteDatabase.execSQL("DELETE FROM training_object WHERE id = "
                    + trainingObjectID);
            mCursorPaperFinished.moveToNext();
            Log.d(LMSAPP, "deleted the following assessment data");
            Log.d(LMSAPP, "training object id = " + String.valueOf(trainingObjectID));
            Log.d(LMSAPP, "training object paper id = " + String.valueOf(trainingObjectPaperID));
            Log.d(LMSAPP, "\n\n");
        }
        mCursorPaperFinished.close();
    }
}
