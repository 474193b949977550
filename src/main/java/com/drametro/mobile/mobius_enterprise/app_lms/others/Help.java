/*
 * Counts and rates the standalone training objects (training_id -1) assigned to a user, grouped by
 * type. Type 1 progress comes from course_scorm_record and type 3 progress from user_paper_record.
 * setNewTrainingObjectCount counts the objects not yet attempted and stores that number in the
 * preference table under new_courses or new_papers; getNewCoursesCount reads the course value
 * back. Every query runs on the one writable database opened in the constructor.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Help {
    /**
     * Multiplier that turns a completed-to-total ratio into a whole percentage.
     */
    public static final int PERCENT = 100;
    private SQLiteDatabase mSqLiteDatabase;

    public Help(DatabaseManager databaseManager) {

        mSqLiteDatabase = databaseManager.getWritableDatabase();
    }

    public void setNewTrainingObjectCount(int userId, int type) {
        Cursor cursor;
        int count = 0;
        // Selects the user's assigned objects of the given type that belong to no training.
        String query = "SELECT tobj.id FROM training_object tobj" +
                " JOIN user_training_object uto ON" +
                " uto.training_object_id = tobj.id" +
                " WHERE tobj.training_id = -1" +
                " AND uto.user_id = " + userId + " AND tobj.type = " + type + ";";
        cursor = mSqLiteDatabase.rawQuery(query, null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // For types other than 1 and 3 this stays true, so every assigned object is
                // counted.
                boolean neverAttempted = true;

                if (type == 1) {
                    query = "SELECT id FROM course_scorm_record" +
                            " WHERE training_object_id = " + cursor.getInt(0) +
                            " AND user_id = " + userId + ";";
                    Cursor cursor1 = mSqLiteDatabase.rawQuery(query, null);
                    // A course counts as new when the user has no scorm record for it.
                    neverAttempted = cursor1.getCount() == 0;
                    cursor1.close();
                }

                if (type == 3) {
                    query = "SELECT start_time FROM user_paper_record" +
                            " WHERE training_object_id = " + cursor.getInt(0) +
                            " AND user_id = " + userId + ";";

                    Cursor cursor1 = mSqLiteDatabase.rawQuery(query, null);
                    // A paper with no record counts as never attempted.
                    if (cursor1.getCount() == 0) {
                        Log.d("LMSAPP", "No upr for this training object");
                    } else {
                        cursor1.moveToFirst();
                        // Only the first record is read. A start_time of 0 counts as never
                        // attempted, and any other value as started.
                        neverAttempted = cursor1.getInt(0) == 0;
                    }
                    cursor1.close();
                }

                if (neverAttempted) {
                    count++;
                }
                cursor.moveToNext();
            }
        }

        // Inserts the row if none exists and updates it otherwise. Types other than 1 and 3
        // compute a count but store nothing.
        if (type == 1) {
            cursor = mSqLiteDatabase.rawQuery("SELECT * FROM preference WHERE variable = 'new_courses';", null);
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("variable", "new_courses");
                contentValues.put("value", String.valueOf(count));
                // Stored in seconds since the epoch.
                contentValues.put("created", System.currentTimeMillis() / 1000L);

                mSqLiteDatabase.insert("preference", null, contentValues);
            } else {
                mSqLiteDatabase.execSQL("UPDATE preference SET value = " + String.valueOf(count)
                        + " WHERE variable = 'new_courses';");
            }
        }

        if (type == 3) {
            cursor = mSqLiteDatabase.rawQuery("SELECT * FROM preference WHERE variable = 'new_papers';", null);
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("variable", "new_papers");
                contentValues.put("value", String.valueOf(count));
                contentValues.put("created", System.currentTimeMillis() / 1000L);

                mSqLiteDatabase.insert("preference", null, contentValues);
            } else {
                mSqLiteDatabase.execSQL("UPDATE preference SET value = " + String.valueOf(count)
                        + " WHERE variable = 'new_papers';");
            }
        }

        cursor.close();
    }


    /**
     * Returns the stored value as text, or null when no new_courses row exists yet.
     */
    public String getNewCoursesCount() {
        String count = null;

        Cursor cursor = mSqLiteDatabase.rawQuery("SELECT value FROM preference WHERE variable = 'new_courses';", null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return count;
        }

        cursor.moveToFirst();

        count = cursor.getString(0);
        cursor.close();

        return count;
    }


    /**
     * Uses the same join and filters as the new-object query, and gives the denominator for the
     * completion percentages.
     */
    public int getTotalTrainingObjects(int userId, int type){
        int count;
        String query = "SELECT * FROM user_training_object uto" +
                " JOIN training_object tobj ON uto.training_object_id = tobj.id" +
                " WHERE tobj.training_id = -1 AND uto.user_id = " + userId +
                " AND tobj.type = " + type + ";";

        Cursor cursor = mSqLiteDatabase.rawQuery(query, null);

        count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Returns a percentage rounded down by integer division: 2 of 3 gives 2*100/3 = 66. Zero
     * assigned objects return 0, which avoids dividing by zero, and types other than 1 and 3 also
     * return 0.
     */
    public int getTotalPercentTrainingObjectsCompleted(int userId, int type) {
        int count, totalTrainingObjects;
        Cursor cursor;
        String query;

        totalTrainingObjects = 0;
        count = 0;
        if (type == 1) {
            totalTrainingObjects = getTotalTrainingObjects(userId, type);
            if (totalTrainingObjects == 0) {
                return 0;
            }

            // Counts the passed or completed records of the user for standalone objects, as in
            // the total.
            query = "SELECT csr.* FROM course_scorm_record csr" +
                    " JOIN training_object tobj ON csr.training_object_id = tobj.id" +
                    " WHERE tobj.training_id = -1" +
                    " AND csr.user_id = ? AND csr.status IN ('passed', 'completed');";

            // The user id is bound as a query argument rather than joined into the SQL text.
            cursor = mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(userId)});

            count = cursor.getCount();
            cursor.close();

            return (count * Help.PERCENT /totalTrainingObjects);
        }

        if (type == 3) {
            totalTrainingObjects = getTotalTrainingObjects(userId, type);
            if (totalTrainingObjects == 0) {
                return 0;
            }

            // A paper counts as done when it has a previous score other than N/A or has an end
            // time.
            query = "SELECT upr.* FROM user_paper_record upr" +
                    " JOIN training_object tobj ON upr.training_object_id = tobj.id" +
                    " WHERE tobj.training_id = -1" +
                    " AND upr.user_id = ? AND (upr.previous_score NOT IN ('N/A')" +
                    " OR upr.end_time IS NOT NULL);";

            cursor = mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(userId)});

            count = cursor.getCount();
            cursor.close();

            return (count * Help.PERCENT / totalTrainingObjects);
        }

        return 0;
    }
}
