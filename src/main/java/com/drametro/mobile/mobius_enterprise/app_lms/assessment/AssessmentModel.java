/*
 * Loads an assessment paper's locally stored sections, allocated questions and attempt records,
 * and drives an assessment screen through a listener one question at a time while saving progress.
 * Navigation uses two cursors: mSectionCount picks a section by position and mOffset picks an
 * allocated question within that section. fetchQuestion and fetchPrevQuestion read the question at
 * mOffset, store that index under the web record id and then advance it; updateTimeStamp and
 * resetQuestionOffset move on to the next section. Each question lookup also caches the current
 * allocation id and question type, which saveAnswer and getQuestionType read afterwards. Other
 * methods time the paper, set its status, and exchange sync and previous-attempt data with the
 * server through POST requests whose results come back through the listener.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.databasemodels.QuestionModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AssessmentModel {
    /**
     * Receives every UI update and every network result; the constructor fills it with the
     * presenter.
     */
    private IOnAssessmentListener mListener;
    private Context mContext;
    /**
     * Local paper id, used as the regular_paper_id filter for parameters and sections; -1 when the
     * intent lacks it.
     */
    private long mPaperId;
    /**
     * Local id of the user paper record for this attempt; it scopes the allocation queries and
     * every status or time update.
     */
    private long mUprId;
    /**
     * Id of the allocation row shown last, set as a side effect of GetQuestionData; saveAnswer
     * writes to that row, so answers go to whichever question was fetched most recently.
     */
    private long mUpaId;
    private String mPaperName;
    /**
     * Zero-based position of the current section among the paper's sections, used directly as the
     * SQL OFFSET and as a list index.
     */
    private int mSectionCount;
    /**
     * Index of the next allocated question to read in the current section. After a question is
     * shown it is one past that question's index.
     */
    private int mOffset;
    /**
     * Key under which PaperUtils stores the question and section offsets, so an interrupted paper
     * can resume at the same place.
     */
    private long mWebUprId;
    private int mUserId;

    /**
     * Takes the paper, record and user ids and the paper name from the launching intent, each id
     * defaulting to -1. The section and question cursors and the web record id are passed in,
     * which lets a resumed paper start at its saved position.
     */
    AssessmentModel(AssessmentPresenter presenter,
                    Context context, Intent i, int sectionCount,
                    int offset, long webUprId) {
        mListener = presenter;
        mContext = context;
        mPaperId = i.getLongExtra("paper_id", -1);
        mUprId = i.getLongExtra("upr_id", -1);
        mUserId = i.getIntExtra("user_id", -1);

        mPaperName = i.getStringExtra("paper_name");
        mSectionCount = sectionCount;
        mOffset = offset;
        mWebUprId = webUprId;
    }

    /**
     * Callbacks the presenter implements; the model never touches views directly and reports
     * screen state, navigation flags and network outcomes only through these methods.
     */
    interface IOnAssessmentListener {
        void setQuestionNumber(String s);
        void setQuestionTypeSpecificInstruction(String s);
        void displayAnswers(int questionType, long questionId, long upaId);
        void displayMediaButtons(long questionId);
        void setQuestion(String s);
        void setNextEnable(boolean enable);
        void setNotFirstQuestion();
        void setFirstQuestion();
        void hidePrev(boolean status);
        void setNotLastQuestion();
        void setLastQuestion();
        void setNext(String s);
        void fetchPrevQuestion();
        void setTestInstructions(String instructions);
        void setSectionInstructions(String instructions, String sectionName);
        void testCompleted();
        void showToast(String s);
        void setPrevEnable(boolean enabled);
        void setSectionName(String sectionName);
        void setStatus(String text, int textId);
        void sectionCompleted();
        void onSuccess(JSONObject data);
        void onError(VolleyError error);
        void setQuestionType(String questionType);
        void onDownloadPaperSuccess(JSONObject response) throws JSONException;
        void onDownloadPaperError(String message);
        void resetQuestionOffset();
    }

    /**
     * Sends the test-level instructions from the first parameter row of this paper. When the paper
     * has no parameter row, nothing is sent and the listener is not called.
     */
    void setInstructions() {
        List<PaperParameter> paperParameterList = PaperParameter.find(PaperParameter.class,
                "regular_paper_id=?", String.valueOf(mPaperId));

        if(paperParameterList.isEmpty())
            return;

        String instructions = paperParameterList.get(0).instruction;
        mListener.setTestInstructions(instructions);
    }

    /**
     * Reports whether going back to earlier questions is allowed: true when the paper's first
     * parameter row has a nonzero backTracing value, false when the value is zero or no row
     * exists.
     */
    boolean getPrevpreference() {
        List<PaperParameter> paperParameterList = PaperParameter.find(PaperParameter.class,
                "regular_paper_id=?", String.valueOf(mPaperId));

        if(paperParameterList.isEmpty())
            return false;

        return paperParameterList.get(0).backTracing != 0;
    }

    /**
     * With no sections, both values are sent as null. Otherwise mSectionCount indexes the full
     * section list, so it must be smaller than the number of sections or get throws.
     */
    void setSectionInstructions() {
        List<Section> sectionList = Section.find(Section.class,
                "regular_paper_id=?", String.valueOf(mPaperId));

        if (sectionList.isEmpty()) {
            mListener.setSectionInstructions(null, null);
        }
        else {
            String instructions = sectionList.get(mSectionCount).instructions;
            String sectionName = sectionList.get(mSectionCount).name;
            mListener.setSectionInstructions(instructions, sectionName);
        }
    }

    /**
     * Counts every section row for this paper; callers can compare this count with mSectionCount
     * to tell whether sections remain.
     */
    public int getSectionsCount() {
        List<Section> sectionList = Section.find(Section.class,
                "regular_paper_id=?", String.valueOf(mPaperId));
        return sectionList.size();
    }

    String getPaperName() {
        return mPaperName;
    }

    /**
     * Returns the time left for the paper in milliseconds, or -1 when the paper parameter or the
     * attempt record is missing.
     */
    long getDuration() {
        List<PaperParameter> paperParameterList = PaperParameter.find(PaperParameter.class,
                "regular_paper_id=?", String.valueOf(mPaperId));

        if (paperParameterList.isEmpty()) {
            Log.d("getDuration", "no parameter found");
            return -1;
        }

        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if (upr == null) {
            Log.d("getDuration", "no upr record found");
            return -1;
        }

        // startTime is held in epoch seconds, as startTest writes it, so the end time below is
        // also in seconds and is scaled by 1000 before the current millisecond clock is
        // subtracted.
        long startTime = upr.startTime;
        Log.d("getDuration::startTime", String.valueOf(startTime));
        long durationInSeconds = TimeUtils.convertDurationToSeconds(paperParameterList.
                get(0).duration);
        Log.d("getDuration::durationInSeconds", String.valueOf(durationInSeconds));

        // A start time of zero or less means the paper was never started, so the full duration is
        // returned. For example, a duration of 1800 seconds gives 1800000 ms.
        if (startTime <= 0) {
            Log.d("getDuration", "returning duration");
            return durationInSeconds * 1000;
        }
        else {
            // Example: a start at 1000000 s with a 1800 s duration ends at 1001800 s; at a current
            // clock of 1001000000 ms this returns 1001800000 - 1001000000 = 800000 ms. The result
            // is negative once the time has run out.
            long endTime = startTime + durationInSeconds;
            Log.d("getDuration::endTime", String.valueOf(endTime));
            long milliSecondsRemaining = (endTime*1000) - System.currentTimeMillis();
            Log.d("getDuration::milliSecondsRemaining", String.valueOf(milliSecondsRemaining));
            return milliSecondsRemaining;
        }
    }

    /**
     * Marks the attempt as status 2 and records its start in epoch seconds. The start time is
     * written only when none is set, so reopening a started paper keeps its first start and
     * getDuration continues counting down from there.
     */
    void startTest() {
        Long timestamp = TimeUtils.getTime();
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, this.mUprId);
        if (upr != null) {
            upr.status = 2;
            if(upr.startTime <= 0) {
                Log.d("PaperUtils::initializeTime", "initializing starttime = " + System.currentTimeMillis()/100);
                upr.startTime = System.currentTimeMillis()/1000;
            }
            upr.updated = timestamp;
            upr.save();
        } else {
            // Without a matching record nothing is saved, and the user is only shown a toast.
            mListener.showToast("Some problem occurred. Please Logout and try again!");
        }
    }

    /**
     * Shows the question at mOffset. It first sets the Submit or Next label and the Previous
     * button from the last and first question checks, which both read mOffset before it changes,
     * then fills in the question fields. If the lookup fails, it returns before the offset is
     * saved or advanced, so calling it again retries the same index.
     */
    void fetchQuestion() {
        if (IsLastQuestion()) {
            Log.d("AssessmentModel::fetchQuestion", "last question");
            //change next button to submit
            mListener.setNext(mContext.getString(R.string.submit));
            mListener.setLastQuestion();
        } else { //not last question
            Log.d("AssessmentModel::fetchQuestion", "not last question");
            // change submit button to next button.
            mListener.setNext("Next Question");
            mListener.setNotLastQuestion();
        }
        if (IsFirstQuestion()) {
            Log.d("AssessmentModel::fetchQuestion", "first question");
            mListener.hidePrev(true);
            mListener.setFirstQuestion();
        } else {
            Log.d("AssessmentModel::fetchQuestion", "not first question");
            mListener.hidePrev(false);
            mListener.setNotFirstQuestion();
        }
        JSONObject data = GetQuestionData();
        if (data == null)
            return;
        Log.d("LMSAPP", "data: " + data);
        try {
            if (data.getString("section_name") != null)
                mListener.setSectionName(data.getString("section_name"));
            else {
                mListener.setSectionName("No section name");
            }

            //question data
            mListener.setQuestionNumber("Question " + String.valueOf(mOffset + 1));
            mListener.setQuestion(data.getString("question_text"));
            mListener.setQuestionType(data.getString("question_type_string"));
            int questionType = data.getInt("question_type");
            // Question type 3 is the only type that gets an extra instruction line; every other
            // type gets an empty string.
            String questionTypeSpecificInstruction = questionType == 3 ?
                    "Put white in the same sequence as the question is asked" : "";
            mListener.setQuestionTypeSpecificInstruction(questionTypeSpecificInstruction);
            mListener.displayAnswers(data.getInt("question_type"),data.getLong("question_id"),
                                        data.getLong("upa_id"));
            mListener.displayMediaButtons(data.getLong("question_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // question navigation
        PaperUtils.setPaperStateParameter(mWebUprId, "question_offset", String.valueOf(mOffset));
        // After this increment mOffset points at the following question, which the next call to
        // fetchQuestion will load.
        mOffset++;
        mListener.setNextEnable(true);
    }

    /**
     * Returns the stored status of this attempt, or -99 when the record cannot be found, which
     * lets callers tell the two cases apart.
     */
    public int getCurrentStatus() {
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, this.mUprId);
        if (upr == null) {
            return -99;
        }
        return upr.status;
    }

    /**
     * Saves the given status on this attempt record; if the record is missing it does nothing and
     * gives no signal.
     */
    public void setPaperStatus(int status) {
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, this.mUprId);
        if (upr == null) {
            return;
        }
        Log.d("AssessmentModel::setPaperStatus:uprId", String.valueOf(upr.uprId));
        upr.status = status;
        upr.save();
    }

    /**
     * Saves the current time as the end time in epoch seconds, the same unit startTest uses for
     * the start time.
     */
    public void setEndtime() {
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class, this.mUprId);
        if (upr == null) {
            return;
        }
        long endtime = System.currentTimeMillis()/1000;
        Log.d("AssessmentModel::setPaperStatus:uprId", String.valueOf(upr.uprId));
        upr.endTime = endtime;
        upr.save();
    }

    /**
     * mOffset is one past the displayed question, so subtracting 2 reaches the previous one.
     * Example: showing index 2 leaves mOffset at 3; 3 - 2 = 1 is loaded and shown, and the
     * increment at the end sets mOffset back to 2. Calling this on the first question would make
     * the offset negative, so it relies on the Previous button being hidden there.
     */
    public void fetchPrevQuestion() {
        //compensating the increment of this.offset at the end
        mOffset -= 2;
        if (IsLastQuestion()) {
            Log.d("LMSAPP", "Reached last question with prev button. A MIRACLE!");
            //change next button to submit
            mListener.setNext(mContext.getString(R.string.submit));
            mListener.setLastQuestion();
        } else { //not last question
            mListener.setNext("Next Question");
            mListener.setNotLastQuestion();
        }
        if (IsFirstQuestion()) {
            mListener.hidePrev(true);
            mListener.setFirstQuestion();
        } else {
            mListener.hidePrev(false);
            mListener.setNotFirstQuestion();
        }
        JSONObject data = GetQuestionData();
        if (data == null)
            return;
        Log.d("LMSAPP", "data: " + data);
        try {
            if (data.getString("section_name") != null)
                mListener.setSectionName(data.getString("section_name"));
            else {
                mListener.setSectionName("No section name");
            }

            //question data
            mListener.setQuestionNumber("Question " + String.valueOf(mOffset + 1));
            mListener.setQuestion(data.getString("question_text"));
            mListener.setQuestionType(data.getString("question_type_string"));
            int questionType = data.getInt("question_type");
            String questionTypeSpecificInstruction = questionType == 3 ?
                    "Put white in the same sequence as the question is asked" : "";
            mListener.setQuestionTypeSpecificInstruction(questionTypeSpecificInstruction);
            mListener.displayAnswers(data.getInt("question_type"),data.getLong("question_id"),
                    data.getLong("upa_id"));
            mListener.displayMediaButtons(data.getLong("question_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // question navigation: like fetchQuestion, the shown index is stored, so a resumed paper
        // shows this question again
        PaperUtils.setPaperStateParameter(mWebUprId, "question_offset", String.valueOf(mOffset));
        mOffset++;
        mListener.setNextEnable(true);
        // Unlike fetchQuestion, this also re-enables the Previous control after moving back.
        mListener.setPrevEnable(true);
    }

    /**
     * Counts the allocation rows for this attempt in the section at mSectionCount. If no section
     * exists, the section id is -1, which usually matches no row and gives 0.
     */
    public int getTotalQuestions() {
        long sectionId = GetSectionId();
        List<UserPaperAllocated> uPA = UserPaperAllocated.find(UserPaperAllocated.class,
                "upr_id=? and section_id=?",
                String.valueOf(mUprId), String.valueOf(sectionId));
        return uPA.size();
    }

    /**
     * Selects the section at position mSectionCount among this paper's sections using LIMIT 1
     * OFFSET, and returns its local id. Returns -1 and shows a toast when that position has no
     * section.
     */
    private long GetSectionId() {
        Log.d("GetSectionId", "sectionOffset=" + mSectionCount);
        List<Section> sectionList = Section.find(Section.class,
                                                    "regular_paper_id=? LIMIT 1 OFFSET ?",
                                                        String.valueOf(mPaperId),
                                                        String.valueOf(mSectionCount));
        Log.d("LMSAPP", "Sections found: " + sectionList.size());
        if(sectionList.isEmpty()) {
            mListener.showToast("No sections found");
            Log.d("LMSAPP", "No sections found.");
            return -1;
        }

        Section section = sectionList.get(0);
        Log.d("LMSAPP", "Section name: "+section.name+" Id: "+section.getId());
        return section.getId();
    }

    /**
     * Builds the data for the question at mOffset in the current section as a JSONObject:
     * allocation id, section id, name and optional instructions, question id, rendered text,
     * readable type and numeric type. Returns null after showing a toast if the allocation,
     * question or section is missing.
     */
    private JSONObject GetQuestionData() {

        // Loads every allocation row only to log their record ids; the result does not affect the
        // lookup below.
        List<UserPaperAllocated> userPaperAllocated = UserPaperAllocated.find(UserPaperAllocated.class, "1");
        if (userPaperAllocated.isEmpty())
            Log.d("GetQuestionData", "upa is empty");
        for (int i = 0; i < userPaperAllocated.size(); i++) {
            Log.d("GetQuestionData::uprId", String.valueOf(userPaperAllocated.get(i).uprId));
        }
        Long sectionId = GetSectionId();
        Log.d("GetQuestionData", "questionOffset = " + mOffset);
        List<UserPaperAllocated> upaList = UserPaperAllocated.find(UserPaperAllocated.class,
                "upr_id=? and section_id=? LIMIT 1 OFFSET ?",
                String.valueOf(mUprId), String.valueOf(sectionId), String.valueOf(mOffset));
        if (upaList.isEmpty()) {
            mListener.showToast("UPA not found");
            return null;
        }
        UserPaperAllocated upa = upaList.get(0);
        Log.d("LMSAPP", "UPA question Id: "+upa.questionId);

        Question question = Question.findById(Question.class, upa.questionId);
        if (question == null) {
            mListener.showToast("Question not found");
            return null;
        }

        Section section = Section.findById(Section.class, upa.sectionId);
        if (section == null) {
            mListener.showToast("Section not found");
            return null;
        }

        JSONObject data = new JSONObject();

        try {
            // These two assignments are side effects that saveAnswer and getQuestionType depend
            // on, so they always describe the question built most recently.
            mUpaId = upa.getId();
            data.put("upa_id", upa.getId());
            data.put("section_id", section.getId());
            data.put("section_name", section.name);
            // The instructions key is added only when it has a value, so readers of this object
            // must check for its presence.
            if(section.instructions != null)
                data.put("section_instructions", section.instructions);
            data.put("question_id", question.getId());
            data.put("question_text", QuestionModel.renderFITBQuestionString(question.text));
            data.put("question_type_string", QuestionModel
                    .getReadableQuestionType(question.type));
            mCurrentQuestionType = question.type;

            data.put("question_type", mCurrentQuestionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reports the last question by checking for an allocation row at index mOffset+1 in the
     * current section. Example: with 5 questions and mOffset 4, offset 5 has no row, so the result
     * is true. It runs a database query on every call.
     */
    public boolean IsLastQuestion() {
        int nextOffset = mOffset+1;
        Long sectionId = GetSectionId();
        Log.d("IsLastQuestion", "question Offset = " + mOffset);
        List<UserPaperAllocated> s = UserPaperAllocated.find(UserPaperAllocated.class,
                "upr_id=? and section_id=? LIMIT 1 OFFSET ?",
                String.valueOf(mUprId), String.valueOf(sectionId), String.valueOf(nextOffset));
        return s.isEmpty();
    }

    /**
     * Only index 0 counts as the first question; this says nothing about earlier sections.
     */
    public boolean IsFirstQuestion() {
        return mOffset == 0;
    }

    /**
     * Marks the attempt finished with status 4 and stamps both end and updated times with
     * TimeUtils.getTime. Any exception during the lookup or save is caught and logged to crash
     * reporting, so callers get no error back.
     */
    public void endPaper() {
        Log.d("EndPaper", "inside");
        Long timestamp = TimeUtils.getTime();

        UserPaperRecord upr;
        try {
            upr = UserPaperRecord.findById(UserPaperRecord.class, this.mUprId);
            upr.status = 4;
            upr.endTime = timestamp;
            upr.updated = timestamp;
            upr.save();
        } catch (Exception e) {
            FirebaseCrash.logcat(100, "LMSAPP", "Exception occurred in updateTimeStamp. mUprId not found in UserPaperRecord: " + mUprId);
        }
    }

    /**
     * Advances to the next section and saves the new section index under the web record id before
     * telling the listener, so a resumed paper continues from that section. The question offset is
     * not changed here; resetQuestionOffset handles it.
     */
    void updateTimeStamp() {
        Log.d("updateTimeStamp", "inside");
        mSectionCount++;
        PaperUtils.setPaperStateParameter(mWebUprId, "section_offset", String.valueOf(mSectionCount));
        mListener.sectionCompleted();
    }

    /**
     * Numeric type of the question shown last, written by GetQuestionData and returned by
     * getQuestionType.
     */
    private int mCurrentQuestionType;

    /**
     * Reads the session token stored in shared preferences each time it is called.
     */
    private String GetToken() {
        SharedPreferenceManager spMgr = new SharedPreferenceManager(mContext);
        return spMgr.getToken();
    }

    /**
     * Gathers course and paper data for this user and uploads them together with the token. If
     * both are null, it reports the sync as completed without making a request; otherwise the
     * upload result arrives later through onSuccess or onError.
     */
    void forwardSync() {
        mListener.setStatus(null, R.string.after_assessment_sync);

        // This query is used only for logging the user's attempts for the current training object.
        List<UserPaperRecord> details = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC", String.valueOf(mUserId), String.valueOf(getTrainingObjectId()));
        if (details.size() == 0){
            Log.d("AM::id:", "No Data");
        }

        for (int i = 0; i < details.size(); i++){
            Log.d("AM::id:", String.valueOf(details.get(i).uprId));
            Log.d("AM::mobile:", String.valueOf(details.get(i).mobile_id));
            Log.d("AM::status:", String.valueOf(details.get(i).status));
        }

        JSONArray courseData = SyncDataProvider.getCourseData(mUserId, GetToken());
        JSONArray paperData = SyncDataProvider.getPaperData(mUserId);
        Log.d("LMSAPP", "courseData: " + courseData);
        Log.d("LMSAPP", "paperData: " + paperData);
        if(courseData == null && paperData == null) {
            mListener.setStatus(null, R.string.sync_completed);
            return;
        }

        JSONObject syncJSON = new JSONObject();
        try {
            syncJSON.put("token", GetToken());
            syncJSON.put("courseData", courseData);
            syncJSON.put("paperData", paperData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UploadSyncData(syncJSON);
    }

    /**
     * Posts the sync JSON to the configured domain plus API path 8. If no domain is set, it
     * returns without calling either listener callback, so the status message set by forwardSync
     * remains on screen.
     */
    private void UploadSyncData(JSONObject data) {
        Log.d("LMSAPP", "sync data: " + data);
        Log.d("UploadSyncData", "inside");
        String domainName = LMP.getInstance().getDomainName();
        if(domainName == null) {
            Log.d("LMSAPP", "No url");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The length is computed from the JSON string's bytes in the platform default charset and
        // is placed in the request headers.
        headers.put("Content-Length", Integer.toString(data.toString().getBytes().length));
        headers.put("Content-Language", "en-US");
        Log.d("LMSAPP", LMP.getInstance().getApiURL(8));
        LMP.getInstance().getJSONObject(
                Request.Method.POST,
                domainName+LMP.getInstance().getApiURL(8),
                data,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("LMSAPP", "Assessment UploadSync Success: " + response);
                        mListener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LMSAPP", "Assessment UploadSync Error: " + error.toString());
                        mListener.onError(error);
                    }
                }
        );
    }
    /**
     * Requests previous attempts for a training object by POST to API path 16 with the token and
     * id. The response goes to onDownloadPaperSuccess; a JSONException thrown there is caught and
     * only printed, and a network error sends only its message to onDownloadPaperError.
     */
    public void setPapers(long trainingObjectId) throws JSONException {
        JSONObject jsonData = new JSONObject();
        String domainName = LMP.getInstance().getDomainName();

        try {
            jsonData.put("token", GetToken());
            jsonData.put("trainingObjectId", trainingObjectId);

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Content-Length", Integer.toString(jsonData.toString().getBytes().length));
            headers.put("Content-Language", "en-US");
            LMP.getInstance().getJSONObject(
                    Request.Method.POST,
                    domainName + LMP.getInstance().getApiURL(16),
                    jsonData,
                    headers,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("LMSAPP", "previous attempt api Response: " + response);
                                mListener.onDownloadPaperSuccess(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mListener.onDownloadPaperError(error.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int getQuestionType() {
        return mCurrentQuestionType;
    }

    /**
     * Stores the answer string on the allocation row cached by the last question lookup and
     * updates its timestamp. It must run before the next fetch changes mUpaId, or the answer is
     * saved against the wrong question.
     */
    void saveAnswer(String answers) {
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        if (upa == null) {
            mListener.showToast("Upa not found");
            return;
        }

        upa.markedAnswers = answers;
        upa.updated = TimeUtils.getTime();
        upa.save();
    }

    /**
     * Returns the stored COLOR_THEME preference parsed by Color.parseColor, which throws if the
     * stored value is not a color format it accepts. When no preference exists, it returns opaque
     * white.
     */
    public int getThemeColor() {
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", "COLOR_THEME");
        if(preferenceList.size() > 0) {
            return Color.parseColor(preferenceList.get(0).value);
        }

        return 0xFFFFFFFF;
    }

    /**
     * Parses each session in the array on its own; a JSONException in one element is printed and
     * that element is skipped, while the remaining elements are still processed.
     */
    public void saveAssessmentSessions(int userId, JSONArray assessmentSessions, List<Integer> networkIdSequence, int trainingObjectId) {
        for(int i = 0; i < assessmentSessions.length(); ++i) {
            try {
                parseAssessmentSessionData(userId, assessmentSessions.getJSONObject(i), trainingObjectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Saves previous attempts from one session object when it has a previous_attempts array.
     * Reading id and training_object_id with the typed getters means a session lacking either
     * throws, is caught, and saves nothing. The session name is used only in the log message.
     */
    public void parseAssessmentSessionData(int userId, JSONObject assessmentSessionData, int trainingObjectId) {
        try {
            assessmentSessionData.getInt("id");
            String sessionName = "";
            if(assessmentSessionData.has("session_name"))
                assessmentSessionData.getString("session_name");
            else
                sessionName = assessmentSessionData.getString("name");
            int trOBjId = assessmentSessionData.getInt("training_object_id");
            JSONArray previousAttempts = null;
            if (assessmentSessionData.has("previous_attempts"))
                previousAttempts = assessmentSessionData.getJSONArray("previous_attempts");

            if(previousAttempts != null) {
                saveAttemptForPaper(trOBjId, previousAttempts, userId);
                Log.d("LMSAPP", "Previous attempt saved for "+sessionName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges server attempt records into local user paper records, matching them by training
     * object id and attempt number only. A failure on one attempt is printed and the loop moves on
     * to the next attempt.
     */
    private void saveAttemptForPaper(int trainingObjectId, JSONArray attemptData, int userId) throws JSONException {
        for(int i = 0; i < attemptData.length(); ++i) {
            try {
                JSONObject jsonObject = attemptData.getJSONObject(i);
                List<UserPaperRecord> userPaperRecordList = UserPaperRecord.find(UserPaperRecord.class,
                        "training_object_id=? AND attempt=?",
                        String.valueOf(trainingObjectId),
                        String.valueOf(jsonObject.getInt("attempt")));
                int uprStatus = jsonObject.getInt("uprStatus");
                long mobile_id = jsonObject.getLong("mobile_id");
                if (userPaperRecordList.size() > 0) {
                    Log.d("LMSAPP", "Records found in Assesment Model: " + userPaperRecordList.get(0).uprId);
                    // An existing record takes start_time for its start, end, created and updated
                    // times alike.
                    userPaperRecordList.get(0).startTime = jsonObject.getLong("start_time");
                    userPaperRecordList.get(0).endTime = jsonObject.getLong("start_time");

                    // Status rule: mobile_id -1 copies the server uprStatus; otherwise uprStatus 0
                    // or 1 sets the local status to -1; any other uprStatus keeps the local
                    // status. Example: mobile_id 7 with uprStatus 3 leaves the status unchanged.
                    if (mobile_id == -1) {
                        userPaperRecordList.get(0).status = jsonObject.getInt("uprStatus");
                    }
                    else {
                        if (uprStatus == 0 || uprStatus == 1) {
                            userPaperRecordList.get(0).status = -1;
                        }
                    }
                    userPaperRecordList.get(0).created = jsonObject.getLong("start_time");
                    userPaperRecordList.get(0).updated = jsonObject.getLong("start_time");
                    userPaperRecordList.get(0).previousScore = jsonObject.getString("score");
                    userPaperRecordList.get(0).result = jsonObject.getString("status");
                    userPaperRecordList.get(0).save();
                } else {
                    Log.d("LMSAPP", "No record found, saving the attempt no. "+jsonObject.getInt("attempt")+" with status: "+jsonObject.getString("uprStatus"));
                    Long mobileId = jsonObject.getLong("mobile_id");
                    Log.d("LMSAPP", "No record found, id: "+jsonObject.getLong("upr_id")+" status = "+jsonObject.getString("status"));
                    //attempt->other information->create upr->create answers
                    if ((uprStatus != 0 && uprStatus != -1) || mobileId == -1) {
                        new UserPaperRecord(jsonObject.getLong("upr_id"),
                                userId,
                                jsonObject.getLong("mobile_id"),
                                trainingObjectId,
                                jsonObject.getInt("attempt"),
                                jsonObject.getLong("start_time"),
                                jsonObject.getLong("end_time"),
                                0,
                                jsonObject.getInt("uprStatus"),
                                0,
                                jsonObject.getInt("maxscore"),
                                jsonObject.getDouble("passing_score"),
                                1,
                                jsonObject.getLong("created"),
                                jsonObject.getLong("updated"),
                                jsonObject.getString("score"),
                                jsonObject.getString("status")
                        ).save();
                    } else if (jsonObject.has("upaData")) {
                        // This record is given the server upr_id as its local id, so the
                        // allocations parsed below, which are keyed by the same id, attach to it.
                        // It starts with status -1 and zero start and end times.
                        UserPaperRecord userPaperRecord = new UserPaperRecord();
                        Log.d("PaperUtils::SaveUPR", "new");
                        userPaperRecord.setId(jsonObject.getLong("upr_id"));
                        userPaperRecord.uprId = jsonObject.getLong("upr_id");
                        userPaperRecord.userId = userId;
                        userPaperRecord.trainingObjectId = trainingObjectId;
                        userPaperRecord.mobile_id = jsonObject.getLong("mobile_id");
                        userPaperRecord.attempt = jsonObject.getInt("attempt");
                        userPaperRecord.startTime = 0;
                        userPaperRecord.endTime = 0;
                        userPaperRecord.status = -1;
                        userPaperRecord.score = 0;
                        userPaperRecord.totalScore = -1;
                        userPaperRecord.passingScore = jsonObject.getDouble("passing_score");
                        userPaperRecord.synced = 0;
                        userPaperRecord.maxScore = jsonObject.getInt("maxscore");
                        userPaperRecord.previousScore = jsonObject.getString("score");
                        userPaperRecord.result = jsonObject.getString("status");
                        userPaperRecord.created = jsonObject.getLong("created");
                        userPaperRecord.updated = jsonObject.getLong("updated");
                        userPaperRecord.save();

                        //handle upa
                        JSONArray upaData = jsonObject.getJSONArray("upaData");
                        PaperUtils.ParseUPAData(jsonObject.getLong("upr_id"), upaData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logging only: lists the records of this model's user and current training object after
        // the merge, which may differ from the trainingObjectId parameter.
        List<UserPaperRecord> details = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC", String.valueOf(mUserId), String.valueOf(getTrainingObjectId()));
        if (details.size() == 0){
            Log.d("AM::id:", "No Data");
        }

        for (int i = 0; i < details.size(); i++){
            Log.d("AMafter::id:", String.valueOf(details.get(i).uprId));
            Log.d("AMafter::mobile:", String.valueOf(details.get(i).mobile_id));
            Log.d("AMafter::status:", String.valueOf(details.get(i).status));
        }
    }

    /**
     * Moves to the first question and saves that position, normally when a new section begins,
     * since updateTimeStamp leaves the question offset unchanged.
     */
    public void resetQuestionOffset() {
        mOffset = 0;
        PaperUtils.setPaperStateParameter(mWebUprId, "question_offset", String.valueOf(mOffset));
    }

    long getUserID() {
        return mUserId;
    }

    /**
     * Reads the training object id from this attempt's record, returning -1 when the record is
     * missing. forwardSync and saveAttemptForPaper use it in their log queries.
     */
    long getTrainingObjectId() {
        long trOID = -1;
        UserPaperRecord userPaperRecord = UserPaperRecord.findById(UserPaperRecord.class, mUprId);
        if(userPaperRecord != null) {
            trOID = userPaperRecord.trainingObjectId;
        }
        return trOID;
    }
}
