/*
 * Application-wide hub for a learning app: it keeps a process singleton and one Volley request
 * queue, builds versioned server routes, answers progress counts by querying Sugar ORM tables, and
 * runs the sync that pulls server manifests into those tables. A sync starts at
 * downloadCourseManifest, which stores the token, user id, domain and result receiver in fields;
 * each later step reads those fields, then hands control to the next request in the order courses,
 * papers, calendar, ask-expert, announcements, training manifest. A step skips its request when
 * its feature preference is not enabled, moves on after a network error, and the chain stops after
 * courses when only courses were asked for. Parsed JSON is written with server ids as primary
 * keys, mostly as insert-if-missing or update-in-place, while the reset methods clear tables and
 * per-user folders and the two sync-error handlers push pending local data to the server before
 * wiping the database and reopening setup.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.orm.SugarContext;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperState;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.InputStreamRequest;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncDataReceiver;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MultiDexApplication so the app can use more methods than a single dex file allows;
 * because the framework creates one application object per process, onCreate stores it in the
 * static field that every other helper reaches through getInstance.
 */
public class LMP extends MultiDexApplication {

    /**
     * Log tag shared by most messages of this class, so filtering logcat on it shows the sync flow
     * from start to finish.
     */
    public static final String LMSAPP = "LMSAPP";

    /**
     * Null until onCreate runs; any call to getInstance before the application object is created
     * returns null.
     */
    private static LMP mInstance;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * One queue for the whole process; every request helper below adds to it, so requests share
     * Volley's worker threads, and their callbacks are delivered on the main thread.
     */
    private RequestQueue mRequestQueue;
    /**
     * Hold the data arrays of the last paper and course manifests; each successful download
     * replaces them before they are parsed.
     */
    private JSONArray mPaperArray, mcourseArray;

    /**
     * Set by downloadCourseManifest and read by the step that ends the sync; a second sync started
     * before the first finishes replaces it, so only the newest receiver hears the result.
     */
    ResultReceiver mResultReceiver = null;
    /**
     * Session values copied from the "user" preferences at the start of each sync;
     * downloadPaperManifest and the later steps depend on them, so those steps only have a token
     * and domain after downloadCourseManifest has run. mUserID is -1 when no id is stored.
     */
    SharedPreferences mSharedPreferences;
    long mUserID;
    String mToken, mDomainName;
    /**
     * One Bundle reused for every send to the result receiver; downloadTrainingManifest puts
     * status "success" into it, and since this class never removes the key, later sends in the
     * same process carry it too.
     */
    Bundle bundle = new Bundle();

    public Intent downloadServiceIntent = null;
    public boolean stopDownloading = false;

    /**
     * Returns the object stored by onCreate; the debug log fires on every call, including the many
     * internal ones made by the sync steps.
     */
    public static LMP getInstance() {
        Log.d("volley_logs", "trying to get LMP instance");
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("volley_logs", "initializing LMP instance");
        mInstance = this;
        // SugarContext must be initialised before any Sugar model below reads or writes the
        // database, so it runs right after the instance is stored and before anything else can use
        // it.
        SugarContext.init(this);

        // Volley.newRequestQueue builds and starts the queue at once, so requests can be added as
        // soon as onCreate returns.
        mRequestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Records the current time in whole seconds (milliseconds divided by 1000, truncated) under
     * lastLoginTimestamp in the default preferences; commit writes synchronously, so the read-back
     * log that follows already sees the new value.
     */
    public void updateActiveTimestamp(Context context) {
        SharedPreferences SharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastLoginTime = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = SharedPrefs.edit();
        editor.putLong("lastLoginTimestamp", lastLoginTime);
        editor.commit();
        Log.d("LoginTimeSaved", String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("lastLoginTimestamp", -1)));
    }

    /**
     * Queues a request built elsewhere as it is; no version field or headers are added, unlike the
     * JSON helpers.
     */
    public void addToRequestQueue(InputStreamRequest req) {
        mRequestQueue.add(req);
    }

    /**
     * Adds the "version" field to the caller's own JSON object before posting, so the object is
     * changed in place; if getCurrentVersion yields null, org.json's put with a null value removes
     * the key instead of storing it.
     */
    public void postJSONObject(String url, @NonNull JSONObject jsonRequest, @NonNull Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String currentVersion = getInstance().getCurrentVersion();
        try {
            jsonRequest.put("version", currentVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, listener, errorListener);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Same version stamping, then sets Content-Length in the caller's header map to the byte
     * length of the final body, replacing any length the caller measured before the version was
     * added; callers measure {"token":...} alone, but the body sent also holds the version. The
     * map is then copied, so later changes by the caller do not reach the request.
     */
    public void getJSONObject(int method, String url, @NonNull JSONObject jsonRequest, final Map<String, String> headers, @NonNull Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String currentVersion = getInstance().getCurrentVersion();
        try {
            jsonRequest.put("version", currentVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which on Android is UTF-8, so the count
        // matches the encoded body even for non-ASCII values.
        headers.put("Content-Length", Integer.toString(jsonRequest.toString().getBytes().length));
        final Map<String, String> finalHeaders = new HashMap<>(headers);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return finalHeaders;
            }
        };
        Log.d("Request", "Request : " + jsonObjectRequest);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Because the body is null, Volley's JsonObjectRequest picks GET for this constructor; no
     * version field or headers are attached.
     */
    public void getJSONObject(String url, @NonNull Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, listener, errorListener);

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * GET for an array response; failures are only logged, so on error the listener is not called
     * and the caller gets no signal.
     */
    public void getJSONArray(String url, @NonNull Response.Listener<JSONArray> listener) {

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(LMSAPP, "ErrorResponse: " + error);
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Share of assigned courses that have at least one SCORM record with status completed or
     * passed, in whole percent; the empty check avoids dividing by zero. Course type is not
     * consulted, so a non-SCORM course counts only if it has such a SCORM record. Example: 2 of 3
     * courses gives 66.67, cast to 66.
     */
    public int getCourseCompletionPercentage() {
        List<TrainingObjectCourse> courseList = TrainingObjectCourse.listAll(TrainingObjectCourse.class);

        if (courseList.isEmpty()) {
            return 0;
        }

        int completedCourseCount = 0;
        int allCourseCount = courseList.size();

        for (int i = 0; i < allCourseCount; i++) {

            if (CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE training_object_id = ? AND status IN ('completed', 'passed')", String.valueOf(courseList.get(i).trainingObjectId)).size() > 0) {
                completedCourseCount++;
            }
        }
        // Float division followed by an int cast truncates toward zero, so 99.9 becomes 99 and the
        // result reaches 100 only when every course qualifies.
        float percent = ((float) completedCourseCount / (float) allCourseCount) * 100;
        return (int) percent;
    }

    /**
     * Number of TrainingObjectCourse rows; the empty branch returns the same 0 that size() would.
     */
    public int getAssignedCoursesTotal() {

        List<TrainingObjectCourse> courseList = TrainingObjectCourse.listAll(TrainingObjectCourse.class);

        if (courseList.isEmpty()) {
            return 0;
        }

        int allCourseCount = courseList.size();

        return (int) allCourseCount;
    }

    /**
     * Number of TrainingObjectPaper rows, counted the same way as courses.
     */
    public int getAssignedPapersTotal() {

        List<TrainingObjectPaper> papersList = TrainingObjectPaper.listAll(TrainingObjectPaper.class);

        if (papersList.isEmpty()) {
            return 0;
        }

        int allPaperCount = papersList.size();
        return (int) allPaperCount;
    }


    /**
     * Counts a course as completed when its Course row has type 1 and a SCORM record for its
     * training object is completed or passed, or, for any other type, when at least one
     * CourseOtherRecord exists whatever its status. Every TrainingObjectCourse must point at an
     * existing Course row: get(0) throws IndexOutOfBoundsException otherwise.
     */
    public int getCompletedCourseCount() {
        int completedCourseCount = 0;
        List<TrainingObjectCourse> courseList = TrainingObjectCourse.listAll(TrainingObjectCourse.class);

        if (courseList.isEmpty()) {
            return completedCourseCount;
        }
        int allCourseCount = courseList.size();
        for (int i = 0; i < allCourseCount; i++) {
            int courseType = Course.findWithQuery(Course.class, "SELECT * FROM course WHERE id = ?", String.valueOf(courseList.get(i).courseId)).get(0).type;
            if (courseType == 1) {
                //Scorm
                List<CourseScormRecord> scormRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE training_object_id = ? AND status IN ('completed', 'passed')", String.valueOf(courseList.get(i).trainingObjectId));
                if (scormRecords.size() > 0) {
                    completedCourseCount += 1;
                }
            } else {
                //Other
                List<CourseOtherRecord> otherRecords = CourseOtherRecord.findWithQuery(CourseOtherRecord.class, "SELECT * FROM course_other_record WHERE training_object_id = ?", String.valueOf(courseList.get(i).trainingObjectId));
                if (!otherRecords.isEmpty()) {
                    completedCourseCount += 1;
                }
            }
        }
        Log.d("getCompletedCourseCount", String.valueOf(completedCourseCount));
        return completedCourseCount;
    }

    /**
     * Counts courses that have SCORM records but none completed or passed; type 2 is skipped and
     * courses without records are left to getNotStartedCourseCount. Example: attempts incomplete
     * and failed are counted; incomplete then passed is not. The loop scans every record, so the
     * ORDER BY does not change the result.
     */
    public int getInCompleteCourseCount() {

        int inCompleteCourseCount = 0;
        List<TrainingObjectCourse> courseList = TrainingObjectCourse.listAll(TrainingObjectCourse.class);

        if (courseList.isEmpty()) {
            return inCompleteCourseCount;
        }

        boolean isCompleted;
        int allCourseCount = courseList.size();

        for (int i = 0; i < allCourseCount; i++) {
            //Scorm
            int courseType = Course.findWithQuery(Course.class, "SELECT * FROM course WHERE id = ?", String.valueOf(courseList.get(i).courseId)).get(0).type;

            if (courseType == 2) {
                continue;
            }

            isCompleted = false;

            List<CourseScormRecord> scormRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE training_object_id = ? ORDER BY attempt DESC", String.valueOf(courseList.get(i).trainingObjectId));

            if (!scormRecords.isEmpty()) {
                int recordCount = scormRecords.size();
                for (int j = 0; j < recordCount; j++) {
                    // equalsIgnoreCase also accepts "Completed" or "PASSED", unlike the SQL IN
                    // filter of the other counters, which compares exactly; a null status throws
                    // NullPointerException here.
                    if (scormRecords.get(j).status.equalsIgnoreCase("completed") || scormRecords.get(j).status.equalsIgnoreCase("passed")) {
                        isCompleted = true;
                        break;
                    }
                }
                if (!isCompleted) {
                    inCompleteCourseCount += 1;
                }
            }
        }
        Log.d("getInCompleteCourseCount", String.valueOf(inCompleteCourseCount));
        return inCompleteCourseCount;
    }

    /**
     * Type 1 courses count as not started when they have no SCORM record, or when the newest
     * attempt, first under ORDER BY attempt DESC, has a null or "Not Started" status; any other
     * type counts when it has no CourseOtherRecord. Example: attempt 1 incomplete and attempt 2
     * not started is counted, because only attempt 2 is examined. The null test comes first so
     * equalsIgnoreCase is never called on null.
     */
    public int getNotStartedCourseCount() {

        int notStartedCourseCount = 0;
        List<TrainingObjectCourse> courseList = TrainingObjectCourse.listAll(TrainingObjectCourse.class);

        if (courseList.isEmpty()) {
            return notStartedCourseCount;
        }

        int allCourseCount = courseList.size();
        for (int i = 0; i < allCourseCount; i++) {
            int courseType = Course.findWithQuery(Course.class, "SELECT * FROM course WHERE id = ?", String.valueOf(courseList.get(i).courseId)).get(0).type;
            if (courseType == 1) {
                //Scorm
                List<CourseScormRecord> scormRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE training_object_id = ? ORDER BY attempt DESC", String.valueOf(courseList.get(i).trainingObjectId));

                if (scormRecords.isEmpty()) {
                    notStartedCourseCount += 1;
                } else if (scormRecords.get(0).status == null || scormRecords.get(0).status.equalsIgnoreCase("Not Started")) {
                    notStartedCourseCount += 1;
                }
            } else {
                //Other
                List<CourseOtherRecord> otherRecords = CourseOtherRecord.findWithQuery(CourseOtherRecord.class, "SELECT * FROM course_other_record WHERE training_object_id = ?", String.valueOf(courseList.get(i).trainingObjectId));
                if (otherRecords.isEmpty()) {
                    notStartedCourseCount += 1;
                }
            }
        }
        Log.d("getNotStartedCourseCount", String.valueOf(notStartedCourseCount));
        return notStartedCourseCount;
    }


    /**
     * Papers with at least one record whose result is exactly 'Passed'; SQLite's default
     * comparison is case-sensitive, so 'passed' would not match.
     */
    public int getCompletedPapersCount() {

        int papersCompletedCount = 0;
        List<TrainingObjectPaper> papersList = TrainingObjectPaper.listAll(TrainingObjectPaper.class);

        if (papersList.isEmpty()) {
            return papersCompletedCount;
        }

        int allPaperCount = papersList.size();

        for (int i = 0; i < allPaperCount; i++) {

            //Paper
            List<UserPaperRecord> paperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE training_object_id = ? AND result = 'Passed'", String.valueOf(papersList.get(i).trainingObjectId));

            if (paperRecords.size() > 0) {
                papersCompletedCount += 1;
            }
        }
        Log.d("getCompletedPapersCount", String.valueOf(papersCompletedCount));
        return papersCompletedCount;
    }

    /**
     * Papers with records but none passed: the first query drops passed papers, the second checks
     * that any attempt exists at all.
     */
    public int getInCompletePapersCount() {

        int inCompletePapersCount = 0;
        List<TrainingObjectPaper> papersList = TrainingObjectPaper.listAll(TrainingObjectPaper.class);

        if (papersList.isEmpty()) {
            return inCompletePapersCount;
        }

        int allPaperCount = papersList.size();

        for (int i = 0; i < allPaperCount; i++) {

            //Paper
            List<UserPaperRecord> paperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE training_object_id = ? AND result = 'Passed'", String.valueOf(papersList.get(i).trainingObjectId));

            if (paperRecords.size() > 0) {
                continue;
            }

            paperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE training_object_id = ?", String.valueOf(papersList.get(i).trainingObjectId));
            if (paperRecords.size() > 0) {
                inCompletePapersCount += 1;
            }
        }
        Log.d("getInCompletePapersCount", String.valueOf(inCompletePapersCount));
        return inCompletePapersCount;
    }

    /**
     * Papers with no record at all. Together with the completed and incomplete counts this places
     * each assigned paper in exactly one of three groups, so on the same data the three counts add
     * up to getAssignedPapersTotal.
     */
    public int getNotStartedPapersCount() {

        int notStartedPapersCount = 0;
        List<TrainingObjectPaper> papersList = TrainingObjectPaper.listAll(TrainingObjectPaper.class);

        if (papersList.isEmpty()) {
            return notStartedPapersCount;
        }

        int allPaperCount = papersList.size();

        for (int i = 0; i < allPaperCount; i++) {
            //Paper

            List<UserPaperRecord> paperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE training_object_id = ?", String.valueOf(papersList.get(i).trainingObjectId));
            if (paperRecords.isEmpty()) {
                notStartedPapersCount += 1;
            }
        }
        Log.d("getNotStartedPapersCount", String.valueOf(notStartedPapersCount));
        return notStartedPapersCount;
    }


    /**
     * Completed-paper count as a truncated percentage; for example 1 passed out of 3 gives 33.33,
     * returned as 33, and an empty list returns 0 instead of dividing by zero.
     */
    public int getPaperCompletionPercentage() {
        List<TrainingObjectPaper> papersList = TrainingObjectPaper.listAll(TrainingObjectPaper.class);

        if (papersList.isEmpty()) {
            return 0;
        }

        int papersCompletedCount = 0;
        int allPaperCount = papersList.size();

        for (int i = 0; i < allPaperCount; i++) {

            //Paper
            List<UserPaperRecord> paperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE training_object_id = ? AND result = 'Passed'", String.valueOf(papersList.get(i).trainingObjectId));

            if (paperRecords.size() > 0) {
                papersCompletedCount += 1;
            }
        }
        float percent = ((float) papersCompletedCount / (float) allPaperCount) * 100;
        return (int) percent;
    }


    /**
     * Variant of getJSONArray that hands failures to the caller's error listener instead of only
     * logging them.
     */
    public void getJSONArray(String url, @NonNull Response.Listener<JSONArray> listener, @NonNull Response.ErrorListener errorListener) {

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequestQueue.add(jsonObjectRequest);

    }


    /**
     * Context.getDir prefixes the name with "app_", creates the directory when it does not exist,
     * and keeps it private to the app.
     */
    public File getDir(String name) {
        return getApplicationContext().getDir(name, Context.MODE_PRIVATE);
    }

    /**
     * Server base URL stored as the instance_url preference, or null when none is saved. Callers
     * append getApiURL paths directly, so the stored value must end with the path separator.
     */
    public String getDomainName() {
        String vars[] = new String[1];
        vars[0] = "instance_url";
        List<Preference> preferenceArrayList = Preference.find(Preference.class, "variable=?", vars);

        if (preferenceArrayList.isEmpty()) {
            return null;
        } else {
            return preferenceArrayList.get(0).value;
        }
    }

    /**
     * SCORM download stays allowed unless the DOWNLOAD_SCORM_DISABLED preference exists with value
     * "1" in any letter case; a missing row means allowed.
     */
    public boolean isScormDownloadable() {
        String vars[] = new String[1];
        vars[0] = "DOWNLOAD_SCORM_DISABLED";
        List<Preference> preferenceArrayList = Preference.find(Preference.class, "variable=?", vars);

        if (preferenceArrayList.isEmpty()) {
            return true;
        }
        Preference preference = preferenceArrayList.get(0);
        return !preference.value.equalsIgnoreCase("1");
    }

    /**
     * Raw value of the first preference row with this variable name, or null when none exists.
     */
    public String getPreference(@NonNull String preferenceName) {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", preferenceName);
        if (preferenceList.isEmpty()) {
            return null;
        }
        return preferenceList.get(0).value;
    }

    /**
     * The preference value must be a JSON object with a label string; malformed JSON or a missing
     * label throws JSONException to the caller, while a missing row gives null.
     */
    public String getPreferenceLabel(@NonNull String preferenceName) throws JSONException {
        List<Preference> preferenceArrayList = Preference.find(Preference.class, "variable=?", preferenceName);
        if (preferenceArrayList.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject(preferenceArrayList.get(0).value);
        return json.getString("label");
    }

    /**
     * Feature switch: false when the row is absent, otherwise the enabled field of the JSON value;
     * org.json also accepts the strings "true" and "false" there, and any other value throws
     * JSONException.
     */
    public boolean isPreferenceEnabled(@NonNull String preferenceLabel) throws JSONException {
        List<Preference> preferenceArrayList = Preference.find(Preference.class, "variable=?", preferenceLabel);
        if (preferenceArrayList.isEmpty())
            return false;
        else {
            JSONObject object = new JSONObject(preferenceArrayList.get(0).value);
            return object.getBoolean("enabled");
        }
    }

    /**
     * Version string from the application's manifest meta-data. When the app has no meta-data,
     * metaData is null and the NullPointerException is caught, leaving ""; a missing key makes
     * getString return null, so callers see either "" or null on failure.
     */
    public String getCurrentVersion() {
        Context context = getApplicationContext();

        String msg = "";
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            msg = bundle.getString("MOBIUS_VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Assumes the COLOR_TEXT preference exists; with no row, get(0) throws
     * IndexOutOfBoundsException.
     */
    public String getThemeTextColor() {
        String vars[] = new String[1];
        vars[0] = "COLOR_TEXT";
        List<Preference> preferenceArrayList = Preference.find(Preference.class, "variable = ?", vars);
        Preference preference = preferenceArrayList.get(0);
        return preference.value;
    }

    /**
     * Maps a numeric call code to a relative route with the app version inserted after api_v;
     * codes outside 2 to 19 leave path null. Example: version "3" and code 8 give
     * index.php?r=mobile/api_v3/jxForwardSync. Callers prefix the domain from getDomainName.
     */
    public String getApiURL(int apiCall) {
        String path = null;
        String version = "";
        LMP mInstance = LMP.getInstance();
        version = mInstance.getCurrentVersion();

        // getCurrentVersion returns null when the meta-data key is missing; mapping it to "" gives
        // api_v/jxForwardSync rather than api_vnull/jxForwardSync.
        if (version == null) {
            version = "";
        }

        switch (apiCall) {
            case 2:
                path = "index.php?r=mobile/api_v" + version + "/jxAuthenticate";
                break;
            case 3:
                path = "index.php?r=mobile/api_v" + version + "/jxGetCourses";
                break;
            case 4:
                path = "index.php?r=mobile/api_v" + version + "/jxGetPapers";
                break;
            case 5:
                path = "index.php?r=mobile/api_v" + version + "/jxGetTrainingManifest";
                break;
            case 6:
                path = "index.php?r=mobile/api_v" + version + "/getContent";
                break;
            case 7:
                path = "index.php?r=mobile/api_v" + version + "/jxResetPassword";
                break;
            case 8:
                path = "index.php?r=mobile/api_v" + version + "/jxForwardSync";
                break;
            case 9:
                path = "index.php?r=mobile/api_v" + version + "/jxGetAnnouncements";
                break;
            case 10:
                path = "index.php?r=mobile/api_v" + version + "/jxGetAskExpertQuery";
                break;
            case 11:
                path = "index.php?r=mobile/api_v" + version + "/jxAskExpertQuery";
                break;
            case 12:
                path = "index.php?r=mobile/api_v" + version + "/jxGetCalendar";
                break;
            case 13:
                path = "index.php?r=mobile/api_v" + version + "/jxGetLibrary";
                break;
            case 14:
                path = "index.php?r=mobile/api_v" + version + "/jxGetPaperData";
                break;
            case 15:
                path = "index.php?r=mobile/api_v" + version + "/jxSetLibraryClicks";
                break;
            case 16:
                path = "index.php?r=mobile/api_v" + version + "/jxGetPaperPreviousAttempts";
                break;
            case 17:
                path = "index.php?r=mobile/api_v" + version + "/jxRegisterUser";
                break;
            case 18:
                path = "index.php?r=mobile/api_v" + version + "/jxGetLeaderboard";
                break;
            case 19:
                path = "index.php?r=mobile/api_v" + version + "/jxCourseAutoDeletionData";
                break;
        }
        return path;
    }

    /**
     * Full wipe: DeleteData runs first because it reads the User table to find each user's
     * folders, and DropTables then deletes those users along with preferences and download
     * statuses.
     */
    public void hardReset() {
        DeleteData();
        DropTables();
    }

    /**
     * Same folder cleanup, then every table except Preference, so the saved server URL and feature
     * switches survive.
     */
    public void hardReset2() {
        DeleteData();
        DropTables2();
    }

    /**
     * Keeps Preference, User and CourseDownloadStatus rows and leaves user folders on disk; only
     * content, progress and training tables are emptied before the DatabaseManager step.
     */
    public void mediumReset() {
        DropTables3();
        DatabaseManager databaseManager = new DatabaseManager(getApplicationContext());
        databaseManager.deleteAutoIncrements();
    }

    /**
     * For tables created with AUTOINCREMENT, removing their row from SQLITE_SEQUENCE makes SQLite
     * hand out the next id after the highest id still in the table, so an emptied table starts
     * again at 1; user_paper_record gets its counter set to 0, which has the same effect. The
     * model class before executeQuery only reaches Sugar's database, the SQL itself names the
     * table.
     */
    public void resetAutoIncrements() {
        Log.d("LMP:", "deleting autoincrements");
        TrainingObject.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_object'");
        TrainingObjectCourse.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_object_course'");
        Course.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course'");
        CourseScormRecord.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course_scorm_record'");
        CourseScormTrack.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='course_scorm_track'");
        Paper.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper'");
        PaperParameter.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper_parameters'");
        Section.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='section'");
        Question.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='question'");
        Answer.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='answer'");
        UserPaperRecord.executeQuery("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='user_paper_record'");
        UserPaperAllocated.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_paper_allocated'");
        PaperState.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='paper_state'");
        Calendar.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='calendar'");
        UserTraining.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_training'");
        UserTrainingObject.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_training_object'");
        UserQueryReply.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='user_query_reply'");
        Announcement.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='announcements'");
        Dependency.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='dependency'");
        Training.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training'");
        TrainingCategory.executeQuery("DELETE FROM SQLITE_SEQUENCE WHERE NAME ='training_category'");
    }


    /**
     * Clears every content and progress table but keeps Preference, User and CourseDownloadStatus
     * rows; used by mediumReset.
     */
    private void DropTables3() {
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);

        Log.d(LMSAPP, "All Tables dropped except Preferences.3");

    }

    /**
     * Deletes all rows of every model listed, preferences and course download statuses included;
     * used by hardReset after the folders are gone.
     */
    private void DropTables() {
        Preference.deleteAll(Preference.class);
        User.deleteAll(User.class);
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);
        CourseDownloadStatus.deleteAll(CourseDownloadStatus.class);

        Log.d(LMSAPP, "All Tables dropped.");

    }

    /**
     * Same list as DropTables minus Preference.
     */
    private void DropTables2() {
        User.deleteAll(User.class);
        TrainingObject.deleteAll(TrainingObject.class);
        TrainingObjectCourse.deleteAll(TrainingObjectCourse.class);
        Course.deleteAll(Course.class);
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
        TrainingObjectPaper.deleteAll(TrainingObjectPaper.class);
        Paper.deleteAll(Paper.class);
        PaperParameter.deleteAll(PaperParameter.class);
        Section.deleteAll(Section.class);
        Question.deleteAll(Question.class);
        Answer.deleteAll(Answer.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        UserPaperAllocated.deleteAll(UserPaperAllocated.class);
        PaperState.deleteAll(PaperState.class);
        Calendar.deleteAll(Calendar.class);
        UserTraining.deleteAll(UserTraining.class);
        UserTrainingObject.deleteAll(UserTrainingObject.class);
        UserQueryReply.deleteAll(UserQueryReply.class);
        Announcement.deleteAll(Announcement.class);
        Dependency.deleteAll(Dependency.class);
        Training.deleteAll(Training.class);
        TrainingCategory.deleteAll(TrainingCategory.class);
        CourseDownloadStatus.deleteAll(CourseDownloadStatus.class);

        Log.d(LMSAPP, "All Tables dropped except Preferences.");

    }


    /**
     * For each stored user, deletes the folder named by loginId under the external Download
     * directory and the private app directory of the same name. It returns at the first folder
     * that cannot be fully removed, so folders of later users stay on disk; with no users nothing
     * is touched.
     */
    private void DeleteData() {
        List<User> userArrayList = User.listAll(User.class);
        if (userArrayList.isEmpty()) {
            return;
        } else {
            for (User user : userArrayList) {

                if (!DeleteFolder(Environment.getExternalStorageDirectory().getPath() + "/Download/" + user.loginId)) {
                    return;
                }
                // This is the two-argument Context.getDir, so a missing directory is created here
                // and then removed straight away.
                if (!DeleteFolder(this.getDir(user.loginId, Context.MODE_PRIVATE).getAbsolutePath())) {
                    return;
                }
            }
        }
    }


    /**
     * Recursive delete that reports success: a missing path counts as removed, a plain file is
     * deleted directly, and a directory is deleted only after all its children were.
     */
    private boolean DeleteFolder(String path) {
        Log.d(LMSAPP, path);
        boolean result;
        File file = new File(path);

        if (!file.exists()) {
            return true;
        } else if (!file.isDirectory()) {
            return file.delete();
        }

        File[] files = file.listFiles();

        // listFiles returns null when the directory cannot be read; that case reports true even
        // though the directory itself is left in place.
        if (files == null) {
            return true;
        }

        boolean success = true;

        // Stops at the first child that cannot be deleted; the directory and its remaining
        // children are then kept and false travels back up to DeleteData.
        for (File f : files) {
            boolean dirResult = DeleteFolder(path + "/" + f.getName());
            if (!dirResult) {
                success = false;
                break;
            }
        }

        if (success) {
            result = file.delete();
        } else {
            result = false;
        }

        return result;
    }


    /*
         *  Making Call to forward sync.
         *  Parameter : newOldAPISyncFlag, 1 means sync call is for bytecasting else sync call is for openAPI error
    */
    public void forwardSync(Integer newOldAPISyncFlag) {

        LMP obj = LMP.getInstance();

        // The session comes from the "user" preferences; the id is stored as an int and widened to
        // long, -1 when absent.
        SharedPreferences mSharedPreference = getSharedPreferences("user", MODE_PRIVATE);
        String token = mSharedPreference.getString("token", null);
        long id = mSharedPreference.getInt("id", -1);

        // SyncDataProvider builds the pending course and paper progress arrays; null for both
        // means nothing awaits upload.
        JSONArray courseData = SyncDataProvider.getCourseData(id, token);
        JSONArray paperData = SyncDataProvider.getPaperData(id);

        // Pending data is uploaded first because both error handlers call hardReset, which empties
        // the tables and preferences that SyncDataProvider and getDomainName read. Volley
        // serializes the body and takes the URL when the request is built, so the reset that
        // follows does not alter the queued upload.
        if (courseData != null || paperData != null) {

            JSONObject postData = new JSONObject();
            try {
                postData.put("token", token);
                postData.put("courseData", courseData);
                postData.put("paperData", paperData);
                // Fixed at 1 for every upload made from this method, whatever flag the caller
                // passed.
                postData.put("old_api_sync", 1);

                obj.uploadSyncData(postData);

                // Flag 1 reports expired bytecasting and any other value a version error; a null
                // Integer throws NullPointerException when unboxed here.
                if (newOldAPISyncFlag == 1) {
                    LMP.getInstance().OnBytecastingSyncError();
                }else{
                    LMP.getInstance().OnversionSyncError();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // Case where user has no data exist for forward sync and made new api call, in this case immediately clear database and sent user on login page
        else if (newOldAPISyncFlag == 1) {
            LMP.getInstance().OnBytecastingSyncError();
        }else{
            LMP.getInstance().OnversionSyncError();
        }

    }

    /**
     * Thin wrappers so the error handlers can write flags through SharedPreferenceManager with
     * this application as context.
     */
    private void setIntSharedPref(String key, int value) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(LMP.this);
        sharedPreferenceManager.setInt(key, value);
    }

    public void setBoolSharedPref(String key, boolean value) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(LMP.this);
        sharedPreferenceManager.setBool(key, value);
    }

    /*
    Clears local data and sends the user back to setup after a version error
     */
    public void OnversionSyncError() {
        // Resets the sync screen message, marks the user logged out and stores -9999 under
        // fragment, then wipes data. The flags are written before hardReset runs, and the activity
        // is started last, so SetupActivity opens on an emptied database.
        SyncFragment.changeEmptyFragmentMessage(0);
        setBoolSharedPref("isLoggedIn", false);
        setIntSharedPref("fragment", -9999);
        Log.d("LMS/aPp", "preference clear on version error");
        Log.d("LMS/aPp", "calling hard reset");
        LMP.getInstance().hardReset();

        Log.d("LMS/aPp", "hard reset coomplete redirecting to home page");
        Intent startActivity = new Intent(LMP.this, SetupActivity.class);
        startActivity.putExtra("VERSION_EROOR", 1);
        // Starting an activity from the application context, which has no task of its own,
        // requires FLAG_ACTIVITY_NEW_TASK; any reader of the extra must use the key VERSION_EROOR
        // as spelled.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startActivity);
    }

    /*
    *  Clears local data and sends the user back to setup when bytecasting has expired
    */
    public void OnBytecastingSyncError() {
        // Same sequence as OnversionSyncError without its log lines; the cause reaches
        // SetupActivity under BYTECASTING_EXPIRED instead of VERSION_EROOR.
        SyncFragment.changeEmptyFragmentMessage(0);

        setBoolSharedPref("isLoggedIn", false);
        setIntSharedPref("fragment", -9999);
        LMP.getInstance().hardReset();

        Intent startActivity = new Intent(LMP.this, SetupActivity.class);
        startActivity.putExtra("BYTECASTING_EXPIRED", 1);
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startActivity);
    }

    /**
     * Posts pending progress to route 8 on the stored domain. Neither callback changes local data;
     * both only log, so success and failure look the same to the caller.
     */
    void uploadSyncData(JSONObject postData) {
        String domainName = LMP.getInstance().getDomainName();

        LMP.getInstance().postJSONObject(domainName + LMP.getInstance().getApiURL(8), postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LMSAPP, "UploadSync response: " + response);

                JSONObject errJson;
                if (response.has("error")) {
                    try {

                        Log.d("LMSPAA", String.valueOf(response));
                        // A version_error of 1 ends handling early; other error responses are only
                        // logged.
                        if (response.has("version_error") && response.getInt("version_error") == 1) {
                            return;
                        }

                        errJson = response.getJSONObject("error");
                        String course = errJson.getString("course");
                        if (!course.equals("")) {
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LMSAPP, "UploadSync Error: " + error);
            }
        });

        Log.d(LMSAPP, "forward sync service called");
    }


    /**
     * Despite the name this returns the enabled flag of the named feature preference, false when
     * the row is missing; JSON problems propagate so each sync step falls into its own catch.
     */
    private boolean IsPreferencePresent(@NonNull String name) throws JSONException {
        return getInstance().isPreferenceEnabled(name);
    }

    /**
     * Entry point of the manifest sync. It snapshots receiver, token, user id and domain into
     * fields for the later steps, then requests the course manifest when the COURSES feature is
     * enabled. With startPaperdownloadasWell true the chain continues into downloadPaperManifest
     * whatever the outcome; otherwise the receiver gets result code 0 once courses are done,
     * failed or skipped.
     */
    public void downloadCourseManifest(SyncDataReceiver syncDataReceiver, final boolean startPaperdownloadasWell) {

        final boolean fullSyncRun = startPaperdownloadasWell;

        mResultReceiver = syncDataReceiver;
        mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        mToken = mSharedPreferences.getString("token", null);
        mUserID = mSharedPreferences.getInt("id", -1);
        mDomainName = LMP.getInstance().getDomainName();

        Log.d("LMP::downloadPaperManifest", "Downloading Courses..");
        try {
            if (IsPreferencePresent("COURSES")) {

                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    // getJSONObject adds the version field and then recomputes this header, so the
                    // value set here is replaced before sending.
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");

                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(3),
                            jsonBody,
                            postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d("LMP::downloadCourseManifest", String.valueOf(response));
                                        // A missing error or data key throws JSONException out of
                                        // the handler; it is caught here so the chain still moves
                                        // on.
                                        onDownloadCourseManifestSuccess(response);
                                        Log.d("LMP::downloadCourseManifest", "back to receiver");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (fullSyncRun) {
                                        downloadPaperManifest();
                                    } else {
                                        // A courses-only run ends here; the bundle carries
                                        // whatever status an earlier training sync left in it.
                                        mResultReceiver.send(0, bundle);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (fullSyncRun) {
                                        downloadPaperManifest();
                                    } else {
                                        mResultReceiver.send(0, bundle);
                                    }
                                }
                            });

                } catch (JSONException e) {
                    mResultReceiver.send(0, bundle);
                    e.printStackTrace();
                }
            } else {
                if (fullSyncRun) {
                    downloadPaperManifest();
                } else {
                    mResultReceiver.send(0, bundle);
                }
            }

        } catch (JSONException e) {
            // Reached when the COURSES preference value is not valid JSON or lacks enabled; the
            // receiver still hears code 0 so the caller is not left waiting.
            mResultReceiver.send(0, bundle);
            e.printStackTrace();
        }
    }

    /**
     * Requires an integer error field; 1 means the server refused and nothing is stored. Otherwise
     * the data array replaces mcourseArray and every session in it is parsed.
     */
    public void onDownloadCourseManifestSuccess(final JSONObject response) throws JSONException {

        Log.d(LMSAPP, "course manifest was downloaded");
        Log.d(LMSAPP, "course manifest = " + response.toString());
        int hasError = response.getInt("error");
        if (hasError == 1) {
            return;
        }
        Log.d(LMSAPP, "processing the course manifest");
        mcourseArray = response.getJSONArray("data");
        ProcessCourses();
    }

    private void ProcessCourses() throws JSONException {
        // trainingId -1 marks courses that arrive outside any training; the long user id is
        // narrowed to int for the save helpers.
        saveCourseSessions((int) mUserID, mcourseArray, null, -1);
    }


    /**
     * With a null id list every session is saved; otherwise only sessions whose training_object_id
     * is listed, so for ids 5 and 9 a session with id 7 is ignored. A session that cannot be read
     * is logged and skipped without stopping the loop.
     */
    void saveCourseSessions(final int mUserID, JSONArray courseArray, List<Integer> updatedTrainingObjectsId, int trainingId) throws JSONException {

        if (updatedTrainingObjectsId == null) {

            Log.d("LMSAPP_courses", "saving all course sessions");

            // saving all course sessions
            SaveAllCourseSessions(mUserID, courseArray, trainingId);

        } else {
            for (int i = 0; i < courseArray.length(); i++) {
                try {
                    JSONObject session = courseArray.getJSONObject(i);
                    int training_object_id = session.getInt("training_object_id");
                    if (updatedTrainingObjectsId.contains(training_object_id)) {
                        ParseCourseSessionData(mUserID, session, trainingId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All fields are read before anything is written, so a session missing a required key is
     * skipped whole instead of half-saved. Saves then run in order: course, previous attempts,
     * course link, training object, dependency, user assignment. Dependencies must come after
     * SaveTrainingObject, which creates the TrainingObject row the link needs and resets its
     * dependencyId to -1.
     */
    private void ParseCourseSessionData(int mUserID, JSONObject session, int trainingId) {
        try {

            int course_session_id = session.getInt("id");
            int training_object_id = session.getInt("training_object_id");
            int training_object_course_id = session.getInt("training_object_course_id");
            int training_object_type = session.getInt("training_object_type");
            String course_session_name = session.getString("name");
            String course_session_description = session.getString("description");
            int session_start_time = session.getInt("start_time");
            int session_end_time = session.getInt("end_time");
            int session_max_attempt = session.getInt("max_attempts");

            int content_id = session.getInt("content_id");
            // The only optional numeric field; a missing cover image id falls back to 1.
            int cover_image_id = session.optInt("cover_image_id", 1);
            int content_type = session.getInt("type");
            String content_size = session.getString("size");
            String content_uncompressed_size = session.getString("uncompressed_size");
            String content_extension = session.getString("extension");
            long content_created = session.getLong("course_created_date");

            int isDigitalLibrary = session.getInt("digital_library");

            // Optional parts stay null when absent, and the save helpers treat null as nothing to
            // store.
            JSONArray dependency = session.has("dependency") ? session.getJSONArray("dependency") : null;

            JSONObject attempt = session.has("previous_attempts") ? session.getJSONObject("previous_attempts") : null;

            // Local timestamps across the sync use whole seconds since the epoch.
            long updated = System.currentTimeMillis() / 1000;

            /*
                Save Course
             */
            SaveCourse(course_session_id, course_session_name, course_session_description, content_type, content_id, content_extension, content_size, content_uncompressed_size, cover_image_id, updated, isDigitalLibrary);
            if (attempt != null) {
                saveAttempt(training_object_id, attempt, mUserID);
                Log.d(LMSAPP, "Previous attempt saved for " + course_session_name);
            }

            /*
                Save Course Training Object
             */
            SaveTrainingObjectCourse(training_object_course_id, course_session_name, training_object_id, course_session_id, session_start_time, session_end_time, session_max_attempt, updated);
            /*
                Save Training Object
             */
            SaveTrainingObject(training_object_id, training_object_type, trainingId, updated);

            /*
                Save Dependency
             */
            SaveDependencies(training_object_id, dependency);

            /*
                Assign Training Obejct
             */
            AssignTrainingObject(mUserID, training_object_id, updated);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Links user and training object once; a repeat sync finds the existing pair and writes
     * nothing, so this path adds no duplicates.
     */
    private void AssignTrainingObject(int mUserID, int trainingObjectID, long updated) {
        List<UserTrainingObject> userTrainingObjects = UserTrainingObject.find(UserTrainingObject.class, "user_id=? and training_object_id=?", String.valueOf(mUserID), String.valueOf(trainingObjectID));
        if (!userTrainingObjects.isEmpty()) {
            return;
        }
        UserTrainingObject userTrainingObject = new UserTrainingObject(mUserID, trainingObjectID, updated, updated);
        userTrainingObject.save();
    }

    /**
     * Only the first entry of the dependency array is used. Each call first sets
     * satisfiedNotSynced to 0 on all Dependency rows, then either updates the satisfied value of
     * the row with the server id or inserts a new row with that id, and points the training object
     * at it.
     */
    private void SaveDependencies(int training_object_id, JSONArray dependencyArray) {
        if (dependencyArray == null || dependencyArray.length() == 0) {
            return;
        }

        try {
            JSONObject dependencyJSON = dependencyArray.getJSONObject(0);
            Log.d("LMSAPP_dependency", "saving dependency object: " + dependencyJSON.toString());

            int id_dependency = dependencyJSON.getInt("id");
            String name_dependency = dependencyJSON.getString("name");
            String type_dependency = dependencyJSON.getString("type");
            int satisfied_dependency = dependencyJSON.getInt("satisfied");
            long updated_dependency = System.currentTimeMillis() / 1000;

            List<Dependency> dependencyArrayList = Dependency.listAll(Dependency.class);
            for (Dependency dependency1 : dependencyArrayList) {
                // This reset runs once per course or paper that carries a dependency, rewriting
                // every stored dependency each time.
                dependency1.satisfiedNotSynced = 0;
                dependency1.save();
            }
            Log.d(LMSAPP, "Set value satisfiedNotSynced=0 for all dependencies, size: " + dependencyArrayList.size());

            // findById can use the server id as the primary key because new rows are saved with
            // setId below.
            Dependency dependency = Dependency.findById(Dependency.class, id_dependency);
            if (dependency != null) {
                UpdateTrainingObjectDependency(training_object_id, id_dependency);
                dependency.setSatisfied(satisfied_dependency);
                dependency.save();
            } else {
                Dependency dependency1 = new Dependency(training_object_id, name_dependency, type_dependency, satisfied_dependency, updated_dependency);
                // Saving with an explicit id stores the row under the server's id rather than a
                // generated one, which later lookups rely on.
                dependency1.setId((long) id_dependency);
                dependency1.save();
                long res = UpdateTrainingObjectDependency(training_object_id, id_dependency);
                Log.d("LMSAPP_dependency", "update result: " + String.valueOf(res));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns -1 when no TrainingObject row has this id, otherwise the result of save; callers
     * only log it.
     */
    private long UpdateTrainingObjectDependency(int training_object_id, int dependency_id) {
        TrainingObject object = TrainingObject.findById(TrainingObject.class, training_object_id);
        if (object == null) {
            return -1;
        }
        object.setDependencyId(dependency_id);
        return object.save();
    }

    /**
     * Insert-only: a course already stored under the server id keeps its existing fields, so
     * changed names or sizes from the server are not applied here. A new course gets the server id
     * as primary key and then its download status row.
     */
    private void SaveCourse(int course_session_id, String course_session_name,
                            String course_session_description, int content_type, int content_id,
                            String content_extension, String content_size,
                            String content_uncompressed_size, int cover_image_id, long updated, int isDigitalLibrary) {
        Course course = Course.findById(Course.class, course_session_id);
        if (course != null) {
            Log.d("FoundCourse:", course_session_name);
        } else {
            course = new Course(course_session_name, course_session_description, content_size, content_uncompressed_size, content_type, content_extension, 1, content_id, cover_image_id, updated, updated, false, false, isDigitalLibrary);
            course.setId((long) course_session_id);
            Log.d("NewCourse:", course_session_name);
            Log.d("NewCourse:", String.valueOf(course.getId()));
            course.save();
            long id = course.getId();
            saveCourseDownloadStatus(id);
        }
    }

    /**
     * Adds one status row per course id when none exists, stamped with the current time in
     * seconds; repeated calls for the same id add nothing.
     */
    public void saveCourseDownloadStatus(long courseId) {
        List<CourseDownloadStatus> courseDownloadStatuses = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class, "SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf(courseId));
        if (courseDownloadStatuses.size() == 0) {
            CourseDownloadStatus courseDownloadStatus = new CourseDownloadStatus((int) courseId, 0, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000);
            courseDownloadStatus.save();
        }
    }


    /**
     * Stores previous SCORM attempts, walking the array from its last element to its first, so
     * local ids are handed out in reverse array order. An attempt already stored for the same
     * training object and attempt number is skipped, whatever the user, and a bad element is
     * logged while the loop continues. A course_other object is then stored the same way as a
     * single attempt.
     */
    private void saveAttempt(int training_object_id, JSONObject jsonAttempt, int mUser) throws JSONException {
        if (jsonAttempt.has("course_scorm")) {
            JSONArray courseScorm = jsonAttempt.getJSONArray("course_scorm");

            /*
                Save SQLite data for record and track
             */
            for (int i = courseScorm.length() - 1; i >= 0; i--) {
                try {
                    JSONObject tempRecord = courseScorm.getJSONObject(i);
                    // The attempt number is widened to long only to build the query arguments.
                    long attempt = tempRecord.getInt("attempt");

                    List<CourseScormRecord> previousSavedAttempts = CourseScormRecord.find(CourseScormRecord.class, "training_object_id=? AND attempt=?", String.valueOf(training_object_id), String.valueOf(attempt));

                    Log.d("SaveAttemptTobjId:", String.valueOf(training_object_id));

                    if (previousSavedAttempts.size() > 0) {
                        Log.d(LMSAPP, "Records found: " + String.valueOf(previousSavedAttempts));
                    } else {

                        /*
                            Save record in SQLite
                         */
                        Log.d(LMSAPP, "No record found, saving the attempt no. " + String.valueOf(attempt) + " with status: " + String.valueOf(tempRecord.getString("status")));
                        CourseScormRecord record = new CourseScormRecord(mUser, training_object_id, tempRecord.getInt("attempt"), tempRecord.getLong("created"), (long) 0, tempRecord.getString("status"), tempRecord.getString("score"), tempRecord.getString("maxscore"), 1, tempRecord.getLong("created"), tempRecord.getLong("updated"));

                        Log.d("PreviousAttempts:", String.valueOf(record));
                        record.save();
                        Log.d("NewAttemptSavedUserid:", String.valueOf(mUser));
                        Log.d("NewAttemptSavedTobjid:", String.valueOf(training_object_id));
                        Log.d("NewAttemptSavedStatus:", tempRecord.getString("status"));
                        Log.d("NewAttemptSavedStatus:", tempRecord.getString("status"));

                        /*
                            Save tracks (if any) in SQLite
                         */
                        Log.d("ScormTrack:", String.valueOf(record.getId()));
                        // Re-reads the newest row for this user and training object by descending
                        // local id to get the id just assigned; tracks are keyed by it, so this
                        // must follow record.save().
                        List<CourseScormRecord> recordData = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER BY id DESC LIMIT 1", String.valueOf(mUser), String.valueOf(training_object_id));

                        long idFromRecord = recordData.get(0).getId();
                        Log.d("FoundId:", String.valueOf(idFromRecord));
                        CourseScormRecord CSR = CourseScormRecord.getRecordForUserByTrainingObject(mUser, (long) training_object_id);

                        Log.d("wholeRecords:", String.valueOf(CSR));
                        Log.d("IdOnly:", String.valueOf(CSR));
                        // Tracks are optional; each parameter and value pair with its timestamps
                        // becomes one CourseScormTrack tied to the record above.
                        if (tempRecord.has("trackingData")) {
                            JSONArray tempParam = tempRecord.getJSONArray("trackingData");
                            Log.d("TrackingData:", String.valueOf(tempParam));
                            Log.d("trackingFor:", String.valueOf(idFromRecord));
                            for (int a = 0; a < tempParam.length(); a++) {
                                JSONObject tempTrack = tempParam.getJSONObject(a);
                                String parameter = tempTrack.getString("parameter");
                                String value = tempTrack.getString("value");
                                Long created = tempTrack.getLong("created");
                                Long updated = tempTrack.getLong("updated");
                                CourseScormTrack courseScormTrack = new CourseScormTrack(idFromRecord, parameter, value, created, updated);
                                courseScormTrack.save();
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d("PreviousAttempts:", "Excpetion");
                    e.printStackTrace();
                }
            }
        }
        /*
            Other
         */
        try {
            // course_other is a single object, not an array, so at most one such attempt is stored
            // per session.
            if (jsonAttempt.has("course_other")) {
                JSONObject tempRecord = jsonAttempt.getJSONObject("course_other");
                long attempt = tempRecord.getInt("attempt");
                List<CourseOtherRecord> previousSavedRecords = CourseOtherRecord.find(CourseOtherRecord.class, "training_object_id=? AND attempt=?", String.valueOf(training_object_id), String.valueOf(attempt));
                if (previousSavedRecords.size() > 0) {
                    Log.d(LMSAPP, "Records found: " + String.valueOf(previousSavedRecords));
                } else {
                    Log.d(LMSAPP, "No record found, saving the attempt no. " + String.valueOf(attempt) + " with status: " + String.valueOf(tempRecord.getString("status")));
                    CourseOtherRecord record = new CourseOtherRecord(mUser, training_object_id, tempRecord.getInt("attempt"), tempRecord.getString("status"), 1, tempRecord.getLong("created"), tempRecord.getLong("updated"));
                    record.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Upsert keyed on the server id. An existing row gets every field rewritten, created included,
     * so its created time becomes the time of this sync.
     */
    private void SaveTrainingObjectCourse(int trainingObjectCourseId, String name, int trainingObjectId, int courseId, int startTime, int endTime, int maxAttempts, long updated) {
        TrainingObjectCourse trainingObjectCourse = TrainingObjectCourse.findById(TrainingObjectCourse.class, trainingObjectCourseId);
        if (trainingObjectCourse != null) {
            Log.d("SaveTobjCourse:", "Found previous");
            trainingObjectCourse.name = name;
            trainingObjectCourse.trainingObjectId = trainingObjectId;
            trainingObjectCourse.courseId = courseId;
            trainingObjectCourse.startTime = startTime;
            trainingObjectCourse.endTime = endTime;
            trainingObjectCourse.created = updated;
            trainingObjectCourse.updated = updated;
            trainingObjectCourse.maxAttempts = maxAttempts;
            trainingObjectCourse.save();
        } else {
            trainingObjectCourse = new TrainingObjectCourse(name, trainingObjectId, courseId, startTime, endTime, updated, updated, maxAttempts);
            trainingObjectCourse.setId((long) trainingObjectCourseId);
            trainingObjectCourse.save();
            Log.d("SaveTobjCourse", "new saved");
        }
    }

    /**
     * Upsert keyed on the server id. Both branches set dependencyId to -1, so a dependency link
     * survives a sync only if SaveDependencies runs afterwards for the same object.
     */
    private void SaveTrainingObject(int trainingObjectId, int training_object_type, int trainingId, long updated) {
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class, trainingObjectId);
        if (trainingObject != null) {
            trainingObject.type = training_object_type;
            trainingObject.trainingId = trainingId;
            trainingObject.dependencyId = -1L;
            trainingObject.created = updated;
            trainingObject.updated = updated;
            trainingObject.save();
        } else {
            trainingObject = new TrainingObject(training_object_type, trainingId, -1L, updated, updated);
            trainingObject.setId((long) trainingObjectId);
            trainingObject.save();
        }
    }

    /**
     * Parses each element independently; one unreadable element is logged and the rest are still
     * saved.
     */
    private void SaveAllCourseSessions(int mUserID, JSONArray courseArray, int trainingId) throws JSONException {

        for (int i = 0; i < courseArray.length(); i++) {
            try {
                JSONObject session = courseArray.getJSONObject(i);

                ParseCourseSessionData(mUserID, session, trainingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step, reusing mToken and mDomainName from downloadCourseManifest. The paper manifest
     * is requested when ASSESSMENTS is enabled, and success, failure or a disabled feature all
     * lead to downloadCalendarManifest. If the preference JSON cannot be read, the catch only logs
     * and neither the later steps nor the receiver are reached.
     */
    void downloadPaperManifest() {

        Log.d("LMP::downloadPaperManifest", "Downloading Papers..");
        try {
            if (IsPreferencePresent("ASSESSMENTS")) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");

                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(4),
                            jsonBody,
                            postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d("LMP::downloadPaperManifest", String.valueOf(response));
                                        // A JSONException from parsing is logged and the chain
                                        // still continues to the calendar step.
                                        onDownloadPaperManifestSuccess(response);
                                        Log.d("LMP::downloadPaperManifest", "papers saved");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    downloadCalendarManifest();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    downloadCalendarManifest();
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                downloadCalendarManifest();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the course handler, no error field is checked; only a present data array is parsed,
     * and any other response is ignored.
     */
    public void onDownloadPaperManifestSuccess(JSONObject response) throws JSONException {

        Log.d(LMSAPP, "paper manifest Response:");

        Log.d(LMSAPP, "processing the paper manifest");
        try {
            if (response.has("data")) {
                mPaperArray = response.getJSONArray("data");

                SaveAssessmentSessions((int) mUserID, mPaperArray, null, -1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same filter rules as saveCourseSessions: a null id list saves every paper session, otherwise
     * only sessions whose training_object_id is listed.
     */
    void SaveAssessmentSessions(final int mUserID, JSONArray paperArray, List<Integer> updatedTrainingObjectId, int trainingId) throws JSONException {

        if (updatedTrainingObjectId == null) {
            // saving all assessment sessions
            SaveAllAssessmentSessions(mUserID, paperArray, trainingId);

        } else {
            for (int i = 0; i < paperArray.length(); i++) {
                try {
                    JSONObject session = paperArray.getJSONObject(i);

                    int training_object_id = session.getInt("training_object_id");
                    if (updatedTrainingObjectId.contains(training_object_id))
                        ParseAssessmentSessionData(mUserID, session, trainingId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each element is parsed on its own; one bad element does not stop the others.
     */
    private void SaveAllAssessmentSessions(final int mUserID, JSONArray assessmentArray, int trainingId) throws JSONException {

        for (int i = 0; i < assessmentArray.length(); i++) {
            try {
                JSONObject session = assessmentArray.getJSONObject(i);
                ParseAssessmentSessionData(mUserID, session, trainingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every field first, then saves previous attempts, paper, parameters, sections, paper
     * link, training object, dependency and assignment in that order; a missing required key skips
     * the whole session. When session_name is present it becomes the link name and the paper is
     * titled from template_name; otherwise name is used for both.
     */
    private void ParseAssessmentSessionData(int mUserID, JSONObject session, int trainingID) {
        try {
            int paper_id = session.getInt("id");
            String serverModuleType = "";
            String paper_name = "";
            if (session.has("session_name") == true) {
                serverModuleType = session.getString("session_name");
            } else {
                paper_name = session.getString("name");
            }

            String paperTemplateName = "";
            if (session.has("template_name") == true) {
                paperTemplateName = session.getString("template_name");
            }

            int paper_parameter_paper_duration = session.getInt("duration");
            String paper_parameter_instructions = session.getString("instruction");

            int training_object_course_start_time = session.getInt("start_time");
            int training_object_course_end_time = session.getInt("end_time");
            JSONArray sections = session.getJSONArray("sections");
            int training_object_paper_max_attempts = session.getInt("max_attempts");
            int training_object_id = session.getInt("training_object_id");
            int training_object_paper_id = session.getInt("training_object_paper_id");
            int training_object_type = session.getInt("training_object_type");
            // A missing back_tracing value defaults to 1.
            int paper_parameter_back_tracing = session.has("back_tracing") ? session.getInt("back_tracing") : 1;


            JSONArray jsonDependency = session.has("dependency") ? session.getJSONArray("dependency") : null;
            // A JSON null for previous_attempts is treated like a missing key, so getJSONArray is
            // never called on it.
            JSONArray jsonAttempt = (session.has("previous_attempts") && !session.isNull("previous_attempts")) ? session.getJSONArray("previous_attempts") : null;

            if (jsonAttempt != null) {
                saveAttemptForPaper(training_object_id, jsonAttempt, mUserID);
                Log.d(LMSAPP, "Previous attempt saved for " + paper_name);

            }

            // Paper
            long updated = System.currentTimeMillis() / 1000;
            // The paper title comes from template_name, possibly "", when the session carried
            // session_name, and from name otherwise.
            if (paper_name.isEmpty() || paper_name.isEmpty())
                SavePaper(paper_id, paperTemplateName, updated);
            else
                SavePaper(paper_id, paper_name, updated);


            //Paper Parameter
            SavePaperParameters(paper_id, paper_parameter_paper_duration, training_object_paper_max_attempts, paper_parameter_instructions, updated, paper_parameter_back_tracing);

            // Sections
            ParseSections(sections, paper_id, updated);

            //TrainingObjectPaper
            if (paper_name.isEmpty()) {
                // The link row is named by session_name when the session had one, and by the plain
                // name otherwise.
                SaveTrainingObjectPaper(training_object_paper_id, training_object_id, paper_id, serverModuleType, training_object_course_start_time, training_object_course_end_time, updated);
            } else {
                SaveTrainingObjectPaper(training_object_paper_id, training_object_id, paper_id, paper_name, training_object_course_start_time, training_object_course_end_time, updated);
            }

            //TrainingObject
            SaveTrainingObject(training_object_id, training_object_type, trainingID, updated);

            //Dependency
            SaveDependencies(training_object_id, jsonDependency);

            //UserTrainingObject
            AssignTrainingObject(mUserID, training_object_id, updated);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Upsert keyed on the server id; an existing row gets a new name, times and updated stamp, but
     * its training object and paper ids stay as first stored.
     */
    private void SaveTrainingObjectPaper(int _id, int training_object_id, int paper_id, String serverModuleType, int course_session_start_time, int course_session_end_time, long updated) {
        TrainingObjectPaper cp = TrainingObjectPaper.findById(TrainingObjectPaper.class, _id);
        if (cp != null) {
            cp.name = serverModuleType;
            cp.startTime = course_session_start_time;
            cp.endTime = course_session_end_time;
            cp.updated = updated;
            cp.save();
        } else {
            cp = new TrainingObjectPaper(serverModuleType, training_object_id, paper_id, course_session_start_time, course_session_end_time, updated, updated);
            cp.setId((long) _id);
            cp.save();
        }
    }


    /**
     * Insert-only, keyed on the regular_paper_id column: once a paper has parameters, later syncs
     * do not change its duration, attempts, instructions or back tracing.
     */
    private void SavePaperParameters(int paper_parameters_id, int duration, long max_attempts, String instruction, long updated, int backTracing) {
        List<PaperParameter> params = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(paper_parameters_id));
        if (!params.isEmpty()) {
            return;
        }
        PaperParameter param = new PaperParameter(paper_parameters_id, duration, max_attempts, updated, updated, instruction, backTracing);
        param.save();
    }


    /**
     * An empty or null array only logs; each section is saved on its own so one bad entry does not
     * drop the rest.
     */
    private void ParseSections(JSONArray sections, int paper_id, long updated) {
        if (sections == null || sections.length() == 0) {
            Log.d(LMSAPP, "no sections received");
        } else {
            for (int j = 0; j < sections.length(); j++) {
                try {
                    JSONObject section = sections.getJSONObject(j);
                    int id_sections = section.getInt("id");
                    String name_sections = section.getString("name");
                    // Missing section instructions are stored as null.
                    String instructions = section.has("instructions") ? section.getString("instructions") : null;

                    SaveSection(id_sections, name_sections, paper_id, updated, instructions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Insert-only under the server id; an existing section keeps its name and instructions.
     */
    private void SaveSection(int id_sections, String section, int paper_id, long updated, String instructions) {
        Section section1 = Section.findById(Section.class, id_sections);
        if (section1 != null) {
            return;
        }
        section1 = new Section(section, paper_id, updated, updated, instructions);
        section1.setId((long) id_sections);
        section1.save();
    }


    /**
     * Insert-only under the server id; an existing paper keeps its title.
     */
    private void SavePaper(int paper_id, String paper_name, long updated) {
        Paper paper = Paper.findById(Paper.class, paper_id);
        if (paper != null) {
            return;
        }
        paper = new Paper(paper_name, 1, updated, updated);
        paper.setId((long) paper_id);
        paper.save();

    }


    /**
     * Stores previous paper attempts in array order, skipping any attempt number already stored
     * for the training object. The local status is uprStatus, except for an attempt with uprStatus
     * 0 or -1, mobile_id not -1 and saved answers, which gets -1. Examples: uprStatus 2 gives 2;
     * uprStatus 0, mobile_id 7, upaData present gives -1; uprStatus 0, mobile_id -1 gives 0.
     */
    private void saveAttemptForPaper(int training_object_id, JSONArray jsonAttempt, int mUser) {
        for (int i = 0; i < jsonAttempt.length(); i++) {
            try {
                JSONObject tempRecord = jsonAttempt.getJSONObject(i);
                long attempt = tempRecord.getInt("attempt");
                List<UserPaperRecord> previousSavedUserPaperRecord = UserPaperRecord.find(UserPaperRecord.class, "training_object_id=? AND attempt=?", String.valueOf(training_object_id), String.valueOf(attempt));
                if (previousSavedUserPaperRecord.size() > 0) {
                    Log.d(LMSAPP, "Records found: " + String.valueOf(previousSavedUserPaperRecord));
                    continue;
                } else {
                    Log.d("UprData:", String.valueOf(tempRecord));
                    Log.d("UprDataId:", String.valueOf(tempRecord.getLong("upr_id")));
                    Log.d("UprDataStatus:", String.valueOf(tempRecord.getInt("uprStatus")));
                    Log.d(LMSAPP, "No record found, saving the attempt no. " + String.valueOf(attempt) + " with status: " + String.valueOf(tempRecord.getString("status")));
                }
                int status;
                // && binds tighter than ||, so this reads (uprStatus not 0 and not -1) or
                // mobile_id equal to -1.
                if (tempRecord.getInt("uprStatus") != 0 && tempRecord.getInt("uprStatus") != -1 || tempRecord.getLong("mobile_id") == -1) {
                    Log.d("saveAttemptForPaper::status", "3");
                    status = tempRecord.getInt("uprStatus");
                } else if (tempRecord.has("upaData")) {
                    // unfinished attempt with saved answers
                    Log.d("saveAttemptForPaper::status", "1");
                    status = -1;
                } else {
                    Log.d("saveAttemptForPaper::status", "2");
                    status = tempRecord.getInt("uprStatus");
                }
                UserPaperRecord record = new UserPaperRecord(tempRecord.getLong("upr_id"), mUser, tempRecord.getLong("mobile_id"), training_object_id, tempRecord.getInt("attempt"), tempRecord.getLong("start_time"), tempRecord.getLong("end_time"), 0, status, 0, tempRecord.getInt("maxscore"), tempRecord.getDouble("passing_score"), 1, tempRecord.getLong("created"), tempRecord.getLong("updated"), tempRecord.getString("score"), tempRecord.getString("status"));
                record.save();
                // end_time 0 marks an unfinished attempt. Its upaData answers are stored against
                // the new local record id, while the resume offsets from paperStateData are stored
                // under the server upr_id. Both arrays are required here; if either is missing,
                // the exception skips the rest of this attempt, but the record saved above stays.
                if (tempRecord.getLong("end_time") == 0) {
                    Log.d("saveAttemptForPaper", "saving upa data for uprId=" + tempRecord.getLong("upr_id"));
                    JSONArray upaData = tempRecord.getJSONArray("upaData");
                    Log.d("saveAttemptForPaper::uprId", String.valueOf(record.getId()));
                    PaperUtils.ParseUPAData(record.getId(), upaData);

                    //Paper State
                    JSONArray paperState = tempRecord.getJSONArray("paperStateData");
                    Log.d("saveAttemptForPaper", String.valueOf(paperState));
                    for (int k = 0; k < paperState.length(); k++) {
                        try {
                            JSONObject state = paperState.getJSONObject(k);
                            String variable = state.getString("variable");
                            // Only current_section and current_section_question are kept, stored
                            // as section_offset and question_offset; other state variables are
                            // ignored.
                            if (variable.equals("current_section")) {

                                String paperSection = state.getString("value");
                                PaperUtils.createPaperParameter(tempRecord.getLong("upr_id"), "section_offset", paperSection);
                            }
                            if (variable.equals("current_section_question")) {
                                String paperSection = state.getString("value");
                                PaperUtils.createPaperParameter(tempRecord.getLong("upr_id"), "question_offset", paperSection);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("SyncModel::paperState", "Exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Third step: when CALENDAR is enabled, requests the calendar, stores it, then moves to
     * downloadAskQueryResponse; a failed request or a disabled feature moves on without storing. A
     * JSON error in the preference check or request body stops the chain at this step.
     */
    void downloadCalendarManifest() {
        try {
            if (IsPreferencePresent("CALENDAR")) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");

                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(12),
                            jsonBody,
                            postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    onDownloadCalendarManifestSuccess(response);
                                    downloadAskQueryResponse();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Request for ASKEXPERT if there is an error in calendar sync data.
                                    downloadAskQueryResponse();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                downloadAskQueryResponse();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the payload either wrapped in data or at top level. Classroom trainings are saved as
     * type 0 and digital ones as type 1, each only when its count is above 0; a missing count key
     * throws and skips everything after it.
     */
    public void onDownloadCalendarManifestSuccess(JSONObject response) {

        try {
            if (response.has("data")) {
                response = response.getJSONObject("data");
            }

            if (response.getInt("classroomCount") > 0) {
                saveTrainings(response.getJSONArray("classroomTrainings"), 0);
            }
            if (response.getInt("digitalCount") > 0) {
                saveTrainings(response.getJSONArray("digitalTrainings"), 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each training, every ILT entry becomes a calendar entry. Trainer and location names are
     * read only for type 0, so digital entries show "-" for both. An entry that cannot be read
     * ends the processing of its whole training, because the catch sits outside the inner loop.
     */
    void saveTrainings(JSONArray trainings, int trainingType) {

        for (int i = 0; i < trainings.length(); i++) {
            try {
                JSONObject trainingObject = trainings.getJSONObject(i);
                int trainingID = trainingObject.getInt("id");
                String trainingName = trainingObject.getString("name");


                if (trainingObject.has("IltData")) {
                    JSONArray iltTrainings = trainingObject.getJSONArray("IltData");
                    int iltCount = iltTrainings.length();
                    for (int j = 0; j < iltCount; j++) {

                        JSONObject ilt = iltTrainings.getJSONObject(j);
                        String trainername = "-", locationname = "-";
                        if (trainingType == 0) {
                            JSONObject trainer = ilt.getJSONObject("trainer");
                            JSONObject location = ilt.getJSONObject("location");
                            trainername = trainer.getString("name");
                            locationname = location.getString("name");
                        }
                        String iltname = ilt.getString("IltName");
                        Long startDate = ilt.getLong("startDate");
                        Long endDate = ilt.getLong("endDate");
                        Long updated = System.currentTimeMillis() / 1000;
                        // Turns the start date and day count into a JSON array of day strings for
                        // storage.
                        String trainingDates = getTrainingDates(startDate, ilt.getInt("dayCount"));
                        ContentValues trainingValues = new ContentValues();
                        trainingValues.put("trainingID", trainingID);
                        trainingValues.put("userID", mUserID);
                        trainingValues.put("timestamp", updated);

                        trainingValues.put("trainingName", iltname);
                        trainingValues.put("type", trainingType);
                        trainingValues.put("trainingDates", trainingDates);
                        SaveTrainings(trainingID, updated, iltname, trainingType, trainingDates, startDate, endDate, trainername, locationname, trainingName);


                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calendar rows are keyed by the training id, so for a training with several ILT entries only
     * the first one processed creates a row; later entries, and later syncs, only make sure the
     * user is linked to the training.
     */
    private void SaveTrainings(int trainingID, Long updated, String iltname, int trainingType, String trainingDates, long startDate, long endDate, String trainername, String locationname, String trainingCategoryName) {
        List<Calendar> trainings = Calendar.find(Calendar.class, "training_id=?", String.valueOf(trainingID));
        if (!trainings.isEmpty()) {
            List<UserTraining> uTrainings = UserTraining.find(UserTraining.class, "user_id = ?  and training_id = ?", String.valueOf(mUserID), String.valueOf(trainingID));
            if (!uTrainings.isEmpty()) {
                return;
            }
            UserTraining uTraining = new UserTraining(mUserID, trainingID, updated, updated);
            uTraining.save();
            return;
        }
        long id = trainingID;
        Calendar sessions = new Calendar(id, iltname, (short) trainingType, trainingDates, updated, updated, trainername, locationname, startDate, endDate, trainingCategoryName);
        sessions.save();
        Log.d("Tag", "Saved in CAlendar");
        UserTraining ctraining = new UserTraining(mUserID, id, updated, updated);
        ctraining.save();
    }

    /**
     * startDate is in seconds: each day adds 86,400 seconds and the sum is multiplied by 1000
     * because DateFormat.format takes milliseconds. Example: dayCount 3 gives offsets 0, 86400 and
     * 172800 seconds, three consecutive local dates in MM/dd/yyyy form inside a JSON array;
     * dayCount 0 gives "[]".
     */
    private String getTrainingDates(long startDate, int dayCount) {
        JSONArray dates = new JSONArray();


        for (int i = 0; i < dayCount; i++) {
            Log.d("tag", DateFormat.format("MM/dd/yyyy", startDate).toString());
            Log.d("tag", "abovee is the start date");
            dates.put(DateFormat.format("MM/dd/yyyy", (startDate + (i * 24 * 60 * 60)) * 1000).toString());
        }

        return dates.toString();
    }

    /**
     * Fourth step: when ASK_EXPERT is enabled, fetches the user's queries and replies, stores
     * them, then calls downloadAnnouncements; failure or a disabled feature skips straight to
     * announcements.
     */
    void downloadAskQueryResponse() {
        try {
            if (IsPreferencePresent("ASK_EXPERT")) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");

                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(10),
                            jsonBody,
                            postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    onDownloadAskExpertQueryManifestSuccess(response.toString());
                                    downloadAnnouncements();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    downloadAnnouncements();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                downloadAnnouncements();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects data to be an object. Stops when data is missing, or when its success field exists
     * and is anything but "1"; a missing success field is accepted. Only a non-empty result array
     * reaches saveAnnouncements, so an empty list from the server keeps the announcements already
     * stored.
     */
    public void onDownloadAnnouncementsSuccess(String response) {

        if (response == null) {
            return;
        }
        try {
            JSONObject response2 = new JSONObject(response);
            if (response2.has("data") == false) {
                return;
            }
            response2 = response2.getJSONObject("data");
            response2.has("message");
            if (response2.has("success") && !response2.getString("success").equals("1")) {
                return;
            }

            if (response2.has("result")) {
                JSONArray data = response2.getJSONArray("result");
                if (data.length() > 0) {
                    saveAnnouncements(data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored announcements: all rows are deleted before inserting, so an element that
     * fails to parse is simply absent afterwards. Each row uses the sync's user id and the current
     * time in seconds.
     */
    void saveAnnouncements(JSONArray announcements) {
        Announcement.deleteAll(Announcement.class);
        Log.d(LMSAPP, "Announcements: " + announcements);
        for (int i = 0; i < announcements.length(); i++) {
            try {
                JSONObject announcement = announcements.getJSONObject(i);

                JSONObject announcer = announcement.getJSONObject("announcer");
                Announcement announcement1 = new Announcement(mUserID, announcement.getString("title"), announcement.getString("message"), announcer.getString("name"), System.currentTimeMillis() / 1000);
                announcement1.save();


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(LMSAPP, "Exception encountered in saving announcements: " + e);
            }
        }
    }

    /**
     * Stops on error 1. Otherwise logs the data in 1000-character slices, because logcat cuts long
     * messages, then replaces every stored query reply when the array is non-empty. Slices for
     * 2500 characters: 0 to 1000, 1000 to 2000, 2000 to 2500; at exactly 2000 a final empty slice
     * is logged.
     */
    public void onDownloadAskExpertQueryManifestSuccess(String response) {

        Log.d(LMSAPP, "ask expert query response = " + response);
        JSONObject object;
        try {
            object = new JSONObject(response);
            int error = object.getInt("error");
            if (error == 1) {
                return;
            }
            JSONArray queryData = object.getJSONArray("data");
            Log.d(LMSAPP, "dataArray: ");
            for (int m = 0; m <= queryData.toString().length() / 1000; m++) {
                int start = m * 1000;
                int end = (m + 1) * 1000;
                end = end > queryData.toString().length() ? queryData.toString().length() : end;
                Log.d(LMSAPP, queryData.toString().substring(start, end));
            }
            if (queryData != null && queryData.length() > 0) {
                // Deletion happens only when new data exists, so an empty array leaves old
                // replies; items are inserted from last to first, giving the last array element
                // the lowest local id.
                UserQueryReply.deleteAll(UserQueryReply.class);
                for (int i = queryData.length() - 1; i >= 0; i--) {
                    JSONObject data = queryData.getJSONObject(i);
                    processAskExpertQueryManifest(data, i);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the user id from SharedPreferenceManager rather than the mUserID field, which this
     * local shadows. Entries without query or replied_by are skipped. A query counts as answered
     * when reply is not the text "null"; Android's org.json getString returns "null" for a JSON
     * null, so unanswered queries arrive that way.
     */
    void processAskExpertQueryManifest(JSONObject userQueryReply, int pos) {


        long mUserID = new SharedPreferenceManager(LMP.this).getUserID();
        JSONObject queryData, receiver;
        boolean isAnswered = false;
        if (userQueryReply.has("query") == false) {
            return;
        }
        try {
            queryData = userQueryReply.getJSONObject("query");
            if (userQueryReply.has("replied_by") == false) {
                return;
            }
            receiver = userQueryReply.getJSONObject("replied_by");

            if (!queryData.getString("reply").equals("null")) {
                isAnswered = true;
            }

            UserQueryReply currentUserQueryReply = new UserQueryReply(userQueryReply.getLong("id"), queryData.getString("subject"), queryData.getString("query"),
                    userQueryReply.getLong("id"), queryData.getString("reply"), mUserID, receiver.getString("name"), null, null, isAnswered == true ? 1 : 0, 0, 1);
            currentUserQueryReply.save();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Fifth step: when ANNOUNCEMENTS is enabled, fetches and stores announcements, then calls
     * downloadTrainingManifest; failure or a disabled feature goes straight there.
     */
    void downloadAnnouncements() {

        try {
            if (IsPreferencePresent("ANNOUNCEMENTS")) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");

                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(9),
                            jsonBody, postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d(LMSAPP, "Announcements response: " + response);
                                    onDownloadAnnouncementsSuccess(response.toString());
                                    downloadTrainingManifest();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            downloadTrainingManifest();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                downloadTrainingManifest();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step and the one that notifies the caller: when TRAINING is enabled it fetches the
     * training manifest, saves it, sets status "success" and sends result code 0; a failed
     * request, a JSON problem or a disabled feature sends code 0 without setting status. The
     * receiver must have been set by downloadCourseManifest before this runs.
     */
    void downloadTrainingManifest() {
        try {
            if (IsPreferencePresent("TRAINING")) {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("token", mToken);
                    Map<String, String> postHeaders = new HashMap<>();
                    postHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    postHeaders.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
                    postHeaders.put("Content-Language", "en-US");
                    Log.d("TrainingManifest:", "requesting training manifest");
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            mDomainName + LMP.getInstance().getApiURL(5),
                            jsonBody, postHeaders,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    Log.d("LMP::downloadTrainingManifest", String.valueOf(response));
                                    onDownloadTrainingManifestSuccess(response.toString());
                                    // status is set once parsing returns, even when parsing
                                    // stopped on an error, since onDownloadTrainingManifestSuccess
                                    // catches its own exceptions.
                                    bundle.putString("status", "success");

                                    Log.d("LMP::downloadTrainingManifest", "trainings saved. moving to result receiver");
                                    // updating result receiver
                                    mResultReceiver.send(0, bundle);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // updating result receiver
                            mResultReceiver.send(0, bundle);
                        }
                    });
                } catch (JSONException e) {
                    // updating result receiver
                    mResultReceiver.send(0, bundle);//Update UI
                    e.printStackTrace();
                }
            } else {
                // updating result receiver
                mResultReceiver.send(0, bundle);
            }
        } catch (JSONException e) {
            // updating result receiver
            mResultReceiver.send(0, bundle);//Update UI

            e.printStackTrace();
        }
    }


    /**
     * Logs the raw response in 1000-character slices, then stops on an empty string or error 1 and
     * saves the data array when present. JSON errors are caught here, so callers cannot tell a
     * stored manifest from a rejected one.
     */
    public void onDownloadTrainingManifestSuccess(String response) {

        Log.d(LMSAPP, "TrainingManifest response:");
        for (int m = 0; m <= response.length() / 1000; m++) {
            int start = m * 1000;
            int end = (m + 1) * 1000;
            end = end > response.length() ? response.length() : end;
            Log.d(LMSAPP, response.substring(start, end));
        }
        Log.d(LMSAPP, "training RESPONSE " + response);
        JSONObject object;
        JSONArray data;
        try {
            if (response.isEmpty()) {
                return;
            }
            object = new JSONObject(response);
            int hasError = object.getInt("error");
            Log.d("DownloadTraining:", "Error");

            if (hasError == 1) {
                return;
            }
            if (object.has("data")) {
                data = object.getJSONArray("data");
                Log.d("DT:", "noError");
                saveTrainingManifest(data);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * For each training it stores the category and training, then its courses and papers through
     * the same parsers as the course and paper manifests but tagged with the training id, and
     * links the user. After all are saved, trainings absent from this list are removed. An empty
     * list returns before that removal, and a missing key aborts the remaining trainings and the
     * removal as well.
     */
    void saveTrainingManifest(JSONArray data) {
        try {
            int count = data.length();
            if (count == 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                JSONObject value = data.getJSONObject(i);
                int id = value.getInt("id");
                int trainingCategoryId = value.getInt("training_category_id");
                long created = value.getLong("training_created_date");
                long endDate = value.getLong("end_date");
                String trainingName = value.getString("name");
                String trainingDescription = value.getString("description");
                String trainingcategoryName = value.getString("training_category_name");

                JSONObject trainingObject = value.getJSONObject("training_objects");

                JSONArray courses = trainingObject.getJSONArray("courses");
                JSONArray papers = trainingObject.getJSONArray("assessments");
                Log.d("DTM:", String.valueOf(courses));
                long updated = System.currentTimeMillis() / 1000;

                SaveTrainingCategory(trainingCategoryId, trainingcategoryName, updated);
                SaveTraining(id, trainingName, trainingCategoryId, trainingDescription, endDate, created);

                saveCourseSessions((int) mUserID, courses, null, id);
                SaveAssessmentSessions((int) mUserID, papers, null, id);

                SaveUserTraining((int) mUserID, id, updated);

            }

            removeDeletedTrainings(data);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every stored Training whose id is not among the ids in data, or all trainings when
     * data is null; categories, training objects and user links of removed trainings stay in
     * place. Each stored training is compared against the full array, so the cost grows with both
     * counts.
     */
    public void removeDeletedTrainings(JSONArray data) throws JSONException {
        List<Training> trainings = Training.findWithQuery(Training.class, "SELECT * FROM training");

        for (Training training : trainings) {
            long tempTrainingID = training.getId();
            boolean found = false;
            if (data == null) {
                training.delete();
                continue;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonTrainingData = data.getJSONObject(i);
                int trainingID = jsonTrainingData.getInt("id");
                if (tempTrainingID == trainingID) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                training.delete();
            }
        }
    }


    /**
     * Creates the user-training link once; later syncs find it and return.
     */
    private void SaveUserTraining(int mUserID, int trainingID, long updated) {
        List<UserTraining> userTrainings = UserTraining.find(UserTraining.class, "user_id=? and training_id=?", String.valueOf(mUserID), String.valueOf(trainingID));
        if (!userTrainings.isEmpty()) {
            return;
        }
        UserTraining userTraining = new UserTraining(mUserID, trainingID, updated, updated);
        userTraining.save();
    }

    /**
     * Upsert keyed on the server id; an existing training gets all its fields refreshed, including
     * created from the server's creation date.
     */
    private void SaveTraining(int trainingID, String trainingName, int trainingCategoryId, String trainingDescription, long endDate, long createdDate) {
        Training training = Training.findById(Training.class, trainingID);
        if (training != null) {
            training.name = trainingName;
            training.description = trainingDescription;
            training.trainingCategoryId = trainingCategoryId;
            training.endDate = endDate;
            training.created = createdDate;
            training.save();
        } else {
            training = new Training(trainingName, trainingDescription, trainingCategoryId, endDate, createdDate);
            training.setId((long) trainingID);
            training.save();
        }
    }

    /**
     * Insert-only: a category already stored keeps its first name even if the server sends a
     * different one.
     */
    private void SaveTrainingCategory(int trainingCategoryId, String trainingcategoryName, long updated) {
        TrainingCategory trainingCategory = TrainingCategory.findById(TrainingCategory.class, trainingCategoryId);
        if (trainingCategory != null) {
            return;
        }
        trainingCategory = new TrainingCategory(trainingcategoryName, updated);
        trainingCategory.setId((long) trainingCategoryId);
        trainingCategory.save();
    }

    /**
     * Builds the content download URL for one course and hands it to the DownloadContent service.
     * The space check must return exactly "No more space needed", otherwise nothing starts. The
     * token comes from the field set by downloadCourseManifest, so it is null until a sync has run
     * in this process. The position extra is the constant 1; the position argument only feeds
     * getCourseModel.
     */
    public void downloadCourseContent(Context mContext, long courseID, int position) {
        CourseModel courseModel = CourseUtils.getCourseModel(mContext, courseID, position);
        String domainName = LMP.getInstance().getDomainName();
        // getContentSize must hold a numeric string; Double.parseDouble throws
        // NumberFormatException otherwise, before any download starts.
        String hasSpace = CourseUtils.hasSpaceToDownloadCourse(mContext, domainName, courseModel.getId(), courseModel.getContentId(), courseModel.getType(), Double.parseDouble(courseModel.getContentSize()), 1);
        if (!hasSpace.equals("No more space needed")) {
            Log.d("downloadCourseContent","no space");
            return;
        }
        long contentId = courseModel.getContentId();
        int contentType = courseModel.getType();
        long courseId = courseModel.getId();

        // Example: contentId 12, type 1 and course 40 give the getContent route followed by
        // &contentID=12&contentType=1&courseID=40, with the token added only to the URL passed to
        // the service.
        String link = domainName + LMP.getInstance().getApiURL(6) + "&contentID=" + contentId + "&contentType=" + contentType + "&courseID=" + courseId;
        String url = link + "&token=" + mToken;

        Intent intent = new Intent(mContext, DownloadContent.class);
        intent.putExtra("link", url);
        intent.putExtra("id", courseId);
        intent.putExtra("type", contentType);
        intent.putExtra("position", 1);
        intent.putExtra("context", "course_session");
        // the token is left out of the logged link
        Log.d("CSM:downloadCourse:link", link);

        // startService hands the work to the service, so this method returns without waiting for
        // the download.
        mContext.startService(intent);
    }
}
