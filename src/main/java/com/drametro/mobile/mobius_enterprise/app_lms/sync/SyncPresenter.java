/*
 * Runs one sync pass for the learning app. It first uploads any pending course and paper data,
 * then walks a fixed chain of downloads (course manifest, paper manifest, calendar, ask-expert
 * replies, announcements, training manifest) that ends in updateLastSync. SyncModel does the
 * network and database work and calls back into the listener methods here, and most callbacks
 * start the next request, so the chain advances only through those calls. Course and paper
 * manifests are compared with the training IDs on the device to build shared download and expiry
 * lists, which updateLastSync and reset empty again. A version or bytecasting error from the
 * server leads to a forward sync, a hard reset and a jump to SetupActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with SyncModel as its listener in the constructor; the overridden callbacks receive
 * the model's results and decide which request comes next.
 */
public class SyncPresenter implements SyncModel.IOnSyncModelListener {

    /**
     * Both spellings, with and without the full stop, are searched for in a course manifest error
     * before the expired-course cleanup is chosen.
     */
    public static final String NO_NEW_COURSES_AVAILABLE = "No new courses available.";
    public static final String NO_NEW_COURSES_AVAILABLE1 = "No new courses available";
    public static final String AN_ERROR_OCCURRED_DOWNLOADING_COURSE_MANIFEST = "an error occurred downloading course manifest";
    public static final String COULD_NOT_DOWNLOAD_ANNOUNCEMENTS = "Could not download announcements";
    public static final String YOUR_COURSE_LIST_UPDATED_SUCCESSFULLY = "Your Course List updated successfully.";
    public static final String NO_TRAINING_ASSIGNED = "No training assigned.";
    public static final String ANNOUNCEMENTS_DOWNLOADED_SUCCESSFULLY = "Announcements downloaded successfully";
    public static final String YOUR_TRAINING_LIST_UPDATED_SUCCESSFULLY = "Your Training List updated successfully.";
    public static final String NO_NEW_ASSESSMENTS = "No new assessments!";
    public static final String ASK_EXPERT_RESPONSES_DOWNLOADED_SUCCESSFULLY = "Ask Expert Responses downloaded successfully";
    public static final String ANNOUNCEMENTS_SERVER_ISSUE = "Announcements: Server Issue.";
    public static final String COURSE_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Course: Internet error. Please check the connection.";
    public static final String TRAININGS_SERVER_ISSUE_PLEASE_TRY_AGAIN_LATER = "Trainings: Server issue. Please try again later.";
    public static final String TRAININGS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Trainings: Internet error. Please check the connection.";
    public static final String TRAININGS_FAULTY_RESPONSE_PLEASE_TRY_SYNCING_AGAIN_LATER = "Trainings: Faulty response, please try syncing again later.";
    public static final String TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE = "Trainings: Unknown Problem. Try again later. Code: ";
    public static final String ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "AskExpertQuery: Internet error. Please check the connection.";
    public static final String ASK_EXPERT_QUERY_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME = "AskExpertQuery: Server issue. Please try again after sometime.";
    public static final String ASK_EXPERT_NO_QUERY_FOUND = "Ask Expert: No query found";
    public static final String ANNOUNCEMENTS_FAULTY_RESPONSE_FROM_SERVER_KINDLY_SYNC_AGAIN_LATER = "Announcements: Faulty response from server. Kindly sync again later.";
    public static final String ANNOUNCEMENTS_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME = "Announcements: Server issue. Please try again after sometime.";
    public static final String ANNOUNCEMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Announcements: Internet error. Please check the connection.";
    public static final String COURSE_CLEANUP_INTERNET_CONNECTION = "Content Cleanup: Internet error. Please check the connection.";
    public static final String FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_CLEANUP_RESPONSE = "Faulty response from server for course cleanup response.";
    public static final String ANNOUNCEMENTS_UNKNOWN_ERROR_OCCURRED_KINDLY_TRY_AGAIN_LATER = "Announcements: Unknown error occurred. Kindly try again later.";
    /**
     * Log tag shared by most log lines in this class; a few lines pass the same literal text
     * directly instead.
     */
    public static final String LMSAPP = "LMSAPP";
    public static final String FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_RESPONSE = "Faulty response from server for course response.";
    public static final String FAULTY_RESPONSE_FROM_SERVER_FOR_ASSESSMENT_RESPONSE = "Faulty response from server for assessment response.";
    public static final String ASSESSMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION = "Assessments: Internet error. Please check the connection.";
    public static final String YOUR_ASSESSMENT_LIST_UPDATED_SUCCESSFULLY = "Your Assessment List updated successfully.";
    // chunk size used when logging long responses
    public static final int LOG_SLICE_LENGTH = 2000;
    private ISyncView mSyncView;
    private Context mContext;
    private SyncModel mSyncModel;
    /**
     * mExpiredCoursesList holds course IDs from getCourseId or getExpiredCourseList that are due
     * for deletion. mCourseIDList holds manifest training_object_id values still to be saved. Both
     * fill up during one pass and are emptied in updateLastSync and reset.
     */
    private List<Integer> mExpiredCoursesList, mCourseIDList;
    /**
     * mCourseData and mPaperData are the pending upload arrays read from the model in forwardSync.
     * mcourseArray and mPaperArray hold the "data" arrays of the last course and paper manifests
     * for the later save calls. mAskExpertQueryData is only read in the forwardSync null check and
     * set to an empty array by reset.
     */
    private JSONArray mCourseData, mPaperData, mPaperArray, mAskExpertQueryData, mcourseArray;
    /**
     * Training IDs from the paper manifest that are not yet on the device; cleared at the end of
     * each pass.
     */
    private List<Integer> mDownloadablePapersList;
    /**
     * Paper training IDs, stored as Long, that are due for deletion. ClearPapers replaces this
     * list with whatever the model returns, which may be null.
     */
    private List<Long> mExpiredPapersList;
    /**
     * Upload payload, built anew in each forwardSync that has data to send.
     */
    private JSONObject mSyncData;
    /**
     * Set to 1 by onVersionSyncError and not set back anywhere in this class; onUploadSyncSuccess
     * checks it to choose between a hard reset and a normal download pass.
     */
    private int VERSION_ERROR = 0;

    /**
     * Same pattern as VERSION_ERROR, set by onBytecastingSyncError; when both are 1 the version
     * flag is checked first.
     */
    private int BYTECASTING_ERROR = 0;

    /**
     * Creates the model with this presenter as its listener and starts with empty lists; the JSON
     * fields stay null until forwardSync or reset assigns them.
     */
    public SyncPresenter(ISyncView mSyncView, Context mContext) {
        this.mSyncView = mSyncView;
        this.mContext = mContext;

        mSyncModel = new SyncModel(this.mContext, this);
        mExpiredCoursesList = new ArrayList<>();
        mCourseIDList = new ArrayList<>();
        mExpiredPapersList = new ArrayList<>();
        mDownloadablePapersList = new ArrayList<>();
    }

    /**
     * The model turns logoutTime into the status text that the view shows.
     */
    void updateLastSyncDetails(long logoutTime) {
        mSyncView.setSyncStatus(mSyncModel.getLastSyncDetails(logoutTime));
    }

    /**
     * The save calls in this class narrow this long to int.
     */
    long getUserID() {
        return mSyncModel.getUserID();
    }

    void softReset() {
        mSyncModel.softReset();
    }

    /**
     * Called by forwardSync when nothing is pending and by onUploadSyncSuccess after a normal
     * upload.
     */
    void mediumReset() {
        mSyncModel.mediumReset();
    }

    public String getToken() {
        return mSyncModel.getToken();
    }

    /**
     * Starts a sync pass. Callers inside this class pass the two error flags, which are 1 after a
     * server version or bytecasting error. Content cleanup runs first, then the view is put in a
     * waiting state, then the pending data decides between uploading and going straight to the
     * course manifest.
     */
    void forwardSync(int version, int bytecasting) {

        ProcessContentAutoDeletion();
        mSyncView.setSyncStatus("");
        mSyncView.setMessage(null, R.string.wait, 0);
        mSyncView.setStatus("", -1);

        mCourseData = mSyncModel.getCourseData();
        mPaperData = mSyncModel.getPaperData();
        Log.d("SyncPaper:", String.valueOf(mPaperData));
        // The upload is skipped only when all three arrays are null; an empty array from the
        // model, or the empty mAskExpertQueryData set by reset, still leads to an upload.
        if (mCourseData == null && mPaperData == null && mAskExpertQueryData == null) {
            Log.d(LMSAPP, "no data to sync so downloading course manifest");
            // With nothing to upload, the pending data is reset here, as in onUploadSyncSuccess,
            // before either reset branch or the manifest download runs.
            mediumReset();
            if (version == 1) {
                Log.d("LMS/aPp", "version forward sync complete");
                // Order matters: the login and fragment preferences are written, the app data is
                // hard reset, and only then is SetupActivity started, so the new activity starts
                // after both are cleared.
                SyncFragment.changeEmptyFragmentMessage(0);
                setBoolSharedPref("isLoggedIn", false);
                setIntSharedPref("fragment", -9999);
                Log.d("LMS/aPp", "preference clear on version error");
                Log.d("LMS/aPp", "calling hard reset");
                LMP.getInstance().hardReset();
                Log.d("LMS/aPp", "hard reset coomplete redirecting to home page");
                Intent intent = new Intent(mContext, SetupActivity.class);
                // The extra key is used exactly as spelled here, and onUploadSyncSuccess uses the
                // same key; whatever reads the intent must match it.
                intent.putExtra("VERSION_EROOR", version);

                mContext.startActivity(intent);

            } else if (bytecasting == 1) {
                SyncFragment.changeEmptyFragmentMessage(0);
                setBoolSharedPref("isLoggedIn", false);
                setIntSharedPref("fragment", -9999);
                LMP.getInstance().hardReset();
                Intent intent = new Intent(mContext, SetupActivity.class);
                intent.putExtra("BYTECASTING_EXPIRED", bytecasting);

                mContext.startActivity(intent);
            } else {
                // The normal case: nothing to upload, so the download chain starts at the course
                // manifest.
                DownloadCourseManifest();
            }
            return;
        }
        mSyncData = new JSONObject();

        try {
            // A JSONException on any put is only printed, and the upload still goes out with the
            // fields added before it.
            mSyncData.put("token", mSyncModel.getToken());
            mSyncData.put("courseData", mCourseData);
            mSyncData.put("paperData", mPaperData);
            // old_api_sync is added only when a flag is 1; a normal pass sends just token,
            // courseData and paperData.
            if (version == 1) {
                mSyncData.put("old_api_sync", version);

            }
            if (bytecasting == 1) {
                mSyncData.put("old_api_sync", version);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LMSAPP, "data to be synced has been collected");
        Log.d(LMSAPP, "courseData = " + mCourseData + ", paperData = " + mPaperData);
        // The reply arrives in onUploadSyncSuccess or onUploadSyncError. Both lead on to the
        // course manifest, except that a success with a flag set ends in the hard reset.
        mSyncModel.uploadSyncData(mSyncData);
    }

    @Override
    public void onUploadSyncSuccess(JSONObject response) {
        if (VERSION_ERROR == 1) {
            Log.d("LMS/aPp", "version forward sync complete");
            SyncFragment.changeEmptyFragmentMessage(0);
            setBoolSharedPref("isLoggedIn", false);
            setIntSharedPref("fragment", -9999);
            Log.d("LMS/aPp", "preference clear on version error");
            Log.d("LMS/aPp", "calling hard reset");
            LMP.getInstance().hardReset();
            Log.d("LMS/aPp", "hard reset coomplete redirecting to home page");
            Intent intent = new Intent(mContext, SetupActivity.class);
            intent.putExtra("VERSION_EROOR", VERSION_ERROR);

            mContext.startActivity(intent);

        } else if (BYTECASTING_ERROR == 1) {

            SyncFragment.changeEmptyFragmentMessage(0);
            setBoolSharedPref("isLoggedIn", false);
            setIntSharedPref("fragment", -9999);
            LMP.getInstance().hardReset();
            Intent intent = new Intent(mContext, SetupActivity.class);
            intent.putExtra("BYTECASTING_EXPIRED", BYTECASTING_ERROR);

            mContext.startActivity(intent);

        } else {
            // mediumReset runs before the reply is read, so pending data is reset even when the
            // reply cannot be parsed.
            mediumReset();
            try {
                // A missing "success" object throws and lands in the catch, which also downloads
                // the manifest, so any reply shape moves the chain on.
                JSONObject object = response.getJSONObject("success");
                // If either flag is false, the manifest download still runs, as it does after a
                // JSON failure.
                if (object.getBoolean("course") && object.getBoolean("paper")) {
                    Log.d(LMSAPP, "forward sync was successful");
                    Log.d(LMSAPP, "now marking the data that was synced");
                    Log.d(LMSAPP, "synced data marked, now downloading course manifest");
                }
                DownloadCourseManifest();
            } catch (JSONException e) {
                e.printStackTrace();
                DownloadCourseManifest();
            }
        }
    }

    @Override
    public void onUploadSyncError(String message) {
        // An upload failure does not stop the pass: the course manifest is requested anyway, even
        // when an error flag is set, so no hard reset follows in that case.
        DownloadCourseManifest();
    }

    /**
     * The two auto-deletion log callbacks only show toasts and do not start another request, so
     * this cleanup runs beside the sync chain rather than as a step in it.
     */
    private void ProcessContentAutoDeletion() {
        mSyncModel.processContentAutoDelete();
    }

    /**
     * Public entry to the download chain; the reply is handled by the course manifest callbacks
     * below.
     */
    public void DownloadCourseManifest() {
        Log.d(LMSAPP, "service to download course manifest called");
        mSyncModel.downloadCourseManifest();
    }

    @Override
    public void onSendAutoDeletionLogsSuccess(JSONObject response, int courseDeleted) {
        Log.d(LMSAPP, "onSendAutoDeletionLogsSuccess");
        Log.d(LMSAPP, "response = " + response);
        Log.d(LMSAPP, "count = " + courseDeleted);
        try {
            if (response.getInt("error") == 1) {
                String msg = response.getString("msg");
                if (msg != null) {
                    JSONObject issueObj = new JSONObject(response.getString("msg"));
                    Log.d(LMSAPP, "Content Auto-Cleanup issueObj : " + issueObj);
                    Iterator<String> keys = issueObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Log.d(LMSAPP, "Content Auto-Cleanup: " + issueObj.getString(key));
                        mSyncView.showToast("Content Auto-Cleanup: " + issueObj.getString(key), -1);
                    }
                }
            } else {
                Log.d(LMSAPP, "Logs Saved : " + courseDeleted);
                mSyncView.showToast("Content Auto-Cleanup: " + courseDeleted + " expired courses removed", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendAutoDeletionLogsError(String error, String message) {
        // A null error is treated as no connection and any other text as a bad reply; the log
        // lines reuse the CourseManifest wording.
        Log.d(LMSAPP, "CourseManifest Error Response: " + error);
        if (error == null) {
            Log.d(LMSAPP, "CourseManifest null response ");
            mSyncView.showToast(COURSE_CLEANUP_INTERNET_CONNECTION, -1);
        } else {
            Log.d(LMSAPP, "Invalid JSON received as response: " + error);
            mSyncView.showToast(FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_CLEANUP_RESPONSE, -1);
        }
    }

    @Override
    public void onDownloadCourseManifestSuccess(JSONObject response) throws JSONException {
        Log.d(LMSAPP, "course manifest was downloaded");
        Log.d(LMSAPP, "course manifest = " + response.toString());
        // A version or bytecasting error starts a forward sync again. This method then still shows
        // the messages but does not go on to the paper manifest, so only one chain runs.
        if (response.getInt("error") == 1) {
            boolean restarted = false;
            if (response.has("version_error") && response.getInt("version_error") == 1) {
                onVersionSyncError();
                restarted = true;
            }
            if (response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1) {
                onBytecastingSyncError();
                restarted = true;
            }
            // "msg" must be a JSON object encoded as a string; each value is reworded and shown
            // with the prefix "Course: ".
            String msg = response.getString("msg");
            if (msg != null) {
                JSONObject issueObj = new JSONObject(response.getString("msg"));
                Iterator<String> keys = issueObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    msg = issueObj.getString(key);
                    // The word error is swapped for "not syncing" in three rounds: first with a
                    // trailing space, then with a colon, then bare, so the space or colon is
                    // removed along with the word. "Error 404" becomes "not syncing404", "Error:
                    // timeout" becomes "not syncing timeout", and "server error" becomes "server
                    // not syncing". The same three lines recur in the paper, ask-expert and
                    // training handlers.
                    msg = msg.replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing");
                    msg = msg.replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing");
                    msg = msg.replaceAll("Error", "not syncing").replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");

                    mSyncView.showToast("Course: " + msg, -1);
                    // Called once per message key, with 1 as the last argument here and 3 in the
                    // paper manifest handler.
                    mSyncModel.removeDeletedTrainingObjects(null, -1, 1);
                }
            } else {
                mSyncView.showToast(AN_ERROR_OCCURRED_DOWNLOADING_COURSE_MANIFEST, -1);
            }
            // Sync is re-enabled on this error path while the chain carries on.
            mSyncView.enableSync(true);
            if (!restarted) {
                DownloadPaperManifest();
            }
        } else {
            Log.d(LMSAPP, "processing the course manifest");
            if (response.has("data")) {
                // The manifest array is kept in mcourseArray because the save methods read it
                // later, after the comparison.
                mcourseArray = response.getJSONArray("data");
                mSyncView.showToast(YOUR_COURSE_LIST_UPDATED_SUCCESSFULLY, -1);
                ProcessCourses();
            } else {
                // A reply without "data" skips the comparison and goes to the paper manifest.
                DownloadPaperManifest();
            }
        }
    }

    @Override
    public void onDownloadCourseManifestError(String error) throws JSONException {
        Log.d(LMSAPP, "CourseManifest Error Response: " + error);
        if (error == null) {
            mSyncView.showToast(COURSE_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
            DownloadPaperManifest();
        } else if (error.contains("error")) {
            if (error.contains(NO_NEW_COURSES_AVAILABLE) || error.contains(NO_NEW_COURSES_AVAILABLE1)) {
                Log.d(LMSAPP, "no new courses are available so clean up the courses that have expired");
                mSyncView.showToast(NO_NEW_COURSES_AVAILABLE, -1);
                //clean up the courses that have expired
                ClearCourses();
            } else {
                Log.d(LMSAPP, AN_ERROR_OCCURRED_DOWNLOADING_COURSE_MANIFEST);
                Log.d(LMSAPP, error);
                DownloadPaperManifest();
            }
        } else {
            Log.d("LMSAPP", "Invalid JSON received as response: " + error);
            mSyncView.showToast(FAULTY_RESPONSE_FROM_SERVER_FOR_COURSE_RESPONSE, -1);
            DownloadPaperManifest();
        }
    }

    /**
     * Used when the device has no courses. Entries that fail to parse are skipped. If none yields
     * an ID, the paper manifest is requested directly from the model. Otherwise the whole manifest
     * array is saved with a null ID list, unlike SaveRequiredCourseSessions, which passes
     * mCourseIDList.
     */
    private void SaveAllCourseSessionsInManifest() throws JSONException {
        JSONObject courseObj;
        int trainingId;
        for (int i = 0; i < mcourseArray.length(); i++) {
            try {
                courseObj = mcourseArray.getJSONObject(i);
                trainingId = courseObj.getInt("training_object_id");
                mCourseIDList.add(trainingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mCourseIDList.size() == 0) {
            Log.d("LMSAPP_courses", "no course sessions available so downloading assessment manifest");
            mSyncModel.downloadPaperManifest();
            return;
        }
        mSyncModel.saveCourseSessions((int) getUserID(), mcourseArray, null, -1);
    }

    /**
     * Compares the manifest with the training IDs on the device. Manifest IDs not on the device go
     * to mCourseIDList, and device IDs missing from the manifest are mapped to course IDs and go
     * to mExpiredCoursesList. Example: device [5, 7] and manifest [7, 9] give a download list of
     * [9] and an expiry list holding the course ID of training 5. DeleteExpiredCourses then
     * removes the expired courses before the new ones are saved.
     */
    private void ProcessCourses() throws JSONException {
        // represents the training ids that are present in the device and which are being retrieved from the database
        List<Integer> trainingIds = mSyncModel.getTrainingIDList();

        int courseTrainingObjectId;

        //if there are no courses present in the device so download all courses
        if (trainingIds == null) {
            Log.d("LMSAPP", "downloading all courses");
            SaveAllCourseSessionsInManifest();
            return;
        }

        Log.d("LMSAPP", "there are some courses present in the device, now preparing the list of courses to be downloaded and deleted.");

        JSONObject courseObj = null;
        boolean found = false;


        //checking if the courses that are in the manifest are present in the device or not
        for (int i = 0; i < mcourseArray.length(); i++) {
            found = false;
            try {
                //current training in the course manifest
                courseObj = mcourseArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // A missing training_object_id throws out of this method to the manifest callback.
            courseTrainingObjectId = courseObj.getInt("training_object_id");
            for (int j = 0; j < trainingIds.size(); j++) {
                int training_id = trainingIds.get(j);
                Log.d(LMSAPP, "training object id in manifest, database = (" + String.valueOf(courseTrainingObjectId) + ", " + String.valueOf(training_id) + ")");
                if (training_id == courseTrainingObjectId) {
                    Log.d(LMSAPP, "training object was found");
                    found = true;
                    break;
                }
            }
            //the training object id is not present in the database and also not found in the download list
            if (!found && !mCourseIDList.contains(courseTrainingObjectId)) {
                Log.d(LMSAPP, "training object was not founding so needs to be downloaded");
                mCourseIDList.add(courseTrainingObjectId);
            }
        }

        //checking if the course sessions that are currently in the device are present in the manifest. if not, delete them.
        for (int i = 0; i < trainingIds.size(); i++) {
            int training_id = trainingIds.get(i);
            found = false;
            //searching for the course in the course manifest which has the training id
            for (int j = 0; j < mcourseArray.length(); j++) {
                try {
                    courseObj = mcourseArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (training_id == courseObj.getInt("training_object_id")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                //a course session was found in the device that is not present in the course manifest, so it has expired
                //if it is already in the list of courses to be deleted, it is not added again and the next entry is skipped
                int expiredCourseId = mSyncModel.getCourseId(training_id);
                if (mExpiredCoursesList.contains(expiredCourseId)) {
                    i++;
                } else {
                    mExpiredCoursesList.add(expiredCourseId);
                }
            }
        }
        Log.d("LMSAPP", "download and delete list of courses is ready");
        DeleteExpiredCourses();
    }

    /**
     * Uses the compared mCourseIDList, so only courses new to the device are saved; with nothing
     * new the chain moves on to the paper manifest.
     */
    private void SaveRequiredCourseSessions() throws JSONException {
        if (mCourseIDList.size() == 0) {
            Log.d("LMSAPP", "download list is empty so downloading paper manifest");
            DownloadPaperManifest();
            return;
        }
        mSyncModel.saveCourseSessions((int) getUserID(), mcourseArray, mCourseIDList, -1);
    }

    /**
     * Deletes each expired course in three steps: course file, database row, cover image. Each
     * step runs only if the one before succeeded; a failure shows a toast and returns before
     * SaveRequiredCourseSessions. With an empty list it goes straight to that save.
     */
    private void DeleteExpiredCourses() throws JSONException {
        Log.d("LMSAPP", "deleting expired courses");
        int contentType;
        if (mExpiredCoursesList.size() > 0) {
            for (int i = 0; i < mExpiredCoursesList.size(); i++) {
                // A type of 0 for any course ends the loop at that entry, so later entries in the
                // list are not deleted in this pass.
                contentType = mSyncModel.getCourseType(mExpiredCoursesList.get(i));
                // no course sessions to delete so go to the next step of downloading required course sessions
                if (contentType == 0) {
                    SaveRequiredCourseSessions();
                    return;
                }
                // The path depends on the content type, so the type must be read before the
                // location.
                String courseLocation = mSyncModel.getCourseLocation(contentType, mExpiredCoursesList.get(i));
                String imageLocation = mSyncModel.getCoverImagePath(mSyncModel.getUserFolder(), mExpiredCoursesList.get(i));

                // course file was not deleted from the device
                if (!mSyncModel.deleteFile(courseLocation)) {
                    Log.d("LMSAPP", "an error occurred while deleting the course file");
                    mSyncView.showToast(null, R.string.error_deleting_course_file);
                    return;
                }

                // course file was deleted but was not deleted from the database
                if (!mSyncModel.deleteCourse(mExpiredCoursesList.get(i))) {
                    Log.d("LMSAPP", "an error occurred deleting the course from database");
                    mSyncView.showToast(null, R.string.error_deleting_course_database);
                    return;
                }
                // course file deleted but course cover image was not deleted from the device
                if (!mSyncModel.deleteFile(imageLocation)) {
                    Log.d("LMSAPP", "an error occurred deleting the cover image file");
                    mSyncView.showToast(null, R.string.error_deleting_image);
                    return;
                }
            }
        }
        Log.d("LMSAPP", "downloading required courses");
        SaveRequiredCourseSessions();
    }

    /**
     * Replaces mExpiredCoursesList with the model's list rather than adding to it; a null from the
     * model leaves the field null and skips deletion.
     */
    private void ClearCourses() throws JSONException {
        mExpiredCoursesList = mSyncModel.getExpiredCourseList();
        if (mExpiredCoursesList == null) {
            DownloadPaperManifest();
            return;
        }
        DeleteExpiredCourses();
    }

    private void DownloadPaperManifest() {
        Log.d("LMSAPP", "service to download paper manifest called");
        mSyncModel.downloadPaperManifest();
    }

    @Override
    public void onDownloadPaperManifestSuccess(JSONObject response) throws JSONException {
        Log.d(LMSAPP, "paper manifest Response:");
        // Logs in slices of LOG_SLICE_LENGTH characters, since logcat truncates long lines. For
        // example, 4500 characters gives loopTo 2 and slices 0-2000, 2000-4000 and 4000-4500. An
        // exact multiple ends with an empty slice.
        int loopTo = response.toString().length() / LOG_SLICE_LENGTH;
        for (int i = 0; i <= loopTo; i++) {
            int max = LOG_SLICE_LENGTH * (i + 1);
            if (max >= response.toString().length()) {
                Log.d(LMSAPP, response.toString().substring(LOG_SLICE_LENGTH * i));
            } else {
                Log.d(LMSAPP, response.toString().substring(LOG_SLICE_LENGTH * i, max));
            }
        }
        if (response.getInt("error") == 1) {
            String msg = response.getString("msg");
            if (msg != null) {
                JSONObject issueObj = new JSONObject(response.getString("msg"));
                Iterator<String> keys = issueObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    msg = issueObj.getString(key);
                    msg = msg.replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing");
                    msg = msg.replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing");
                    msg = msg.replaceAll("Error", "not syncing").replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");

                    mSyncView.showToast("Assessment: " + msg, -1);
                    // Called once per message key, with 3 as the last argument.
                    mSyncModel.removeDeletedTrainingObjects(null, -1, 3);
                }
            } else {
                mSyncView.showToast("Assessment: null received", -1);
            }
            mSyncView.enableSync(true);
            ClearPapers();
        } else {
            Log.d(LMSAPP, "processing the paper manifest");
            try {
                if (response.has("data")) {
                    mPaperArray = response.getJSONArray("data");
                    mSyncView.showToast(YOUR_ASSESSMENT_LIST_UPDATED_SUCCESSFULLY, -1);
                    // mPaperArray is read by ProcessPapers and later by the save calls.
                    ProcessPapers();
                } else {
                    ClearPapers();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ClearPapers();
            }
        }
    }

    @Override
    public void onDownloadPaperManifestError(String error) throws JSONException {
        Log.d(LMSAPP, "Error Response: " + error);
        if (error == null) {
            mSyncView.showToast(ASSESSMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
            ClearPapers();
        } else if (error.contains("error")) {
            //since there are no new papers available, start deleting the papers
            ClearPapers();
            mSyncView.showToast(NO_NEW_ASSESSMENTS, -1);
        } else {
            Log.d(LMSAPP, "Invalid JSON received as response");
            mSyncView.showToast(FAULTY_RESPONSE_FROM_SERVER_FOR_ASSESSMENT_RESPONSE, -1);
            ClearPapers();
        }
    }

    /**
     * As in ClearCourses, the model's list replaces the field, and a null skips straight to the
     * calendar manifest.
     */
    private void ClearPapers() throws JSONException {
        mExpiredPapersList = mSyncModel.getExpiredPapersList();
        if (mExpiredPapersList == null) {
            //there are no papers to cleanup so go to the next step of downloading calendar manifest
            Log.d("LMSAPP", "no papers to delete so downloading calendar manifest");
            DownloadCalendarManifest();
            return;
        }
        DeleteExpiredPapers();
    }

    /**
     * Passes each ID to the model without checking a result, then saves the new assessment
     * sessions; the instanceof test only chooses which line is logged.
     */
    private void DeleteExpiredPapers() throws JSONException {
        if (mExpiredPapersList.size() > 0) {
            for (int i = 0; i < mExpiredPapersList.size(); i++) {
                if (mExpiredPapersList.get(i) instanceof Long) {
                    Log.d(LMSAPP, "Deleting: " + String.valueOf(mExpiredPapersList.get(i)));
                } else {
                    Log.d(LMSAPP, "Not Long");
                }
                mSyncModel.deleteExpiredPapers(mExpiredPapersList.get(i));
            }
        }
        SaveRequiredAssessmentSessions();
    }

    /**
     * Mirrors SaveRequiredCourseSessions for papers: only IDs in mDownloadablePapersList are
     * saved, and an empty list moves on to the calendar manifest.
     */
    private void SaveRequiredAssessmentSessions() throws JSONException {
        if (mDownloadablePapersList.size() == 0) {
            DownloadCalendarManifest();
            return;
        }
        mSyncModel.SaveAssessmentSessions((int) getUserID(), mPaperArray, mDownloadablePapersList, -1);
    }

    private void DownloadCalendarManifest() {
        Log.d(LMSAPP, "service to download calendar manifest called");
        mSyncModel.downloadCalendarManifest();
    }

    @Override
    public void onDownloadCalendarManifestSuccess(JSONObject response) {
        try {
            if (response.has("data")) {
                response = response.getJSONObject("data");
            }
            if (response.getInt("classroomCount") > 0) {
                JSONArray trainingData = response.getJSONArray("classroomTrainings");
                mSyncModel.saveTrainings(trainingData, 0);
            }
            if (response.getInt("digitalCount") > 0) {
                mSyncModel.saveTrainings(response.getJSONArray("digitalTrainings"), 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadAskQueryResponse();
    }

    @Override
    public void onDownloadCalendarManifestError(String error) {
        Log.d(LMSAPP, "DownloadCalendarManifest error: " + error);
        DownloadAskQueryResponse();
    }

    private void DownloadAskQueryResponse() {
        Log.d(LMSAPP, "service to download askexpertquery manifest called");
        mSyncModel.downloadAskQueryResponse();
    }

    @Override
    public void onDownloadAskExpertQueryManifestSuccess(String string) {
        Log.d(LMSAPP, "ask expert query response = " + string);
        try {
            JSONObject response = new JSONObject(string);
            if (response.getInt("error") == 1) {
                onDownloadAskExpertQueryManifestError(response.getString("msg"));
                DownloadAnnouncements();
                return;
            }
            JSONArray dataArray = response.getJSONArray("data");
            Log.d(LMSAPP, "dataArray: ");
            int loopTo = dataArray.toString().length() / LOG_SLICE_LENGTH;
            for (int i = 0; i <= loopTo; i++) {
                int max = LOG_SLICE_LENGTH * (i + 1);
                if (max >= dataArray.toString().length()) {
                    Log.d(LMSAPP, dataArray.toString().substring(LOG_SLICE_LENGTH * i));
                } else {
                    Log.d(LMSAPP, dataArray.toString().substring(LOG_SLICE_LENGTH * i, max));
                }
            }
            if (dataArray.length() > 0) {
                // Deleting before the loop means a non-empty reply fully replaces the stored
                // replies, while an empty one keeps the old rows.
                UserQueryReply.deleteAll(UserQueryReply.class);
                JSONObject object;
                for (int i = dataArray.length() - 1; i >= 0; i--) {
                    object = dataArray.getJSONObject(i);
                    mSyncModel.processAskExpertQueryManifest(object, i);
                }
            }
            // This toast follows any reply that parsed and had a "data" array, including an empty
            // one.
            mSyncView.showToast(ASK_EXPERT_RESPONSES_DOWNLOADED_SUCCESSFULLY, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadAnnouncements();
    }

    @Override
    public void onDownloadAskExpertQueryManifestError(String error) {
        if (error == null) {
            mSyncView.showToast(ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
        } else if (error.equals("com.android.volley.ServerError")) {
            mSyncView.showToast(ASK_EXPERT_QUERY_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME, -1);
        } else if (error.equals("com.android.volley.TimeoutError")) {
            mSyncView.showToast(ASK_EXPERT_QUERY_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
        } else {
            try {
                JSONObject object = new JSONObject(error);
                error = object.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            error = error.replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing");
            error = error.replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing");
            error = error.replaceAll("Error", "not syncing").replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");

            // On this branch the fixed ASK_EXPERT_NO_QUERY_FOUND text is shown, whatever the
            // server sent.
            if (error != null) {
                mSyncView.showToast(ASK_EXPERT_NO_QUERY_FOUND, -1);
            }
        }
    }

    @Override
    public void onDownloadAnnouncementsSuccess(String response) {
        if (response == null) {
            // COULD_NOT_DOWNLOAD_ANNOUNCEMENTS matches none of the Volley names checked there, so
            // the unknown-error toast is shown.
            onDownloadAnnouncementsError(COULD_NOT_DOWNLOAD_ANNOUNCEMENTS);
            DownloadTrainingManifest();
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (!object.has("data")) {
                onDownloadAnnouncementsError(COULD_NOT_DOWNLOAD_ANNOUNCEMENTS);
                DownloadTrainingManifest();
                return;
            }
            object = object.getJSONObject("data");

            if (object.has("message")) {
                String message = object.getString("message");
                if (!message.equals("")) {
                    mSyncView.showToast(message, -1);
                }
            }

            if (object.has("success")) {
                // getString returns a number as text, so both "1" and 1 pass; a missing "success"
                // key is not treated as failure.
                if (!object.getString("success").equals("1")) {
                    mSyncView.showToast(ANNOUNCEMENTS_SERVER_ISSUE, -1);
                    DownloadTrainingManifest();
                    return;
                }
            }

            if (object.has("result")) {
                JSONArray announcementData = object.getJSONArray("result");
                if (announcementData.length() > 0) {
                    mSyncView.showToast(ANNOUNCEMENTS_DOWNLOADED_SUCCESSFULLY, -1);
                    mSyncModel.saveAnnouncements(announcementData);
                }
            }
            DownloadTrainingManifest();
        } catch (JSONException e) {
            e.printStackTrace();
            DownloadTrainingManifest();
        }
    }

    @Override
    public void onDownloadAnnouncementsError(String error) {
        Log.d(LMSAPP, "DownloadAnnouncement error: " + error);
        if (error.equals("com.android.volley.ServerError")) {
            mSyncView.showToast(ANNOUNCEMENTS_SERVER_ISSUE_PLEASE_TRY_AGAIN_AFTER_SOMETIME, -1);
        } else if (error.equals("com.android.volley.TimeoutError")) {
            mSyncView.showToast(ANNOUNCEMENTS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
        } else if (error.contains("com.android.volley.ParseError")) {
            mSyncView.showToast(ANNOUNCEMENTS_FAULTY_RESPONSE_FROM_SERVER_KINDLY_SYNC_AGAIN_LATER, -1);
        } else {
            mSyncView.showToast(ANNOUNCEMENTS_UNKNOWN_ERROR_OCCURRED_KINDLY_TRY_AGAIN_LATER, -1);
        }
        DownloadTrainingManifest();
    }

    @Override
    public void onDownloadTrainingManifestSuccess(String response) {
        Log.d(LMSAPP, "TrainingManifest response:");
        int loopTo = response.length() / LOG_SLICE_LENGTH;
        for (int i = 0; i <= loopTo; i++) {
            int max = LOG_SLICE_LENGTH * (i + 1);
            if (max >= response.length()) {
                Log.d(LMSAPP, response.substring(LOG_SLICE_LENGTH * i));
            } else {
                Log.d(LMSAPP, response.substring(LOG_SLICE_LENGTH * i, max));
            }
        }
        Log.d(LMSAPP, "training RESPONSE " + response);

        // An empty reply has already logged one empty line in the loop above before this check
        // ends the pass.
        if (response.isEmpty()) {
            mSyncView.showToast(NO_TRAINING_ASSIGNED, -1);
            updateLastSync();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);

            int error = json.getInt("error");
            Log.d("DownloadTraining:", "Error");
            if (error == 1) {
                String msg = json.getString("msg");
                // The reworded msg is passed to the error handler with "1" as the code. Example: a
                // msg of {"system":"Error: x"} becomes {"system":"not syncing x"}, which the
                // handler parses and shows as "Trainings: not syncing x"; plain text fails that
                // parse and shows the faulty-response toast.
                msg = msg.replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing");
                msg = msg.replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing");
                msg = msg.replaceAll("Error", "not syncing").replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");

                onDownloadTrainingManifestError(msg, "1");
                updateLastSync();
                return;
            }

            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                Log.d("DT:", "noError");


                mSyncModel.saveTrainingManifest(data);
                mSyncView.showToast(YOUR_TRAINING_LIST_UPDATED_SUCCESSFULLY, -1);
            } else {
                mSyncView.showToast(NO_TRAINING_ASSIGNED, -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateLastSync();
    }

    @Override
    public void onDownloadTrainingManifestError(String TrainingErrorResponse, String response) {
        Log.d(LMSAPP, "DownloadTrainingManifest: ");
        Log.d("Training Error:", response);
        int loopTo = TrainingErrorResponse.length() / LOG_SLICE_LENGTH;
        for (int i = 0; i <= loopTo; i++) {
            int max = LOG_SLICE_LENGTH * (i + 1);
            if (max >= TrainingErrorResponse.length()) {
                Log.d(LMSAPP, TrainingErrorResponse.substring(LOG_SLICE_LENGTH * i));
            } else {
                Log.d(LMSAPP, TrainingErrorResponse.substring(LOG_SLICE_LENGTH * i, max));
            }
        }
        Log.d(LMSAPP, "responseCode: " + response);

        if (TrainingErrorResponse.equals("com.android.volley.TimeoutError")) {
            mSyncView.showToast(TRAININGS_INTERNET_ERROR_PLEASE_CHECK_THE_CONNECTION, -1);
        } else if (TrainingErrorResponse.equals("com.android.volley.ServerError")) {
            mSyncView.showToast(TRAININGS_SERVER_ISSUE_PLEASE_TRY_AGAIN_LATER, -1);
        } else {
            try {
                JSONObject obj = new JSONObject(TrainingErrorResponse);
                if (obj.has("system")) {
                    if (obj.getString("system") != null) {
                        String system = obj.getString("system");
                        system = system.replaceAll("Error ", "not syncing").replaceAll("error ", "not syncing").replaceAll("ERROR ", "not syncing");
                        system = system.replaceAll("error:", "not syncing").replaceAll("Error:", "not syncing").replaceAll("ERROR:", "not syncing");
                        system = system.replaceAll("Error", "not syncing").replaceAll("error", "not syncing").replaceAll("ERROR", "not syncing");
                        mSyncView.showToast("Trainings: " + system, -1);
                    } else {
                        mSyncView.showToast(TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE + response, -1);
                    }
                } else {
                    mSyncView.showToast(TRAININGS_UNKNOWN_PROBLEM_TRY_AGAIN_LATER_CODE + response, -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mSyncView.showToast(TRAININGS_FAULTY_RESPONSE_PLEASE_TRY_SYNCING_AGAIN_LATER, -1);
            }
        }
        updateLastSync();
    }

    private void DownloadAnnouncements() {
        Log.d(LMSAPP, "service to download announcements called");
        mSyncModel.downloadAnnouncements();
    }

    private void DownloadTrainingManifest() {
        Log.d("LMSAPP", "service to download training manifest called");
        mSyncModel.downloadTrainingManifest();
    }

    /**
     * Used when the device has no training IDs. Unlike the course version, an entry that fails to
     * parse throws out of the method instead of being skipped. An empty manifest moves on to the
     * calendar; otherwise the whole array is saved with a null ID list.
     */
    private void SaveAllAssessmentSessions() throws JSONException {
        JSONObject paperObj;
        for (int i = 0; i < mPaperArray.length(); i++) {
            paperObj = mPaperArray.getJSONObject(i);
            mDownloadablePapersList.add(paperObj.getInt("training_object_id"));
        }
        if (mDownloadablePapersList.size() == 0) {
            Log.d("LMSAPP", "no assessment sessions available so downloading calendar manifest");
            DownloadCalendarManifest();
            return;
        }
        mSyncModel.SaveAssessmentSessions((int) getUserID(), mPaperArray, null, -1);
    }

    /**
     * Compares the paper manifest with the same getTrainingIDList result that ProcessCourses uses.
     * New IDs go to mDownloadablePapersList, and device IDs missing from the manifest go to
     * mExpiredPapersList as Long training IDs. Example: device [3, 4] and manifest [4, 6] queue 6
     * for download and 3L for deletion.
     */
    private void ProcessPapers() throws JSONException {
        List<Integer> papers = mSyncModel.getTrainingIDList();
        if (papers == null) {
            SaveAllAssessmentSessions();
            return;
        }
        JSONObject paperObj;
        int training_id;
        boolean found = false;
        for (int i = 0; i < mPaperArray.length(); i++) {
            found = false;
            try {
                //current training in the paper manifest
                paperObj = mPaperArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            training_id = paperObj.getInt("training_object_id");
            for (int j = 0; j < papers.size(); j++) {
                // The Integer from the list is unboxed for the comparison with the int, so values
                // are compared, not references.
                if (papers.get(j) == training_id) {
                    found = true;
                    break;
                }
            }
            //the training object id is not present in the database and also not found in the downloadablePapers list
            if (!found && !mDownloadablePapersList.contains(training_id)) {
                mDownloadablePapersList.add(training_id);
            }
        }

        for (int i = 0; i < papers.size(); i++) {
            training_id = papers.get(i);
            found = false;
            //searching for the paper in the paper manifest which has the training id
            for (int j = 0; j < mPaperArray.length(); j++) {
                try {
                    paperObj = mPaperArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (training_id == paperObj.getInt("training_object_id")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                //a paper session was found in the device that is not present in the paper manifest, so it has expired
                //if it is already in the list of papers to be deleted, it is not added again and the next entry is skipped
                if (mExpiredPapersList.contains(Long.valueOf(training_id))) {
                    i++;
                } else {
                    mExpiredPapersList.add(Long.valueOf(training_id));
                }
            }
        }
        DeleteExpiredPapers();
    }

    @Override
    public void updateLastSync() {
        // GetDate gives day-month-year with 24-hour time, and the same string goes to the model
        // and to the status line.
        String date = GetDate(System.currentTimeMillis());
        mSyncModel.updateUserLastSync(date);
        mSyncView.setMessage(null, R.string.sync_completed, 0);
        mSyncView.setStatus("", -1);
        mSyncView.setSyncStatus(" " + date);
        mCourseIDList.clear();
        mDownloadablePapersList.clear();
        // The expired lists can be null after ClearCourses or ClearPapers stored a null from the
        // model, and the catch then gives both fresh lists. If only the paper list is null, the
        // course list is cleared first and then replaced anyway.
        try {
            mExpiredCoursesList.clear();
            mExpiredPapersList.clear();
        } catch (NullPointerException e) {
            mExpiredCoursesList = new ArrayList<>();
            mExpiredPapersList = new ArrayList<>();
        }
        // mCourseData and mPaperData are read from the model again at the start of the next
        // forwardSync.
        mCourseData = new JSONArray();
        mPaperData = new JSONArray();
        mSyncData = new JSONObject();

        mSyncView.toggleDrawer(true);
        mSyncView.enableSync(true);
        mSyncModel.setNewTrainingCount();
        mSyncView.dismissDialogBox();
    }

    @Override
    public void onVersionSyncError() {
        VERSION_ERROR = 1;
        Log.d("LMS/aPp", "Calling version aane pe forward sync");
        forwardSync(VERSION_ERROR, BYTECASTING_ERROR);
    }

    @Override
    public void onBytecastingSyncError() {
        BYTECASTING_ERROR = 1;
        Log.d("LMS/aPp", "Calling version aane pe forward sync");
        forwardSync(VERSION_ERROR, BYTECASTING_ERROR);
    }

    /**
     * Preference writes go through the model; forwardSync and onUploadSyncSuccess use these two to
     * clear login state before a hard reset.
     */
    public void setIntSharedPref(String key, int value) {
        mSyncModel.setIntSharedPref(key, value);
    }

    public void setBoolSharedPref(String key, boolean value) {
        mSyncModel.setSharedPref(key, value);
    }

    /**
     * Calendar.getInstance uses the default time zone; the pattern prints only digits and
     * separators, so the output does not depend on the locale.
     */
    private String GetDate(long time) {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(time);
        return DateFormat.format("dd-MM-yyyy HH:mm:ss", c).toString();
    }

    /**
     * Unlike updateLastSync, this does not record a sync
     * time.
     */
    void reset() {
        // Unlike updateLastSync, it also empties mAskExpertQueryData and leaves the dialog and
        // messages alone; onError sets the message afterwards.
        mExpiredCoursesList = new ArrayList<>();
        mCourseIDList.clear();
        mExpiredPapersList = new ArrayList<>();
        mDownloadablePapersList.clear();

        mCourseData = new JSONArray();
        mPaperData = new JSONArray();
        mAskExpertQueryData = new JSONArray();

        mSyncData = new JSONObject();

        mSyncView.toggleDrawer(true);
        mSyncView.enableSync(true);
    }

    @Override
    public void onError(VolleyError error) {
        reset();
        mSyncView.setMessage(null, ErrorUtils.getErrorMessage(error), 1);
    }

    @Override
    public void courseSessionsSaved() {
        DownloadPaperManifest();
    }

    @Override
    public void assessmentSessionsSaved() {
        DownloadCalendarManifest();
    }

    public int getThemeColor(){
        return mSyncModel.getThemeColor();
    }

}
