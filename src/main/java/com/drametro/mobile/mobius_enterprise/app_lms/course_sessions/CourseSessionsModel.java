/*
 * Backs the course sessions screen with data and actions for the signed-in user, and reports back
 * through a listener that the presenter supplies. The constructor reads the instance domain, user
 * id and token once, and later calls reuse them to query the user's course training objects, build
 * download requests for the DownloadContent service, and read or reset download status rows.
 * Launching goes through runCourse, which checks attempt validity, then dependencies, then creates
 * an attempt record and starts the content, stopping at the first check that fails. Most failures
 * reach the user as toasts through the listener rather than as exceptions.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnTrainingObjectListener;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CourseSessionsModel {

    private static final long MILLIS_PER_SECOND = 1000;
    /**
     * Status codes compared against CourseDownloadStatus.downloadStatus: 2 counts as downloaded
     * and 1 as in progress, while deleteCourse writes 0 so that neither check matches.
     */
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DONWLOAD_UNDER_PROGRESS = 1;
    private static final String MAXIMUM_ATTEMPTS_REACHED = "Maximum attempts reached";
    private Context mContext;

    public static final String ERROR_IN_UPDATING_DATABASE = "Error in updating database";
    public static final String ERROR_LAUNCHING_FLASH_CONTENT = "Error launching flash content";
    public static final String ERROR_IN_LOADING_COURSE_CU56 = "Error in Loading Course [CU56]";
    public static final String THIS_COURSE_ALREADY_BEEN_COMPLETED = "This course already been completed";
    public static final String THIS_COURSE_HAS_EXPIRED = "This course has expired";
    public static final String THIS_COURSE_IS_DEPENDENT_ON = "This course is dependent on ";
    public static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE = ". Please attempt it and sync again to attempt this course.";
    private String mDomain;
    private int mUserId;

    private IOnTrainingObjectListener mListener;
    private String mToken;

    /**
     * The presenter is kept as the listener, so every toast and launch request from this model
     * goes back through it; the domain, user id and token are read here once and are not refreshed
     * later.
     */
    CourseSessionsModel(CourseSessionsPresenter presenter, Context context) {
        mListener = presenter;
        mContext = context;
        mDomain = GetDomainName();
        mUserId = new SharedPreferenceManager(mContext).getUserID();
        mToken = new SharedPreferenceManager(mContext).getToken();
    }

    /**
     * Returns all the list of training objects i.e courses for the current user
     *
     * @return A list of SugarOrm generated training objects
     */
    List<TrainingObject> getCourseTrainingObjects() {
        // Only training objects linked to this user through user_training_object are returned,
        // filtered to training_id -1 and type 1, newest created first; the user id is bound as a
        // string parameter.
        return TrainingObject.findWithQuery(TrainingObject.class, "SELECT " +
                "tobj.id, tobj.type, tobj.training_id, tobj.dependency_id, tobj.created, " +
                "tobj.updated FROM training_object tobj JOIN user_training_object utobj ON " +
                "utobj.training_object_id = tobj.id WHERE tobj.training_id = -1 AND tobj.type = 1 " +
                "AND utobj.user_id=? ORDER BY tobj.created DESC", String.valueOf(mUserId));
    }

    /**
     * Gets the single model for the given course id
     *
     * @param id training object id
     * @return CourseModel
     */
    CourseModel getCourseModel(long id) {
        // The fragment's static flag is copied into CourseUtils only when it is true; this method
        // never sets it back to false.
        if (CourseSessionsFragment.downloadServiceRunning) {
            Log.d("CSF::courseUtils", "setting download service flag");
            CourseUtils.downloadServiceRunning = true;
        }

        return CourseUtils.getCourseModel(mContext, id, mUserId);
    }

    /**
     * Takes the value of the first Preference row whose variable is instance_url; if no such row
     * exists, list.get(0) throws IndexOutOfBoundsException and the constructor fails with it.
     */
    private String GetDomainName() {
        String[] argss = new String[1];
        argss[0] = "instance_url";
        List<Preference> list = Preference.find(Preference.class, "variable=?", argss);
        return list.get(0).value;
    }

    /**
     * Intent to download course
     *
     * @param model
     * @param pos
     */
    void downloadCourse(CourseModel model, int pos) {

        // The space check returns a message string, and only the exact text "No more space needed"
        // lets the download start; a content size that is not numeric makes Double.parseDouble
        // throw NumberFormatException first.
        final String message =
                CourseUtils.hasSpaceToDownloadCourse(mContext, mDomain, model.getId(), model.getContentId(), model.getType(), Double.parseDouble(model.getContentSize()), pos);
        if (message.equals("No more space needed")) {
            long contentId = model.getContentId();
            int type = model.getType();
            long id = model.getId();
            // For example, contentId 12, type 1 and course id 7 give a link ending in
            // "&contentID=12&contentType=1&courseID=7&token=" followed by the stored token.
            String link = mDomain + LMP.getInstance().getApiURL(6) + "&contentID=" + contentId + "&contentType=" + type + "&courseID=" + id + "&token=" + mToken;
            Intent intent = new Intent(mContext, DownloadContent.class);
            intent.putExtra("link", link);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            intent.putExtra("position", pos);
            intent.putExtra("context", "course_session");
            Log.d("CSM:downloadCourse:link", link);
            mContext.startService(intent);
        } else {
            // Any other message from the space check is shown to the user unchanged.
            mListener.showToast(message);
        }
    }

    /**
     * Check whether course time and number of attempts are valid or not
     *
     * @param model
     * @param userId
     * @return
     */
    private boolean ValidAttempt(CourseModel model, int userId) {
        boolean result = false;
        // The result is read as a code: 0 means the attempt is allowed, 1 means the course time
        // has expired and 3 means the attempt limit was reached.
        int attempt = CourseUtils.isInvalidAttempt(mContext, model, userId);
        if (attempt == 0) {
            //Valid course
            result = true;
        } else {
            String message = "";
            if (attempt == 1) {
                //course time has expired
                message = THIS_COURSE_HAS_EXPIRED;
            } else if (attempt == 3) {
                //course attempt has exceeded
                message = MAXIMUM_ATTEMPTS_REACHED;
            }
            mListener.showToast(message);
        }
        return result;
    }

    public boolean isCourseDownloaded(Context context, CourseModel model) {

        // Only the first matching status row is read, so the result depends on that row's
        // downloadStatus alone; no row means not downloaded.
        List<CourseDownloadStatus> list = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(model.getId()));

        Log.d("CourseIdTOM:", "" + model.getId());

        if (list.size() == 0) {
            Log.d("CourseIdTOM:", "Not1");
            return false;
        } else {

            if (list.get(0).downloadStatus == DOWNLOAD_SUCCESS) {
                Log.d("CourseIdTOM:", "Downloaded");
                return true;
            }
            Log.d("CourseIdTOM:", "Not3");
            return false;
        }

    }

    public boolean isCourseDownloadUnderProgress(CourseModel model) {

        List<CourseDownloadStatus> list = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(model.getId()));

        if (list.size() == 0) {
            return false;
        } else {

            if (list.get(0).downloadStatus == DONWLOAD_UNDER_PROGRESS) {
                return true;
            }
            return false;
        }

    }

    /**
     * Checks whether the course depends on another training object and tells the user if so
     */
    private boolean DependentTrainingObject(long dependentId) {

        // A non-null result means a dependency exists, and the method returns true even when
        // reading the name or type from the JSON fails, so runCourse still stops.
        JSONObject obj = CourseUtils.dependentTrainingObject(dependentId);
        if (obj != null) {
            try {
                mListener.showToast(THIS_COURSE_IS_DEPENDENT_ON + obj.getString("name") + " " + obj.getString("type") + PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS_COURSE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Creates an attempt record for the course type (type 1 gets a SCORM record, any other type an
     * "other" record), then passes that record's id to startCourse; a null record ends the run
     * with a toast before anything starts.
     */
    private void UpdateDatabase(CourseModel model, int userId) {

        long mLtoSaveFileName;

        //first check course type and create a database entry
        if (model.getType() == 1) {
            CourseScormRecord courseScormRecord = CourseUtils.createCourseScormRecord(mContext, model, userId);

            if (courseScormRecord != null) {
                mLtoSaveFileName = courseScormRecord.getId();
            } else {
                mListener.showToast("Maximum Attempts Reached");
                return;
            }
        } else {
            CourseOtherRecord courseOtherRecord = CourseUtils.createCourseOtherRecord(mContext, model, userId);
            if (courseOtherRecord != null) {
                mLtoSaveFileName = courseOtherRecord.getId();
            } else {
                mListener.showToast("Maximum Attempts Reached");
                return;
            }
        }


        // The launch is chosen by the bundle's "status" string: "Error", "Scorm" and "Flash" each
        // have a branch and anything else shows the database error; a missing status makes
        // getString return null and the equals call throws NullPointerException.
        Bundle bundle = CourseUtils.startCourse(mContext, model, userId, mLtoSaveFileName);
        if (bundle.getString("status").equals("Error")) {
            Log.d("LMSAPP", "Error");
            mListener.showToast(ERROR_LAUNCHING_FLASH_CONTENT);
        } else if (bundle.getString("status").equals("Scorm")) {
            //scorm content
            Log.d("LMSAPP", "Scorm");
            // Bundle.getLong returns 0 when the key is absent, so a missing id or csrId reaches
            // the listener as 0.
            Long id = bundle.getLong("id");
            Long csrId = bundle.getLong("csrId");
            mListener.launchScormContent(userId, id, csrId);
        } else if (bundle.getString("status").equals("Flash")) {
            //flash content
            Log.d("LMSAPP", "Flash");
            String mimeType = bundle.getString("mimeType");
            bundle.getString("Extension");
            String emailId = bundle.getString("emailId");
            String id = bundle.getString("id");
            // The extension comes from the model, not from the bundle.
            mListener.launchFlashContent(mimeType, model.getExtension(), emailId, String.valueOf(id));
        } else {
            mListener.showToast(ERROR_IN_UPDATING_DATABASE);
        }

    }

    /**
     * First it checks for valid time and no of attempts and then
     * checks for any dependent training object and finally update the database and run the course
     *
     * @param model
     */
    void runCourse(CourseModel model) {
        // The order matters: the attempt check, then the dependency check, then record creation
        // and launch, and each stage shows its own toast and ends the run when it fails.
        if (ValidAttempt(model, mUserId)) {
            if (!DependentTrainingObject(model.getTrainingObjectId())) {
                UpdateDatabase(model, mUserId);
            }
        } else {
            Log.d("LMSAPP", "ValidAttempt: " + ValidAttempt(model, mUserId));
        }
    }

    /**
     * Deletes a particular course from Sdcard and database
     *
     * @param model
     */
    void deleteCourse(CourseModel model) {
        /**
         * delete the content folder from the sdcard
         */
        String loginId = mContext.getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("loginID", null);

        // The files are removed before the database is updated; loginId is null when "loginID" is
        // not stored in the "user" preferences.
        FileUtils.deleteCourse(mContext, loginId, model.getId(), model.getType());

        /**
         * update the DB and mark the course as not downloaded
         */
        Course course = Course.findById(Course.class, model.getId());
        // This assumes a Course row exists for the model id, because findById gives null otherwise
        // and the next line would throw.
        course.downloadUnderProgress = false;
        course.isDownloaded = false;
        course.save();

        List<CourseDownloadStatus> downloadStatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(course.getId()));

        if (downloadStatus != null && !downloadStatus.isEmpty()) {
            // Setting the status to 0 makes both isCourseDownloaded and
            // isCourseDownloadUnderProgress return false for this course.
            downloadStatus.get(0).downloadStatus = 0;
            downloadStatus.get(0).save();
        }

    }

    int getmUserId() {
        return mUserId;
    }

    public boolean TimeCheckCourse(CourseModel model) {
        long endTime = model.getEndTimeStamp();
        // The end timestamp is compared in whole seconds, for example 5,500 ms becomes 5, so an
        // end time of 4 returns false and an end time of 5 returns true.
        long currentTime = System.currentTimeMillis() / MILLIS_PER_SECOND;
        if (endTime < currentTime) {
            return false;
        }
        return true;
    }

}
