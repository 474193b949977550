/*
 * Sits between the main view and MainModel. Most methods forward straight to the model. The
 * presenter is also the model's MainListener, so sync results pass through here before reaching
 * the view. A sync reply counts as success only when the server's flags are set; anything else
 * becomes one fixed error message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class MainPresenter implements MainModel.MainListener{

    private static final String NON_SUCCESS_RESPONSE = "Non-success response received from server.";
    private MainModel mMainModel;
    private IMainView iMainView;

    /**
     * The view must be a MainActivity, because it is cast to one to give the model a Context. Any
     * other IMainView implementation fails with ClassCastException.
     */
    MainPresenter(IMainView iMainView){
        this.iMainView = iMainView;
        mMainModel = new MainModel((MainActivity)iMainView, this);
    }


    boolean hasLoginID(){
        return mMainModel.hasLoginID();
    }

    boolean hasFullName(){
        return mMainModel.hasFullName();
    }

    public int getFragment(){
        return mMainModel.getFragment();
    }

    void setDBHardReset(){
        mMainModel.setDBHardReset();
    }

    void setBoolSharedPref(String key, boolean value){
        mMainModel.setSharedPref(key, value);
    }

    void setIntSharedPref(String key, int value){
        mMainModel.setIntSharedPref(key, value);
    }

    boolean isPreferencePresent(String variable){
        return mMainModel.isPreferencePresent(variable);
    }

    String getPreferenceLabel(String variable) throws JSONException {
        return mMainModel.getPreferenceLabel(variable);
    }

    void softReset(){
        mMainModel.softReset();
    }

     String getFullName() {
         return mMainModel.getFullName();
    }

    String getTotalCoursesCount(){
        return mMainModel.getTotalCoursesCount();
    }

    String getTotalAnnouncementsCount(){
        return mMainModel.getTotalAnnouncementsCount();
    }

    String getTotalPapersCount(){
        return mMainModel.getTotalPapersCount();
    }

    String getTotalTrainingsCount(){
        return mMainModel.getTotalTrainingsCount();
    }

    void setDBHardReset2(){
        mMainModel.setDBHardReset2();
    }

    public int getThemeColor() {
        return mMainModel.getThemeColor();
    }

//  forward sync methods
    public void forwardSync() {
        mMainModel.forwardSync();
    }


    @Override
    public void onUploadSyncError(String message){
        iMainView.onUploadSyncError(message);
    }

    @Override
    public void onUploadSyncSuccess(JSONObject response){
        try{
            JSONObject dataObj = response.getJSONObject("data");
            JSONObject successObj = dataObj.getJSONObject("success");
            if (successObj.getBoolean("course") && successObj.getBoolean("paper")) {
                Log.d("LMSAPP", "forward sync was successful");
                iMainView.showLogin();
            } else {
                onUploadSyncError(NON_SUCCESS_RESPONSE);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
            onUploadSyncError(NON_SUCCESS_RESPONSE);
        }
    }

    @Override
    public void showLogin(){
        iMainView.showLogin();
    }

}
