/*
 * Backs the main screen. It reads login and user settings from shared preferences, queries local
 * database rows for preference flags and dashboard counts, and runs the forward sync that uploads
 * course and paper data. The token, user id and API domain are read once in the constructor and
 * reused by every later call. forwardSync gathers data through SyncDataProvider and posts it with
 * uploadSyncData, then reports the outcome through MainListener, which MainPresenter implements.
 * The presenter checks a success reply further before acting on it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MainModel{

    /**
     * courseData and paperData are overwritten on every forwardSync call, but syncData only when
     * there is something to upload.
     */
    private JSONArray courseData;
    private JSONArray paperData;
    private JSONObject syncData;

    private MainListener mListener;

    private SharedPreferenceManager mSharedPrefManager;

    private String mToken;
    private long mUserID;
    private String mDomainName;

    /**
     * The token is null if it was never stored. The id is read as an int that defaults to -1 and
     * is widened to long. The domain is copied now, so a later change in LMP is not seen by this
     * instance.
     */
    MainModel(Context context, MainPresenter presenter){

        mSharedPrefManager = new SharedPreferenceManager(context);
        SharedPreferences lmsPref=context.getSharedPreferences("user",Context.MODE_PRIVATE);
        mToken=lmsPref.getString("token",null);
        mUserID=lmsPref.getInt("id",-1);

        mDomainName = LMP.getInstance().getDomainName();

        mListener = presenter;

    }

    boolean hasLoginID(){
        return mSharedPrefManager.getString("loginID") != null;
    }

    boolean hasFullName(){
        return mSharedPrefManager.getString("full_name") != null;
    }

    int getFragment(){
        return mSharedPrefManager.getInt("fragment");
    }

    void setDBHardReset(){
        LMP.getInstance().hardReset();
    }

    void setDBHardReset2(){
        LMP.getInstance().hardReset2();
    }

    void setSharedPref(String key, boolean value){
        mSharedPrefManager.setBool(key, value);
    }

    void setIntSharedPref(String key, int value){
        mSharedPrefManager.setInt(key, value);
    }

    /**
     * Only the first matching row is used, and its value is parsed as JSON. The result is true
     * only when that JSON has an "enabled" key whose boolean is true. No row, no key, or a value
     * that is not JSON all give false; a parse error is printed, not thrown.
     */
    boolean isPreferencePresent(String variable){
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?",
                variable);
        if(preferenceList.isEmpty())
            return false;
        else{
            Preference preference = preferenceList.get(0);
            String variableValue = preference.value;
            try{
                JSONObject value = new JSONObject(variableValue);
                if(!value.has("enabled"))
                    return false;
                else
                    return value.getBoolean("enabled");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike isPreferencePresent, parse errors escape here. A value that is not JSON, or JSON
     * without "label", throws JSONException to the caller, while no matching row returns null.
     */
    String getPreferenceLabel(String variable) throws JSONException {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?",
                variable);
        if(preferenceList.isEmpty())
            return null;
        else {
            Preference preference = preferenceList.get(0);
            String variableValue = preference.value;
            JSONObject value = new JSONObject(variableValue);
            return value.getString("label");
        }
    }

    /**
     * Clears only the two SCORM progress tables; all other local data stays.
     */
    void softReset(){
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
    }

    String getFullName() {
        return mSharedPrefManager.getString("full_name");
    }

    /**
     * Returns the raw text of the first new_courses row, not parsed as a number, or null when
     * there is no such row.
     */
    String getNewCoursesCount(){
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?",
                "new_courses");
        if(!preferenceList.isEmpty()){
            return preferenceList.get(0).value;
        }
        else
            return null;
    }

    /**
     * Counts TRAINING_OBJECT rows joined to a course row whose training id is -1, passed as the
     * string "-1". Zero matches and any query exception both give an empty string. Otherwise the
     * count is returned as text, so 3 rows give "3".
     */
    public String getTotalCoursesCount() {

        long count = 0;
        try {
            count = TrainingObject.findWithQuery(TrainingObject.class, "SELECT * FROM TRAINING_OBJECT JOIN TRAINING_OBJECT_COURSE ON TRAINING_OBJECT_COURSE.TRAINING_OBJECT_ID = TRAINING_OBJECT.ID WHERE TRAINING_OBJECT.TRAINING_ID = ?",""+-1).size();
        }
        catch (Exception e){
            Log.d("LMSAPP","Exception encountered: "+ e);
        }
        if(count == 0) return "";
        else return ""+count;
    }

    /**
     * Same rule as the course count, but joined through TRAINING_OBJECT_PAPER.
     */
    public String getTotalPapersCount() {

        long count = 0;
        try {
            count = TrainingObject.findWithQuery(TrainingObject.class, "SELECT * FROM TRAINING_OBJECT JOIN TRAINING_OBJECT_PAPER ON TRAINING_OBJECT_PAPER.TRAINING_OBJECT_ID = TRAINING_OBJECT.ID WHERE TRAINING_OBJECT.TRAINING_ID = ?",""+-1).size();
        }
        catch (Exception e){
            Log.d("LMSAPP","Exception encountered: "+ e);
        }
        if(count == 0) return "";
        else return ""+count;
    }

    /**
     * Counts every Announcement row with an unfiltered query, using the same empty-string rule.
     */
    public String getTotalAnnouncementsCount() {

        long count = 0;
        try {
            count = TrainingObject.findWithQuery(Announcement.class, "SELECT * FROM Announcement").size();
        }
        catch (Exception e){
            Log.d("LMSAPP","Exception encountered: "+ e);
        }
        if(count == 0) return "";
        else return ""+count;
    }

    /**
     * There is no try block here, so a database exception reaches the caller; zero still gives an
     * empty string.
     */
    public String getTotalTrainingsCount() {
        long count = Training.count(Training.class);
        if(count == 0) return "";
        else return ""+count;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read. With no
     * COLOR_THEME row the method returns -1.
     */
    public int getThemeColor(){
        List<Preference> preferenceList = Preference.find(Preference.class,
                "variable=?", "COLOR_THEME");
        if(preferenceList.size() > 0){
            Preference preference = preferenceList.get(0);
            return Color.parseColor(preference.value);
        }
        return -1;
    }

    //    Forward sync methods
    void forwardSync(){
        // If neither provider returns data, the user goes straight to login and nothing is
        // uploaded. Otherwise the payload holds the token and both arrays. org.json drops a key
        // whose value is null, so a side with no data is simply absent.
        courseData = getCourseData();
        paperData = getPaperData();
        if(courseData == null && paperData == null){
            Log.d("LMSAPP", "no data to sync so Logging out");
            mListener.showLogin();
        }
        else{
            syncData = new JSONObject();
            try{
                syncData.put("token", mToken);
                syncData.put("courseData", courseData);
                syncData.put("paperData", paperData);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            Log.d("LMSAPP", "data to be synced has been collected");
            Log.d("LMSAPP", "courses: " + (courseData == null ? 0 : courseData.length())
                    + ", papers: " + (paperData == null ? 0 : paperData.length()));
            uploadSyncData(syncData);
        }
    }

    /**
     * Course data needs both the user id and the token, while paper data needs only the id.
     */
    JSONArray getCourseData(){
        return SyncDataProvider.getCourseData(mUserID, mToken);
    }

    JSONArray getPaperData(){
        return SyncDataProvider.getPaperData(mUserID);
    }

    /**
     * Posts to the domain plus API path 8 and returns at once; the result arrives later through
     * one of the two listeners.
     */
    void uploadSyncData(JSONObject obj){
        LMP.getInstance().postJSONObject(mDomainName + LMP.getInstance().getApiURL(8), obj, new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        Log.d("LMSAPP", "UploadSync response: "+ response);
                        // A non-empty data.error.course string counts as a failure, and the whole
                        // response text is passed on as the message. If data lacks error or
                        // course, the JSONException leads to onUploadSyncSuccess. A reply without
                        // data goes there too, and the presenter then checks the success flags.
                        if(response.has("data")){
                            try{
                                if (!response.getJSONObject("data").getJSONObject("error").getString("course").equals("")) {
                                    mListener.onUploadSyncError(response.toString());
                                    return;
                                }
                                mListener.onUploadSyncSuccess(response);
                            }catch (JSONException e){
                                e.printStackTrace();
                                mListener.onUploadSyncSuccess(response);
                            }
                        }else
                            mListener.onUploadSyncSuccess(response);
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        Log.d("LMSAPP", "UploadSync Error: "+ error);
                        // A network or HTTP failure passes the VolleyError text up to the
                        // listener.
                        mListener.onUploadSyncError(error.toString());
                    }
                }
        );
        Log.d("LMSAPP", "forward sync service called");
    }

    /**
     * showLogin is also used when there is nothing to sync.
     */
    interface MainListener {
        void onUploadSyncError(String message);
        void onUploadSyncSuccess(JSONObject response);
        void showLogin();
    }

}
