/*
 * Backs the training-objects screen: it reads training objects, courses, papers, download status
 * and preferences from local database records, decides whether a course or assessment may be
 * launched, and starts course downloads as a service. The user id, token and instance domain are
 * read once in the constructor and reused by later lookups and downloads. Results go back only
 * through the IOnTrainingObjectListener passed in, so runCourse and validateAssessment return
 * nothing and report through showToast or a launch callback. Each launch runs its gates in a fixed
 * order and stops at the first one that fails.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class TrainingObjectsModel {

    /**
     * Stored end times are compared against the current time in whole epoch seconds, so
     * millisecond clock values are divided by this before every comparison.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    public static final String ERROR_IN_UPDATING_DATABASE = "Error in updating database";
    public static final String ERROR_LAUNCHING_FLASH_CONTENT = "Error launching flash content";
    public static final String THIS_COURSE_HAS_EXPIRED = "This course has expired";
    private static final String MAXIMUM_ATTEMPTS_REACHED = "maximum attempts reached";
    public static final String THIS_COURSE_ALREADY_BEEN_COMPLETED = "This course already been completed";
    public static final String LOOKS_LIKE_YOU_VE_ATTEMPTED_THE = "Looks like you've attempted the ";
    public static final String SYNC_TO_GET_THE_ACCESS_TO_THIS = ". Sync to get the access to this ";
    public static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS = ". Please attempt it and sync again to attempt this ";
    public static final String ERROR_IN_LOADING_COURSE_CU57 = "Error in Loading Course [CU57]";

    private IOnTrainingObjectListener mListener;
    private Context mContext;
    /**
     * Null until the first downloadCourse call, which replaces it and also stores it on the LMP
     * singleton.
     */
    public Intent startDownload;

    private int mUserId;
    private String mToken;
    private String mDomain;

    TrainingObjectsModel(IOnTrainingObjectListener listener, Context context) {
        mListener = listener;
        mContext = context;

        SharedPreferenceManager mSpm = new SharedPreferenceManager(mContext);
        mUserId = mSpm.getUserID();
        mToken = mSpm.getToken();

        // GetDomainName takes the first "instance_url" preference row, so that row must exist
        // before this model is constructed or get(0) throws.
        mDomain = GetDomainName();
    }

    List<TrainingObject> getTrainingObjects(long trainingId) {
        String whereTrainingClause = "training_id=?";
        List<TrainingObject> trainingObjectsList = TrainingObject.find(TrainingObject.class, whereTrainingClause,
                String.valueOf(trainingId));

        return trainingObjectsList;
    }

    CourseModel getCourseModel(long trainingObjectCourseId) {

        // Copies the fragment's static flag onto CourseUtils before the model is built; this code
        // only ever sets the flag to true and never clears it.
        if (TrainingObjectsFragment.downloadServiceRunning) {
            Log.d("TOM::courseUtils", "setting download service flag");
            CourseUtils.downloadServiceRunning = true;
        }

        return CourseUtils.getCourseModel(mContext, trainingObjectCourseId, mUserId);
    }

    PaperModel getPaperModel(long trainingObjectId) {
        return PaperUtils.getPaperModel(trainingObjectId, mUserId);
    }

    /**
     * A zero code from isInvalidAttempt lets the attempt through. Code 1 shows the expired message
     * and code 3 the maximum-attempts message. Any other nonzero code also blocks, but with an
     * empty toast.
     */
    private boolean ValidAttempt(CourseModel model, int position) {

        int code = CourseUtils.isInvalidAttempt(mContext, model, position);
        if (code != 0) {
            String message = "";
            if (code == 1) {
                message = THIS_COURSE_HAS_EXPIRED;
            } else if (code == 3) {
                message = MAXIMUM_ATTEMPTS_REACHED;
            }
            mListener.showToast(message);
            return false;
        }

        return true;
    }

    /**
     * Returns true, which blocks the launch, whenever CourseUtils reports a dependency, even if
     * reading its JSON fails. The object's own type only picks the wording: 3 gives "assessment",
     * 1 gives "course", and anything else or no row gives "object". Example: notSynced true, name
     * "Intro", type "course", object type 3 gives "Looks like you've attempted the Intro course.
     * Sync to get the access to this assessment."
     */
    private boolean DependentTrainingObject(long TrainingObjectId) {
        JSONObject dependency = CourseUtils.dependentTrainingObject(TrainingObjectId);
        String ToType = "object";
        List<TrainingObject> trainingObjectList = TrainingObject.find(TrainingObject.class, "id=?",
                String.valueOf(TrainingObjectId));
        if (trainingObjectList.isEmpty()) {
            ToType = "object";
        } else {
            if (trainingObjectList.get(0).type == 3) {
                ToType = "assessment";
            } else if (trainingObjectList.get(0).type == 1) {
                ToType = "course";
            } else
                ToType = "object";
        }
        if (dependency != null) {
            try {
                if (dependency.getBoolean("notSynced")) {
                    mListener.showToast(LOOKS_LIKE_YOU_VE_ATTEMPTED_THE + dependency.getString("name") + " " + dependency.getString("type") + SYNC_TO_GET_THE_ACCESS_TO_THIS + ToType + ".");
                } else {
                    mListener.showToast("This " + ToType + " is dependent on " + dependency.getString("name") + " " + dependency.getString("type") + PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS + ToType + ".");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Type 1 courses get a SCORM attempt record and all other types a generic record; a null
     * record is reported as maximum attempts and nothing starts. The new record id goes to
     * startCourse, whose bundle "status" picks the outcome: "Error" gives a toast, "Scorm" and
     * "Flash" give launch callbacks, and any other status gives a database error toast.
     */
    private void CreateCourseScormRecord(CourseModel courseModel, int position) {
        Log.d("CreateCourseScormRecord", "inside");
        long csrId;

        if (courseModel.getType() == 1) {
            CourseScormRecord courseScormRecord = CourseUtils.createCourseScormRecord(mContext, courseModel,
                    position);

            if (courseScormRecord == null) {
                Log.d("CreateCourseScormRecord", "cant save course");
                mListener.showToast("Maximum Attempts Reached");
                return;
            } else {
                csrId = courseScormRecord.getId();
            }
        } else {
            CourseOtherRecord courseOtherRecord = CourseUtils.createCourseOtherRecord(mContext, courseModel,
                    position);
            if (courseOtherRecord == null) {
                mListener.showToast("Maximum Attempts Reached");
                return;
            } else {
                csrId = courseOtherRecord.getId();
            }
        }

        Bundle flashBundle = CourseUtils.startCourse(mContext, courseModel, position, csrId);

        if (flashBundle.getString("status").equals("Error")) {

            Log.d("TrainingObjectModel", "Error Flash Content");
            mListener.showToast(ERROR_LAUNCHING_FLASH_CONTENT);

        } else if (flashBundle.getString("status").equals("Scorm")) {

            Long id = flashBundle.getLong("id");
            Long scormCSRId = flashBundle.getLong("csrId");
            Log.d("TrainingObjectModel", " Launch Content");
            mListener.launchScormContent(position, id, scormCSRId);

        } else if (flashBundle.getString("status").equals("Flash")) {

            String mimeType = flashBundle.getString("mimeType");
            String extension = flashBundle.getString("Extension");
            String emailId = flashBundle.getString("emailId");
            // For flash content the bundle carries the file path under the "id" key.
            String filePath = flashBundle.getString("id");
            Log.d("TrainingObjectModel", " Launch Flash Content");
            mListener.launchFlashContent(mimeType, courseModel.getExtension(), emailId, String.valueOf(filePath));

        } else {
            mListener.showToast(ERROR_IN_UPDATING_DATABASE);
        }

    }

    /**
     * True only when the first download-status row for the course has status 2. With no row, or
     * any other status, it returns false.
     */
    public boolean isCourseDownloaded(Context context, CourseModel courseModel) {
        List<CourseDownloadStatus> courseDownloadStatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(courseModel.getId()));
        Log.d("CourseIdTOM:", String.valueOf(courseModel.getId()));

        if (courseDownloadStatus.size() == 0) {
            Log.d("CourseIdTOM:", "Not1");
            return false;
        } else {
            if (courseDownloadStatus.get(0).downloadStatus == 2) {
                Log.d("CourseIdTOM:", "Downloaded");
                return true;
            }
            Log.d("CourseIdTOM:", "Not3");
            return false;
        }
    }

    /**
     * True only when the first download-status row has status 1. deleteCourse resets the status to
     * 0, which makes both this and isCourseDownloaded return false.
     */
    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        List<CourseDownloadStatus> courseDownloadStatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(courseModel.getId()));
        if (courseDownloadStatus.size() == 0) {
            return false;
        } else {
            if (courseDownloadStatus.get(0).downloadStatus == 1) {
                return true;
            }
            return false;
        }
    }

    private String GetDomainName() {

        String whereClause = "variable=?";
        String[] whereArgs = new String[]{"instance_url"};
        List<Preference> preferencesList = Preference.find(Preference.class, whereClause, whereArgs);
        return preferencesList.get(0).value;
    }

    /**
     * Deletes the course files stored under the login id from the "user" shared preferences. It
     * then clears both download flags on the Course row and resets the first status row to 0, so
     * the course shows as not downloaded.
     */
    void deleteCourse(CourseModel courseModel) {

        String loginId = mContext.getSharedPreferences("user", 0).getString("loginID", null);

        FileUtils.deleteCourse(mContext, loginId, courseModel.getId(), courseModel.getType());

        Course courseSugar = Course.findById(Course.class, courseModel.getId());
        courseSugar.downloadUnderProgress = false;
        courseSugar.isDownloaded = false;
        courseSugar.save();

        List<CourseDownloadStatus> downloadStatus = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(courseSugar.getId()));
        if (downloadStatus != null && !downloadStatus.isEmpty()) {
            downloadStatus.get(0).downloadStatus = 0;
            downloadStatus.get(0).save();
        }
    }

    /**
     * Unlike downloadCourse, which uses the token cached at construction, this reads the token
     * fresh from shared preferences on each call.
     */
    void downloadAssessment(IOnAssessmentListener assessmentListener, int position, PaperModel paperModel) {

        PaperUtils.downloadAssessment(assessmentListener, position, mDomain,
                new SharedPreferenceManager(mContext).getToken(), paperModel.getTrainingObjectId(), mUserId);
    }

    void downloadCourse(CourseModel courseModel, int position, String assetName) {

        Log.d("downloadCourse2", " inside");

        // The content size string is parsed as a double; a non-numeric size throws
        // NumberFormatException before any space check.
        String space = CourseUtils.hasSpaceToDownloadCourse(mContext, mDomain, courseModel.getId(),
                courseModel.getContentId(), courseModel.getType(), Double.parseDouble(courseModel.getContentSize()), position);

        // Only this exact reply lets the download go ahead. Any other returned text is taken as
        // the reason and shown to the user.
        if (!space.equals("No more space needed")) {
            mListener.showToast(space);
            return;
        }

        long contentId = courseModel.getContentId();
        int type = courseModel.getType();
        long courseId = courseModel.getId();

        // Example: contentId 12, type 1 and courseId 5 give the domain plus API path 6 followed by
        // "&contentID=12&contentType=1&courseID=5&token=" and the cached token.
        String downloadURl = mDomain + LMP.getInstance().getApiURL(6) + "&contentID=" + contentId + "&contentType=" + type + "&courseID=" + courseId + "&token=" + mToken;

        startDownload = new Intent(mContext, DownloadContent.class);
        startDownload.putExtra("link", downloadURl);
        startDownload.putExtra("id", courseId);
        startDownload.putExtra("type", type);
        startDownload.putExtra("position", position);
        startDownload.putExtra("context", assetName);

        LMP.getInstance().downloadServiceIntent = startDownload;
        mContext.startService(startDownload);

    }

    /**
     * Checks run in order: attempt validity, then dependency. The attempt record is created and
     * content started only if both pass, so a blocked course never consumes an attempt.
     */
    void runCourse(CourseModel courseModel, int position) {
        if (!ValidAttempt(courseModel, position))
            return;

        if (DependentTrainingObject(courseModel.getTrainingObjectId()))
            return;

        CreateCourseScormRecord(courseModel, position);

    }

    /**
     * The end timestamp is in seconds and an equal value still counts as valid. Example: end 1000
     * and a clock of 999500 ms gives 999, so the result is true.
     */
    public boolean TimeCheckCourse(CourseModel courseModel, int position) {
        if (courseModel.getEndTimeStamp() < (System.currentTimeMillis() / MILLIS_PER_SECOND)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A count of 0 lets the launch continue, 1 asks the user to sync, and 2 reports an incomplete
     * assessment. Any other value blocks without a message.
     */
    private boolean IncompleteAssessment(long trainingObjectId) {

        int incompleteAssessments = PaperUtils.incompleteAssessment(mUserId, trainingObjectId);

        if (incompleteAssessments == 0)
            return false;
        if (incompleteAssessments == 1) {
            mListener.showToast(mContext.getString(R.string.sync_server));
            return true;
        }

        if (incompleteAssessments == 2) {
            mListener.showToast(mContext.getString(R.string.error_incomplete_assessment));
            return true;
        }
        return true;
    }

    private long UpdateUpr(long trainingObjectId) {
        return PaperUtils.updateUpr(mUserId, trainingObjectId);
    }

    /**
     * Gates run in order: dependency, incomplete assessment, then updating the record. A -1 id
     * from UpdateUpr stops silently; otherwise the listener launches with that id.
     */
    void validateAssessment(int position, long trainingObjectId) {
        long uprId;
        if (DependentTrainingObject(trainingObjectId))
            return;

        if (IncompleteAssessment(trainingObjectId))
            return;

        uprId = UpdateUpr(trainingObjectId);
        if (uprId == -1)
            return;

        mListener.launchAssessment(position, uprId);
    }

    public int getUserID() {
        return mUserId;
    }

    /**
     * Returns 3 when no paper row exists, 1 when the end time is still in the future, and
     * otherwise the end time itself. Example: end 500 and now 600 returns 500.
     */
    public long validateEndTime(long trainingObjectId) {
        Log.d("LMSAPP", "Searching end time for trainingObjectId: " + trainingObjectId);
        List<TrainingObjectPaper> trainingObjectPaperList = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "training_object_id=?", String.valueOf(trainingObjectId));
        if (trainingObjectPaperList.size() == 0) {
            return 3;
        }
        long endTime = trainingObjectPaperList.get(0).endTime;

        Log.d("LMSAPP", "End time: " + endTime + " Present Time: " + System.currentTimeMillis() / MILLIS_PER_SECOND);
        if (endTime > (System.currentTimeMillis()) / MILLIS_PER_SECOND) {
            return 1;
        }
        return endTime;
    }

    /**
     * Returns -1 when no COLOR_THEME preference exists; as an ARGB int that is opaque white. A
     * stored value that Color.parseColor cannot read throws IllegalArgumentException.
     */
    public int getThemeColor() {
        int color = -1;

        List<Preference> preferences = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if (preferences.size() > 0) {
            color = Color.parseColor(preferences.get(0).value);
        }
        return color;
    }

    public boolean TimeCheckAssessment(long trainingObjectId) {
        List<TrainingObjectPaper> trainingObjectPaperList = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "training_object_id=?", String.valueOf(trainingObjectId));
        if (trainingObjectPaperList.size() == 0) {
            return false;
        }
        long endTime = trainingObjectPaperList.get(0).endTime;

        List<PaperParameter> paperParameters = PaperParameter.find(PaperParameter.class,
                "regular_paper_id=?", String.valueOf(trainingObjectPaperList.get(0).regularPaperId));
        if (paperParameters.isEmpty())
            return false;

        // The duration is in minutes and is converted to seconds, so this passes only if the whole
        // paper still fits before the end time. Example: end 10000 and duration 30 give 8200; now
        // 8100 is true, now 8300 is false.
        if ((endTime - paperParameters.get(0).duration * 60) < ((System.currentTimeMillis()) / MILLIS_PER_SECOND)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Callbacks the model uses to reach its owner. The presenter implements them and routes each
     * one to the view or to a course or assessment listener.
     */
    interface IOnTrainingObjectListener {

        void showToast(String message);

        void launchScormContent(int position, long id, long scormCSRId);

        void launchFlashContent(String mimeType, String extension, String emailId, String id);

        void launchAssessment(int position, long uprId);

        long validateEndTime(long trainingObjectId);
    }
}
