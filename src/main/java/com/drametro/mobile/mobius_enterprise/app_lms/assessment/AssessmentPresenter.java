/*
 * Connects an assessment screen to its AssessmentModel. The view calls presenter methods, which
 * mostly forward to the model, and the model reports back through the IOnAssessmentListener
 * callbacks, which mostly forward to the view. The presenter keeps the countdown in separate hour,
 * minute and second fields. decrementTime ticks them once per second, and setTimeForDfelay
 * subtracts a paused interval; either one ends the test when hours go below zero. First and last
 * question flags decide whether fetchQuestion loads the next question or finishes with
 * updateTimeStamp. setModel must run before any forwarding method, because the constructor leaves
 * the model null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AssessmentPresenter implements AssessmentModel.IOnAssessmentListener {
    private IAssessmentView mView;
    private AssessmentModel mModel;
    /**
     * Navigation flags. setQuestionFlags sets them from the model, and so do the model's
     * setLastQuestion/setNotLastQuestion and setFirstQuestion/setNotFirstQuestion callbacks.
     */
    private boolean mWasLastQuestion,mIsFirstQuestion;
    /**
     * Remaining time. Callers seed it through the setters before the first tick, and each tick
     * keeps minutes and seconds within 0..59.
     */
    private int mHours,mMinutes,mSeconds;
    /**
     * Holds the last session array received in onDownloadPaperSuccess.
     */
    private JSONArray previousAttemptArray;
    private boolean isFirstQuestion;
    private boolean wasLastQuestion;
    /**
     * Id handed to showAssessmentResultDialog once previous attempts are saved.
     */
    private long mWebUprId;
    public AssessmentModel getModel() {
        return mModel;
    }
    public void setModel(AssessmentModel model) {
        mModel = model;
    }
    public int getHours() {
        return mHours;
    }
    public void setHours(int hours) {
        this.mHours = hours;
    }
    public int getSeconds() {
        return mSeconds;
    }
    public void setSeconds(int seconds) {
        this.mSeconds = seconds;
    }
    public int getMinutes() {
        return mMinutes;
    }
    public void setMinutes(int mins) {
        this.mMinutes = mins;
    }
    public boolean isWasLastQuestion() {
        return mWasLastQuestion;
    }
    public void setWasLastQuestion(boolean isLastQuestion) {this.mWasLastQuestion = isLastQuestion;}
    public boolean isFirstQuestion()
    {
        return mIsFirstQuestion;
    }
    public void setFirstQuestion(boolean val)
    {
        mIsFirstQuestion = val;
    }

    /**
     * Constructor for the presenter class of the assessment activity
     */
    AssessmentPresenter(IAssessmentView view, Intent intent, int hours, long webUprId) {
        mView = view;
        mWasLastQuestion =false;
        mIsFirstQuestion = false;
        mWebUprId = webUprId;
    }

    /**
     * Copies the model's current first and last question state into the flags, so fetchQuestion
     * and the getters match the question on screen.
     */
    void setQuestionFlags()
    {
        if(!mModel.IsLastQuestion()) {
            Log.d("setQuestionFlags","mWasLastQuestion = false");
            mWasLastQuestion = false;
        }
        else {
            Log.d("setQuestionFlags","mWasLastQuestion = true");
            mWasLastQuestion = true;
        }
        if(mModel.IsFirstQuestion()) {
            Log.d("setQuestionFlags", "mIsFirstQuestion = true");
            mIsFirstQuestion = true;
        }
        else {
            Log.d("setQuestionFlags", "mIsFirstQuestion = false");
            mIsFirstQuestion = false;
        }
    }

    void setInstructions()
    {
        mModel.setInstructions();
    }

    long getUserID()
    {
        return mModel.getUserID();
    }

    void setSectionInstructions()
    {
        mModel.setSectionInstructions();
    }

    void startTest()
    {
        mModel.startTest();
    }

    String getPaperName()
    {
        return mModel.getPaperName();
    }

    /**
     * Takes one second off the timer, borrowing from minutes and hours. From 1:00:00, seconds
     * become -1 and borrow to 59, minutes become -1 and borrow to 59, and hours drop to 0, showing
     * 00:59:59. From 0:00:00 the borrow pushes hours to -1, so the tick callback is removed and
     * timeOver fires without rescheduling. Otherwise the method reschedules itself after 1000 ms
     * through the view.
     */
    void decrementTime()
    {
        mSeconds--;

        if(mSeconds < 0)
        {
            mMinutes--;
            mSeconds = 59;

           if(mMinutes < 0)
           {
               mHours--;
               mMinutes = 59;

               if(mHours < 0)
               {
                   mView.removeCallback();
                   Log.d("decrementTime","timeOver");
                   mView.timeOver();
                   return;
               }
           }
        }

        String temp_h = String.valueOf(mHours);
        String temp_m = String.valueOf(mMinutes);
        String temp_s = String.valueOf(mSeconds);

        // Adding the int 0 to a String concatenates, so 5 becomes "05".
        if (mHours < 10) {
            temp_h = 0 + String.valueOf(mHours);
        }


        if (mMinutes < 10) {
            temp_m = 0 + String.valueOf(mMinutes);
        }

        if (mSeconds < 10) {
            temp_s = 0 + String.valueOf(mSeconds);
        }


        String timerText = temp_h + ":" + temp_m + ":" + temp_s;

        mView.setTimer(timerText);
        mView.callDecrementAtDelay(1000);
    }

    /**
     * Subtracts a paused interval, given in seconds, from the remaining time.
     * DateUtils.formatElapsedTime gives MM:SS below an hour and H:MM:SS from an hour up, so
     * minutes and seconds come from the last two fields and hours only when three fields exist.
     * Example: 3725 formats as 1:02:05. Starting from 2:01:00 this gives 1, -1, -5; seconds borrow
     * to 55 leaving minutes at -2, then minutes borrow to 58 leaving hours at 0, so the result is
     * 0:58:55.
     */
    public void setTimeForDfelay(long previousPauseTime)
    {
        String timeTillSleep = DateUtils.formatElapsedTime(previousPauseTime);
        String[] sleepFields = timeTillSleep.split(":");
        String minutesTillSleep = sleepFields[sleepFields.length - 2];
        String secondsTillSleep = sleepFields[sleepFields.length - 1];
        int hoursTillSleep_int = sleepFields.length > 2 ? Integer.parseInt(sleepFields[0]) : 0;

        int minutesTillSleep_int = Integer.parseInt(minutesTillSleep);
        int secondsTillSleep_int = Integer.parseInt(secondsTillSleep);

        Log.d("LMSAPP","minutes till sleep : " + minutesTillSleep_int + " seconds till sleep : " + secondsTillSleep_int);
        Log.d("LMSAPP","minutes before sleep : " + mMinutes + " seconds before sleep :" +mSeconds);

        // calculating time after "sleep"
        mHours = mHours - hoursTillSleep_int;
        mMinutes = mMinutes - minutesTillSleep_int;
        mSeconds = mSeconds - secondsTillSleep_int;

        // One borrow per unit is enough because each subtracted field is at most 59 and the
        // starting fields lie in 0..59.
        if(mSeconds < 0){
            mSeconds+=60;
            mMinutes--;
        }

        if(mMinutes < 0){
            mMinutes+=60;
            mHours--;
        }

        // A pause longer than the remaining time ends the test instead of showing a negative
        // timer.
        if(mHours < 0){
            mView.removeCallback();
            mView.timeOver();
            return;
        }else{
            mView.setTimer(mHours + ":" + mMinutes + ":" + mSeconds);
            Log.d("LMSAPP","hours after sleep : " + mHours + " minutes after sleep : " + mMinutes + " seconds after sleep : " + mSeconds);
        }
    }

    long initTimer()
    {
        return mModel.getDuration();
    }

    /**
     * With the last-question flag set there is no next question, so the timestamp is updated
     * instead. Otherwise the model loads the next question and the current media frame is cleared.
     */
    void fetchQuestion() {

        if (mWasLastQuestion)
        {
            Log.d("Presenter::fetchQuestion", "mWasLastQuestion");
            updateTimeStamp();
        }
        else
        {
            Log.d("Presenter::fetchQuestion", "was not last question");
            mModel.fetchQuestion();
            mView.removeMediaFrame();
        }
    }

    @Override
    public void fetchPrevQuestion()
    {
        mView.removeMediaFrame();
        mModel.fetchPrevQuestion();
    }

    void updateTimeStamp() {
          mModel.updateTimeStamp();
    }

    void forwardSync()
    {
        mModel.forwardSync();
    }

    public void endPaper()
    {
        mModel.endPaper();
    }

    /**
     * Shows a toast and returns false when there is no fragment, so callers can skip work that
     * needs one.
     */
    boolean validateFragment(Fragment currentFragment)
    {
        if(currentFragment == null)
        {
            mView.showToast("Fragment is null", -1);
            return false;
        }
        return true;
    }

    int getQuestionType()
    {
        return mModel.getQuestionType();
    }

    void saveAnswer(String qntype)
    {
        mModel.saveAnswer(qntype);
    }

    @Override
    public void setQuestionTypeSpecificInstruction(String instructions)
    {mView.setQuestionTypeSpecificInstruction(instructions);}

    @Override
    public void setTestInstructions(String instructions) {
        mView.setInstructions(instructions);
    }

    @Override
    public void setSectionInstructions(String header, String instructions) {
        mView.setSectionInstructions(header, instructions);
    }

    @Override
    public void setNext(String text) {
        mView.setNext(text);
    }

    @Override
    public void setQuestionType(String name) {
        mView.setQuestionType(name);
    }

    @Override
    public void setQuestionNumber(String text) {
        mView.setQuestionNumber(text);
    }

    @Override
    public void setQuestion(String question) {
        mView.setQuestion(question);
    }

    @Override
    public void setSectionName(String text) {
        mView.setSectionName(text);
    }

    @Override
    public void setNextEnable(boolean enable) {
        mView.setNextEnable(enable);
    }

    @Override
    public void setPrevEnable(boolean enable){
        mView.setPrevEnable(true);
    }

    @Override
    public void displayAnswers(int stmtCount, long questionId,long qaId)
    {
        mView.displayAnswers(stmtCount,questionId,qaId);
    }

    @Override
    public void showToast(String message) {
        mView.showToast(message,-1);
    }

    @Override
    public void testCompleted() {
        mView.testCompleted();
    }

    @Override
    public void sectionCompleted() {mView.sectionCompleted();}

    @Override
    public void setStatus(String message, int resid)
    {
        mView.setStatus(message, resid);
    }

    /**
     * Called by the model. The flag makes the next fetchQuestion finish rather than load another
     * question.
     */
    @Override
    public void setLastQuestion()
    {
        mWasLastQuestion = true;
    }

    public void setPaperStatus(int status)
    {
        mModel.setPaperStatus(status);
    }

    public void setPaperEndtime()
    {
        mModel.setEndtime();
    }

    public int getCurrentStatus()
    {
        return mModel.getCurrentStatus();
    }

    @Override
    public void setNotLastQuestion()
    {
        mWasLastQuestion = false;
    }

    @Override
    public void setFirstQuestion() {
        mIsFirstQuestion = true;
    }

    @Override
    public void setNotFirstQuestion() {
        mIsFirstQuestion = false;
    }

    @Override
    public void hidePrev(boolean hide)
    {
        if(hide){
            mView.hidePrev(true);
        }else {
            mView.hidePrev(false);
        }
    }

    @Override
    public void resetQuestionOffset()
    {
        mModel.resetQuestionOffset();
    }

    /**
     * Handles a sync response. A version_error or bytecasting_error of 1 calls LMP's forwardSync
     * with 0 or 1 before the data is read. Success requires both data.success.course and
     * data.success.paper to be true; the model then reloads papers for its training object and the
     * view drops its retry option. Otherwise the course and paper error strings are joined,
     * trimmed and shown. A JSONException, such as a missing data key, is only printed, and the
     * remaining steps are skipped.
     */
    @Override
    public void onSuccess(JSONObject response) {
        try{
            if (response.has("version_error") && (response.getInt("version_error") == 1)) {
                LMP.getInstance().forwardSync(0);
            }
            if (response.has("bytecasting_error") && (response.getInt("bytecasting_error") == 1)) {
                LMP.getInstance().forwardSync(1);
            }

            JSONObject dataObject = response.getJSONObject("data");
            JSONObject errorCheckObject = dataObject.getJSONObject("error");
            JSONObject successCheckObject = dataObject.getJSONObject("success");

            if(successCheckObject.getBoolean("course") && successCheckObject.getBoolean("paper")){
                long uprID = mModel.getTrainingObjectId();
                mModel.setPapers(uprID);
                mView.setSyncAgain(false);
                mView.setStatus(null, R.string.sync_completed);
            }else{
                String errorMsg = (errorCheckObject.getString("course") + errorCheckObject.getString("paper")).trim();
                mView.showToast(errorMsg, -1);
                mView.setStatus(errorMsg, -1);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void displayMediaButtons(long uprId) {
        mView.displayMediaButtons(uprId);
    }

    /**
     * On a network failure, shows the Volley error's message resource and offers the sync again.
     */
    @Override
    public void onError(VolleyError error) {
        mView.setStatus(null, ErrorUtils.getErrorMessage(error));
        mView.setSyncAgain(true);
    }

    /**
     * Handles the previous-attempt download. With error 1, msg holds a JSON object, and each of
     * its values is shown as a toast. Otherwise the data array of past sessions is saved through
     * the model for this user, and the result dialog opens for mWebUprId. A JSONException in the
     * error branch propagates to the caller, while one in the data branch is caught and printed.
     */
    @Override
    public void onDownloadPaperSuccess(JSONObject response) throws JSONException {

        Log.d("LMSAPP","previous attempt Response:");
        int error = response.getInt("error");
        if (error == 1) {
            //new download papers has error and hence doesnt have the data fields
            if(response.getString("msg") != null){
                JSONObject responseObject = new JSONObject(response.getString("msg"));
                //msg holds a JSON object of messages, e.g. {"Attempt failed":"Error adding paper to system, error: database write error!"}
                //each message is shown with its "error" wording replaced
                for (Iterator<String> iter = responseObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    String attemptFailed = responseObject.getString(key);
                    // Patterns with a trailing space or colon run before the bare words, so that
                    // character is consumed along with them. For example, "write error!" only
                    // matches the bare "error" rule and becomes "write not syncing!". The patterns
                    // contain no regex metacharacters, so replaceAll matches them literally.
                    attemptFailed = attemptFailed.replaceAll("Error ","not syncing");
                    attemptFailed = attemptFailed.replaceAll("error ","not syncing");
                    attemptFailed = attemptFailed.replaceAll("ERROR ","not syncing");
                    attemptFailed = attemptFailed.replaceAll("error:","not syncing");
                    attemptFailed = attemptFailed.replaceAll("Error:","not syncing");
                    attemptFailed = attemptFailed.replaceAll("ERROR:","not syncing");
                    attemptFailed = attemptFailed.replaceAll("Error","not syncing");
                    attemptFailed = attemptFailed.replaceAll("error","not syncing");
                    attemptFailed = attemptFailed.replaceAll("ERROR","not syncing");
                    mView.showToast("Previous Attempt: " + attemptFailed,-1);
                }
            } else {
                //"error": 1, "msg": null
                mView.showToast("Assessment: null received", -1);
            }
        } else {
            Log.d("LMSAPP","processing the Previous Attempt data");
            try{
                // A response that has no error 1 and no data field changes nothing here.
                if(response.has("data")){
                    previousAttemptArray  = response.getJSONArray("data");
                    mView.showToast("Your Assessment Data updated successfully.",-1);
                    //save the previous attempt sessions received from the server
                    mModel.saveAssessmentSessions((int) getUserID(), previousAttemptArray,null,-1);
                    Log.d("onDownloadPaperSuccess","calling dialog box");
                    //show the result of the assessment
                    mView.showAssessmentResultDialog(mWebUprId);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A null msg is treated as a connection failure, and a msg containing lowercase "error" as
     * meaning no new assessments. Anything else is reported as a faulty response.
     */
    @Override
    public void onDownloadPaperError(String msg) {
        Log.d("LMSAPP","Error Response: " + msg);
        if (msg == null) {
            mView.showToast("Assessments: Internet error. Please check the connection.",-1);
        } else if (msg.contains("error")) {
            mView.showToast("No new assessments!",-1);
        } else {
            Log.d("LMSAPP","Invalid JSON received as response");
            mView.showToast("Faulty response from server for assessment response.",-1);
        }
    }

    public int getThemeColor()
    {
        return mModel.getThemeColor();
    }

    public String getTotalQuestion()
    {
        return String.valueOf(mModel.getTotalQuestions());
    }

    boolean getPrevPreference()
    {
        return mModel.getPrevpreference();
    }

    public int getSectionsCount()
    {
        return mModel.getSectionsCount();
    }

}
