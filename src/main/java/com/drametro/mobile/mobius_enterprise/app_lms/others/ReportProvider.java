/*
 * Builds label, value and color entries for a course overview report. getCourseOverviewReport adds
 * together the course and paper counts for completed, incomplete and not-started items, all taken
 * from the LMP singleton. It emits one JSON object for each group whose total is above zero. The
 * constructor reads the user id from the "user" preferences and opens the database for reading.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportProvider {

    private static final String PREFERENCE = "user";
    private static final String COURSE_COMPLETED = "passed";
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Stays -1 when no id is stored in the user preferences.
     */
    private int mUserID = -1;

    public ReportProvider(Context context) {

        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mUserID = preference.getInt("id", -1);

        DatabaseManager databaseManager = new DatabaseManager(context);
        mSqLiteDatabase = databaseManager.getReadableDatabase();

    }

    public JSONArray getCourseOverviewReport() {
        JSONArray courseOverviewEntries = new JSONArray();

        int completed = 0, incomplete = 0, notStarted = 0;

        // Each group adds its course count and its paper count: 3 completed courses and 2
        // completed papers give a Completed value of 5.
        int completedCourseCount = LMP.getInstance().getCompletedCourseCount();
        int inCompleteCourseCount = LMP.getInstance().getInCompleteCourseCount();
        int notStartedCourseCount = LMP.getInstance().getNotStartedCourseCount();

        int completedPapersCount = LMP.getInstance().getCompletedPapersCount();
        int inCompletePapersCount = LMP.getInstance().getInCompletePapersCount();
        int notStartedPapersCount = LMP.getInstance().getNotStartedPapersCount();

        completed = completedCourseCount + completedPapersCount;
        incomplete = inCompleteCourseCount + inCompletePapersCount;
        notStarted = notStartedCourseCount + notStartedPapersCount;

        try {
            // Groups with a total of zero are left out, so the array holds zero to three entries,
            // in the order Completed, Incomplete, Not Started.
            if (completed > 0) {
                JSONObject completedEntryObject = new JSONObject();
                completedEntryObject.put("label", "Completed");
                completedEntryObject.put("value", completed);
                // Color.rgb returns a packed opaque color int, which is stored as a plain number
                // in the JSON.
                completedEntryObject.put("color", Color.rgb(3, 189, 9));
                courseOverviewEntries.put(completedEntryObject);
            }

            if (incomplete > 0) {
                JSONObject incompleteEntryObject = new JSONObject();
                incompleteEntryObject.put("label", "Incomplete");
                incompleteEntryObject.put("value", incomplete);
                incompleteEntryObject.put("color", Color.rgb(222, 6, 6));
                courseOverviewEntries.put(incompleteEntryObject);
            }
            if (notStarted > 0) {
                JSONObject notStartedEntryObject = new JSONObject();
                notStartedEntryObject.put("label", "Not Started");
                notStartedEntryObject.put("value", notStarted);
                notStartedEntryObject.put("color", Color.rgb(4, 18, 105));
                courseOverviewEntries.put(notStartedEntryObject);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        Log.d("getCourseOverviewReport", String.valueOf(courseOverviewEntries));
        return courseOverviewEntries;
    }

}
