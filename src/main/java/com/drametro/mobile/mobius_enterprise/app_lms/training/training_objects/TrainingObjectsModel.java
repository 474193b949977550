/*
 * Holds the data access and start rules for the objects of one training, reading stored records
 * and preferences and passing actions to course and paper helper utilities. The constructor reads
 * the user id and token from SharedPreferenceManager and the domain from the "instance_url"
 * preference; these feed the queries and download URLs built later. runCourse checks the attempt,
 * then dependencies, then creates a SCORM record and launches it; validateAssessment checks
 * dependencies, then incomplete attempts, then updates the UPR before launching. Outcomes go back
 * through IOnTrainingObjectListener: a toast when a step refuses, a launch call when all pass.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class specific to training object
 */
class TrainingObjectsModel {

    /**
     * Receives the toasts and launch requests this model produces.
     */
    private IOnTrainingObjectListener mListener;
    /**
     * Read once at construction and used in course download URLs; downloadAssessment reads the
     * token again on each call instead.
     */
    private String mToken;
    /**
     * Prefix of every download URL built by downloadCourse and passed to the paper download.
     */
    private String mDomain;
    private int mUserId;
    private Context mContext;
    /**
     * Fragments joined by DependentTrainingObject, e.g. name "Intro", JSON type "course", local
     * type "assessment" and notSynced true give "Looks like you've attempted the Intro course.
     * Sync to get the access to this assessment."
     */
    public static final String IS_DEPENDENT_ON = " is dependent on ";
    public static final String LOOKS_LIKE_YOU_VE_ATTEMPTED_THE = "Looks like you've attempted the ";
    public static final String PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS = ". Please attempt it and sync again to attempt this ";
    public static final String SYNC_TO_GET_THE_ACCESS_TO_THIS = ". Sync to get the access to this ";
    /**
     * Converts System.currentTimeMillis to seconds, the unit of the stored paper end time.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    TrainingObjectsModel(IOnTrainingObjectListener listener, Context context) {
        mListener = listener;
        mContext = context;
        mUserId = new SharedPreferenceManager(context).getUserID();
        mToken = new SharedPreferenceManager(context).getToken();
        // Needs an "instance_url" preference row to exist when the model is created.
        mDomain = GetDomainName();
    }

    List<TrainingObject> getTrainingObjects(long trainingID){
        // The id is passed as a string argument to the "training_id=?" query.
        return TrainingObject.find(TrainingObject.class, "training_id=?", String.valueOf(trainingID));
    }

    CourseModel getCourseModel(long trainingObjectID){
        return CourseUtils.getCourseModel(mContext, trainingObjectID, mUserId);
    }

    PaperModel getPaperModel(long trainingObjectID) {
        return PaperUtils.getPaperModel(trainingObjectID, mUserId);
    }

    /**
     * Returns true only for status 0; 1 and 2 show the expired or completed toast and return
     * false, and any other nonzero code shows a toast with an empty message and returns false.
     */
    private boolean ValidAttempt(CourseModel courseModel, int position) {
        boolean showDialog = false;
        String messgaeToShow = "";
        int statusResponse  = CourseUtils.isInvalidAttempt(mContext, courseModel, position);
        if(statusResponse == 0){
            showDialog = true;
        }else{
            if(statusResponse == 1){
				messgaeToShow = TrainingObjectsModel.THIS_COURSE_HAS_EXPIRED;
            } else if(statusResponse == 2) {
				messgaeToShow = TrainingObjectsModel.THIS_COURSE_ALREADY_BEEN_COMPLETED;
            }
            mListener.showToast(messgaeToShow);
        }
        return showDialog;
    }

    /**
     * Returns true, after showing a toast, whenever the utility reports a dependency; the true
     * result stands even if reading the dependency's fields throws JSONException.
     */
    private boolean DependentTrainingObject(long trainingObjectID) {

        JSONObject trainingObjectDependency = CourseUtils.dependentTrainingObject(trainingObjectID);
		String type = "object";
        // Picks the word for the message from the stored type: 3 gives "assessment", 1 gives
        // "course", anything else or no row gives "object".
        List<TrainingObject> trainingObjects = TrainingObject.find(TrainingObject.class, "id=?", String.valueOf(trainingObjectID));
        if(trainingObjects.isEmpty())
            type = "object";
        else if(trainingObjects.get(0).type == 3)
            type = "assessment";
        else if(trainingObjects.get(0).type == 1)
            type = "course";

        if(trainingObjectDependency != null){
            try {
                if(trainingObjectDependency.getBoolean("notSynced")){
                    mListener.showToast(TrainingObjectsModel.LOOKS_LIKE_YOU_VE_ATTEMPTED_THE + trainingObjectDependency.getString("name") + " " + trainingObjectDependency.getString("type") + TrainingObjectsModel.SYNC_TO_GET_THE_ACCESS_TO_THIS + type + ".");
                }else{
                    mListener.showToast("This " + type + TrainingObjectsModel.IS_DEPENDENT_ON + trainingObjectDependency.getString("name") + " " + trainingObjectDependency.getString("type") + TrainingObjectsModel.PLEASE_ATTEMPT_IT_AND_SYNC_AGAIN_TO_ATTEMPT_THIS + type + ".");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * Creates the attempt record, then launches by the "status" the utility returns: "Error",
     * "Scorm" and "Flash" each have their own path, and any other value shows the database error
     * toast. A null record stops before launch with the CU57 toast.
     */
    private void CreateCourseScormRecord(CourseModel courseModel, int position) {
        CourseScormRecord scormRecord = CourseUtils.createCourseScormRecord(mContext, courseModel, position);
        if(scormRecord == null){
            mListener.showToast(TrainingObjectsModel.ERROR_IN_LOADING_COURSE_CU57);
            return ;
        }

        Bundle result = CourseUtils.startCourse(mContext, courseModel, position, scormRecord.getId());


        // The bundle must hold a non-null "status", as equals is called on it.
        if(result.getString("status").equals("Error")){
            mListener.showToast(TrainingObjectsModel.ERROR_LAUNCHING_FLASH_CONTENT);
        }else if(result.getString("status").equals("Scorm")){
            Long id = result.getLong("id");
            Long csrId = result.getLong("csrId");
            mListener.launchScormContent(position, id, csrId);
        }else if(result.getString("status").equals("Flash")){
            // For Flash, the bundle's "emailId" is passed on as the training object id and its
            // "id" as the record id, together with the course's own extension.
            String mimeType = result.getString("mimeType");
            String extension = result.getString("Extension");
            String trainingObjId = result.getString("emailId");
            String csrId = result.getString("id");
            mListener.launchFlashContent(mimeType, courseModel.getExtension(), trainingObjId, String.valueOf(csrId));
        }else{
            mListener.showToast(TrainingObjectsModel.ERROR_IN_UPDATING_DATABASE);
        }
    }

    /**
     * Returns the value of the first preference row whose variable is "instance_url".
     */
    private String GetDomainName(){
        String[] info = {"instance_url"};
        List<Preference> domain = Preference.find(Preference.class, "variable=?" , info);
        return domain.get(0).value;
    }

    public static final String ERROR_LAUNCHING_FLASH_CONTENT = "Error launching flash content";
	public static final String ERROR_IN_LOADING_COURSE_CU57 = "Error in Loading Course [CU57]";
	public static final String ERROR_IN_UPDATING_DATABASE = "Error in updating database";
	public static final String THIS_COURSE_HAS_EXPIRED = "This course has expired";
	public static final String THIS_COURSE_ALREADY_BEEN_COMPLETED = "This course already been completed";

    /**
     * The login id comes from the private "user" preferences and is null when no "loginID" is
     * stored.
     */
    void deleteCourse(CourseModel model) {
        SharedPreferences prefs = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
        String emailId = prefs.getString("loginID",null);
        FileUtils.deleteCourse(mContext,emailId,model.getId(),model.getType());
    }

    /**
     * Passes the caller's listener through, so download results go to it rather than to this
     * model's listener; the token is read fresh each time.
     */
    void downloadAssessment(IOnAssessmentListener listener, int position, PaperModel model) {
        PaperUtils.downloadAssessment(listener,position,mDomain,new SharedPreferenceManager(mContext).getToken(),model.getTrainingObjectId(),mUserId);
    }

    void downloadCourse(CourseModel model, int position) {

        // The utility returns the exact text "No more space needed" when there is room; any other
        // text is shown as a toast and nothing downloads. The content size must parse as a double,
        // or parseDouble throws.
        String status = CourseUtils.hasSpaceToDownloadCourse(mContext, mDomain, model.getId(), model.getContentId(), model.getType(), Double.parseDouble(model.getContentSize()), position);
        if(!status.equals("No more space needed")) {
            mListener.showToast(status);
        } else {

            long contentID = model.getContentId();
            int contentType = model.getType();
            long courseID = model.getId();

            // E.g. content 12, type 1, course 5 builds domain + API path 6 +
            // "&contentID=12&contentType=1&courseID=5&token=…", so the API path must already hold
            // a query string.
            String url = mDomain + LMP.getInstance().getApiURL(6) + "&contentID=" + contentID + "&contentType=" + contentType + "&courseID=" + courseID + "&token=" + mToken;

            // The download runs in the DownloadContent service, which receives the URL, course id,
            // content type and list position as extras.
            Intent downloadContentIntent = new Intent(mContext,DownloadContent.class);
            downloadContentIntent.putExtra("link",url);
            downloadContentIntent.putExtra("id",courseID);
            downloadContentIntent.putExtra("type",contentType);
            downloadContentIntent.putExtra("position",position);
            mContext.startService(downloadContentIntent);
        }
    }

    /**
     * Order matters: an invalid attempt or an unmet dependency shows its own toast and no record
     * is created.
     */
    void runCourse(CourseModel courseModel, int position) {
        if(ValidAttempt(courseModel, position)){
            /* Course is available to attempt */
			if (DependentTrainingObject(courseModel.getTrainingObjectId())) {
                /* Course is have dependencies */
			} else {
                /* Attempt the course */
                CreateCourseScormRecord(courseModel, position);
			}
        }
    }

    /**
     * Returns false, letting the assessment start, only when the utility reports 0; 1 and 2 show
     * their toasts, and any other code blocks without a message.
     */
    private boolean IncompleteAssessment(long trainingObjectID) {
        boolean status;
        int check = PaperUtils.incompleteAssessment(mUserId, trainingObjectID);
        if(check == 0){
            status = false;
        }else if(check == 1){
            mListener.showToast(mContext.getString(R.string.sync_server));
            status = true;
        }else if(check == 2){
            mListener.showToast(mContext.getString(R.string.error_incomplete_assessment));
            status = true;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * The returned UPR id is passed to the launch; -1 means the launch is skipped.
     */
    private long UpdateUpr(long trainingObjectId) {
        return PaperUtils.updateUpr(mUserId, trainingObjectId);
    }

    /**
     * Runs dependency, incomplete-attempt and UPR steps in order and stops silently at the first
     * that refuses, since each earlier step shows its own toast.
     */
    void validateAssessment(int position, long trainingObjectID) {
        if(DependentTrainingObject(trainingObjectID)){
            return;
        }
        if(IncompleteAssessment(trainingObjectID)){
            return;
        }
        long uprID = UpdateUpr(trainingObjectID);
        if(uprID == -1){
            return;
        }
        mListener.launchAssessment(position, uprID);
    }

    /**
     * Returns 3 when no paper row exists, 1 when the end time (seconds) is still ahead of now, and
     * otherwise the past end time itself, e.g. end 1000 with now 2000 returns 1000.
     */
    public long validateEndTime(long trainingObjectId) {
        Log.d("LMSAPP", "Searching end time for trainingObjectId: " + trainingObjectId);
        List<TrainingObjectPaper> fal = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?", String.valueOf(trainingObjectId));
        if(fal.size() == 0) return 3;
        long endTime = fal.get(0).endTime;
        Log.d("LMSAPP","End time: " + endTime + " Present Time: " + System.currentTimeMillis() / MILLIS_PER_SECOND);
        if(endTime > System.currentTimeMillis()/MILLIS_PER_SECOND){
            return 1;
        }else{
            return endTime;
        }
    }

    public int getUserID() {
        return mUserId;
    }

    /**
     * Parses the first "COLOR_THEME" value with Color.parseColor, e.g. "#3F51B5"; white when no
     * row exists. An unparsable value makes parseColor throw IllegalArgumentException.
     */
    public int getThemeColor() {
        int themeColor = Color.WHITE;
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if(preferenceList.size() > 0)
            themeColor = Color.parseColor(preferenceList.get(0).value);
        return themeColor;
    }

    /**
     * Callbacks the model uses to report refusals and launches; validateEndTime is the one that
     * returns a value to the model.
     */
    interface IOnTrainingObjectListener {
        void showToast(String message);
        long validateEndTime(long trainingObjectId);
        void launchFlashContent(String mimeType, String extension, String trainingObjectId, String csrId);
        void launchAssessment(int position, long uprID);
        void launchScormContent(int position, long id, long csrId);
    }
}
