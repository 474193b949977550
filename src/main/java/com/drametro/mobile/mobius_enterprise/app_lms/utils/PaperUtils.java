/*
 * Downloads an assessment for a training object over HTTP, stores it as local database rows, and
 * reads those rows back to describe the assessment and its attempts. A successful reply goes from
 * downloadAssessment through OnDownloadPaperDataSuccess into SaveAssessmentData. That method saves
 * the attempt record first, then its question allocations, where each new one adds its question
 * with answers or match pairs, and finally the question-to-document media links. Server ids become
 * local primary keys through setId, so a later findById with a server id finds the same row. A
 * separate group keeps per-record key-value paper state, and getPaperModel combines paper,
 * parameter and attempt rows into a PaperModel.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.multimedia.MultimediaModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Documents;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperState;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.QuestionMultimedia;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperUtils {

    /**
     * Placeholder that GetPaperStatusInfo writes into max_score, start_time and passing_score when
     * the user has no attempt record; getPaperModel then copies it into the model's max and
     * passing scores.
     */
    public final static int VALUE = -9999;
    public final static int INT = 1000;

    /**
     * Private so the class is used only through its static helpers.
     */
    private PaperUtils(){

    }

    /**
     * Maps a local attempt row id to the server id stored in its uprId field, and returns -1 when
     * no local row has that id. SaveUPR saves rows under the server id, so for rows it created the
     * two numbers are equal.
     */
    public static long fetchWebUprId(long uprId){
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class,uprId);
        if(upr == null){
            Log.d("fetchWebUprId","no record found");
            return -1;
        }
        else{
            Log.d("fetchWebUprId",String.valueOf(upr.uprId));
            return upr.uprId;
        }
    }

    /**
     * Looks up the attempt row by local id and returns true only when its status is exactly 2. A
     * missing row or any other status gives false, including the -1 that SaveUPR sets on download.
     */
    public static boolean isPaperInRunningStatus(long uprId){
        UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class,uprId);
        if(upr == null){
            Log.d("isPaperInRunningStatus","no record found");
            return false;
        }
        else{
            if(upr.status == 2){
                Log.d("isPaperInRunningStatus","status running");
                return true;
            }
            else{
                Log.d("isPaperInRunningStatus","not running. status = " + upr.status);
                return false;
            }
        }
    }

    /**
     * Finds an unfinished attempt (end_time 0) for this user and training object, skipping rows
     * whose mobileid column is -1, and refreshes its updated time. Only the first match is
     * changed, even when several qualify. Returns the local row id, or -1 when nothing matches.
     */
    public static long updateUpr(int userId, long trainingObjectId){
        Log.d("PaperUtils::updateUpr","inside");

        List<UserPaperRecord> uprs = UserPaperRecord.find(UserPaperRecord.class, "user_id=? and training_object_id=? AND mobileid!=? AND end_time = 0",String.valueOf(userId),String.valueOf(trainingObjectId),String.valueOf(-1));
        if(uprs.isEmpty()){
            Log.d("PaperUtils::updateUpr","empty");
            return -1;
        }
        else {
            UserPaperRecord upr = uprs.get(0);

            // Only a status of 1 is reset, to 0; every other status is kept as it is.
            if(upr.status == 1) {
                Log.d("PaperUtils::updateUpr","status changed to 0");
                upr.status = 0;
            }

            // Timestamps here and throughout the class are Unix seconds; for example,
            // 1700000000123 ms becomes 1700000000.
            upr.updated = (System.currentTimeMillis() / 1000L);

            Log.d("PaperUtils::updateUpr","startEnd updated");
            upr.save();
            return upr.getId();

        }
    }

    /**
     * Clears the marked answers of every allocation linked to the given record id and stamps each
     * with the current time. With no allocations it returns without saving anything.
     */
    private static void UpdateUpa(long uprId){
        Log.d("PaperUtils::UpdateUpa","inside");
        Log.d("UpdateUpa","uprId"+uprId);
        List<UserPaperAllocated> upas = UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=?",String.valueOf(uprId));
        if(upas.isEmpty()){
            Log.d("UpdateUpa","empty upa");
            return;
        }
        else{
            Log.d("UpdateUpa","updating");
            for (UserPaperAllocated upa: upas
                 ) {
                upa.markedAnswers = null;
                upa.updated = (System.currentTimeMillis() / 1000L);
                upa.save();
            }
        }
    }

    /**
     * Posts the token and training object id to baseUrl plus an API path supplied by LMP, and
     * reports back through the listener with the caller's position. The request is asynchronous:
     * this method returns at once, and either OnDownloadPaperDataSuccess or
     * onAssessmentDownloadError runs later. If building the JSON body throws, the exception is
     * only printed, and the listener is never called.
     */
    public static void downloadAssessment(final IOnAssessmentListener listener, final int position, String baseUrl, String apiToken, long trainingObjectId, int userId){

        // Copies captured by the anonymous response listener below, which needs them to save the
        // downloaded data under the right user and training object.
        final long final_training_object_id = trainingObjectId;
        final int final_user_id = userId;

        JSONObject j = new JSONObject();
        try {
            j.put("token",apiToken);
            j.put("training_object_id",trainingObjectId);
            Log.d("LMSAPP","training_object_id: " + trainingObjectId);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of the JSON text in the platform default charset; for
            // an all-ASCII body it equals the character count of j.toString().
            headers.put("Content-Length",Integer.toString(j.toString().getBytes().length));
            headers.put("Content-Language", "en-US");
            LMP.getInstance().getJSONObject(Request.Method.POST, baseUrl+LMP.getInstance().getApiURL(14), j, headers, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("LMSAPP","response: " + response);
                    OnDownloadPaperDataSuccess(listener,position,final_training_object_id, final_user_id, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("LMSAPP","DownloadPaperData ErrorResponse: " + error.getMessage());
                    // Network and HTTP failures reach the listener with the Volley error message
                    // and the same list position the caller passed in.
                    listener.onAssessmentDownloadError(position,error.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats an "error" value of "1", compared as text and ignoring case, as failure, and anything
     * else as success. On failure it calls forwardSync for a version error, a bytecasting error,
     * or both when both flags are 1, and then passes msg.system to the listener. On success it
     * stores the data before handing uprData to the listener, so the rows exist by the time the
     * listener runs. A JSONException anywhere, such as a missing "error" key, is printed and the
     * listener hears nothing.
     */
    private static void OnDownloadPaperDataSuccess(IOnAssessmentListener listener, int position, long final_training_object_id, int final_user_id, JSONObject response) {
        try {
            Log.d("LMSAPP","response: " + response);
            if(response.getString("error").equalsIgnoreCase("1")){
                if(response.has("version_error") && response.getInt("version_error") == 1 ) {
                    LMP.getInstance().forwardSync(0);
                }
                if(response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1) {
                    LMP.getInstance().forwardSync(1);
                }
                listener.updateAssessmentStatus(position,response.getJSONObject("msg").getString("system"));
            }
            else{
                JSONObject data = response.getJSONObject("data");
                Log.d("LMSAPP","response: " + data);
                SaveAssessmentData(final_training_object_id, final_user_id, data);
                listener.updateAssessmentStatus(position,data.getJSONObject("uprData"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one downloaded assessment in a fixed order: the attempt record first, then its
     * allocations keyed by uprData.id, then the optional multimediaData links. A JSONException
     * here stops the remaining steps, so a reply without upaData leaves the record saved with no
     * allocations. The two loops at the end only log every Documents and QuestionMultimedia row.
     */
    private static void SaveAssessmentData(long training_object_id, int user_id, JSONObject jsonObject) {

        try {
            JSONObject upr_data = jsonObject.getJSONObject("uprData");

            /**********SAVE UPR********/
            SaveUPR(user_id,training_object_id,upr_data);

            JSONArray upf_data = jsonObject.getJSONArray("upaData");

            // Allocations are linked by the server record id, which SaveUPR has just used as the
            // local primary key.
            ParseUPAData(upr_data.getLong("id"), upf_data);


            // multimediaData is read from inside uprData, not from the top-level data object.
            if(upr_data.has("multimediaData")){
                Log.d("SaveAssessmentData","multimedia present");
                SaveMultimediaData(upr_data.getJSONObject("multimediaData"));
            }

            List<Documents> docList = Documents.listAll(Documents.class);
            for(int i=0;i<docList.size();i++){
                Log.d("Document::documentId",String.valueOf(docList.get(i).documentId));
                Log.d("Document::filename",String.valueOf(docList.get(i).filename));
                Log.d("Document::filetype",String.valueOf(docList.get(i).filetype));
                Log.d("Document::checksum",String.valueOf(docList.get(i).checksum));

            }

            List<QuestionMultimedia> docList2 = QuestionMultimedia.listAll(QuestionMultimedia.class);
            for(int i=0;i<docList2.size();i++){
                Log.d("QuestionMultimedia::documentId",String.valueOf(docList2.get(i).questionId));
                Log.d("QuestionMultimedia::filename",String.valueOf(docList2.get(i).documentId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**********PAPER STATE PARAMETERS**********/

    public static void createPaperParameter(long uprId, String var, String val){
        // Always inserts a new row, even when the record already has this variable; later reads
        // then get whichever matching row the query returns first.
        PaperState paperState = new PaperState();
        paperState.uprId = uprId;
        paperState.variable = var;
        paperState.value = val;
        paperState.save();
        Log.d("createPaperParameter","created uprId : "+uprId+" variable="+var+" value = "+val);
    }

    /**
     * Returns true only when the record has both a section_offset row and a question_offset row;
     * "finish" is not checked. For example, rows section_offset and finish give false, and no rows
     * at all give false at once.
     */
    public static boolean isPaperStatePresent(long uprId){

        Log.d("isPaperStatePresent","uprId="+uprId);
        List<PaperState> paperState = PaperState.findWithQuery(PaperState.class, "SELECT * FROM paper_state WHERE upr_id=?",String.valueOf(uprId));
        if(paperState.isEmpty()){
            Log.d("isPaperStatePresent","uninitialized");
            return false;
        }

        else{
            boolean section = false;
            boolean question = false;
            for(int i=0;i<paperState.size();i++){
                // The flags skip the string comparison once a variable has been found, and
                // duplicate rows do not change the result.
                if(!section && paperState.get(i).variable.equals("section_offset")){
                    Log.d("isPaperStatePresent","section_offset present");
                    section = true;
                }

                if(!question && paperState.get(i).variable.equals("question_offset")){
                    Log.d("isPaperStatePresent","question_offset present");
                    question = true;
                }
            }

            if(question && section){
                Log.d("isPaperStatePresent","initialized");
                return true;
            }  else{
                Log.d("isPaperStatePresent","uninitialized2");
                return false;
            }

        }


    }

    /**
     * Writes the three starting rows for a record. It does not check isPaperStatePresent first, so
     * calling it twice leaves each variable duplicated.
     */
    public static void InitializePaperState(long uprId,String sectionOffset, String questionOffset){
        createPaperParameter(uprId,"section_offset",sectionOffset);
        createPaperParameter(uprId,"question_offset",questionOffset);
        createPaperParameter(uprId,"finish","0");
    }

    /**
     * Updates only an existing variable. When the record has no row for it, the call just logs and
     * creates nothing, so InitializePaperState or createPaperParameter must run first. With
     * duplicate rows, only the first returned row changes.
     */
    public static void setPaperStateParameter(long uprId, String var, String val){
        List<PaperState> paperState = PaperState.findWithQuery(PaperState.class, "SELECT * FROM paper_state WHERE upr_id=? AND variable=?",String.valueOf(uprId),var);

        if(paperState.isEmpty()){
            Log.d("setPaperStateParameter","No such variable for uprId = "+uprId);
        }

        else{
            paperState.get(0).value = val;
            paperState.get(0).save();

            Log.d("setPaperStateParameter","uprId="+uprId+" parameter="+var+" new_value="+val);
        }


    }

    /**
     * Returns every state row of the record as an object with "variable" and "value" keys, or an
     * empty array when there are none; the result is never null.
     */
    public static JSONArray fetchPaperStateArray(long uprId){
        JSONArray paperState = new JSONArray();

        List<PaperState> paperStates = PaperState.findWithQuery(PaperState.class, "SELECT * FROM paper_state WHERE upr_id=?",String.valueOf(uprId));

        if(paperStates.isEmpty()){
            Log.d("fetchPaperStateArray","empty paper state");
            return paperState;
        }

        else{
            for(int i=0;i<paperStates.size();i++){
                JSONObject object = new JSONObject();
                try {
                    object.put("variable",paperStates.get(i).variable);
                    // org.json removes a key whose value is null, so a row with a null value
                    // yields an object that holds only "variable".
                    object.put("value",paperStates.get(i).value);
                    paperState.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d("fetchPaperStateArray","paperState : "+paperState);
        }

        return paperState;
    }

    /**
     * Returns the value of one state variable for a record, or null when the table is empty or the
     * record lacks that variable.
     */
    public static String getPaperStateParameter(long uprId, String var){
        Log.d("getPaperStateParameter::uprId",String.valueOf(uprId));
        Log.d("getPaperStateParameter::uprId",var);
        // This first, unfiltered query only feeds the logging loop below; when the whole table is
        // empty, the method returns null before the filtered query runs.
        List<PaperState> paperState = PaperState.findWithQuery(PaperState.class, "SELECT * FROM paper_state");

        if(paperState.isEmpty()){
            Log.d("getPaperStateParameter","no such variable");
            return null;
        }

        else{
            for(int i=0;i<paperState.size();i++){
                Log.d("getPaperStateParameter::uprId",String.valueOf(paperState.get(i).uprId));
                Log.d("getPaperStateParameter::var",String.valueOf(paperState.get(i).variable));
                Log.d("getPaperStateParameter::val",String.valueOf(paperState.get(i).value));
            }
        }

        // This filtered lookup decides the result; with duplicate rows, the first returned value
        // wins.
        paperState = PaperState.findWithQuery(PaperState.class, "SELECT * FROM paper_state WHERE upr_id=? AND variable=?",String.valueOf(uprId),var);

        if(paperState.isEmpty()){
            Log.d("getPaperStateParameter","no such variable");
            return null;
        }

        else{

            String value = paperState.get(0).value;

            return value;
        }
    }

    /**********PAPER STATE PARAMETERS**********/

    /**********PARSE UPR and UPA Objects**********/

    private static void SaveUPR(int user_id, long training_object_id, JSONObject upr_data) {
        // Creates or overwrites the local attempt row whose primary key is the server id. Both
        // branches write the same fields, so a re-download resets start and end times to 0, status
        // to -1, score to 0, totalScore to -1 and synced to 0, and refreshes created as well as
        // updated. A missing key such as mobile_id throws before save, so an existing row keeps
        // its old values and no new row is created.
        try {
            long id = upr_data.getLong("id");
            Log.d("PaperUtils::SaveUPR","inside");
            UserPaperRecord upr = UserPaperRecord.findById(UserPaperRecord.class,id);

            if(upr == null){
                UserPaperRecord upr1 = new UserPaperRecord();
                Log.d("PaperUtils::SaveUPR","new");
                // Keeping the server id as the local id lets findById(id) find this row on the
                // next download, and lets fetchWebUprId return the same number.
                upr1.setId(id);
                upr1.uprId = id;
                upr1.userId = user_id;
                upr1.trainingObjectId = training_object_id;
                upr1.mobile_id = upr_data.getLong("mobile_id");
                upr1.attempt = upr_data.getInt("attempt");
                upr1.startTime = 0;
                upr1.endTime = 0;
                upr1.status = -1;
                upr1.score = 0;
                upr1.totalScore = -1;
                upr1.passingScore = upr_data.getDouble("passing_score");
                upr1.synced = 0;
                upr1.maxScore = upr_data.getInt("max_score");
                upr1.previousScore = upr_data.getString("previous_score");
                upr1.result = upr_data.getString("result");
                upr1.created = (System.currentTimeMillis()/1000L);
                upr1.updated = (System.currentTimeMillis()/1000L);
                upr1.save();
                Log.d("MVP_upa",  "saved upr with id: " + upr1.getId());
            }
            else{
                Log.d("PaperUtils::SaveUPR","old");
                upr.setId(id);
                upr.uprId = id;
                upr.userId = user_id;
                upr.trainingObjectId = training_object_id;
                upr.mobile_id = upr_data.getLong("mobile_id");
                upr.attempt = upr_data.getInt("attempt");
                upr.startTime = 0;
                upr.endTime = 0;
                upr.status = -1;
                upr.score = 0;
                upr.totalScore = -1;
                upr.passingScore = upr_data.getDouble("passing_score");
                upr.synced = 0;
                upr.maxScore = upr_data.getInt("max_score");
                upr.previousScore = upr_data.getString("previous_score");
                upr.result = upr_data.getString("result");
                upr.created = (System.currentTimeMillis()/1000L);
                upr.updated = (System.currentTimeMillis()/1000L);
                upr.save();
                Log.d("MVP_upa",  "saved upr with id: " + upr.getId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each allocation separately: a JSONException for one element is printed and the loop
     * moves on, so one bad entry does not stop the rest.
     */
    public static void ParseUPAData(long uprId, JSONArray upa_array) {
        Log.d("MVP_upa", "parsing upa data: " + upa_array.toString());
        for (int i = 0; i < upa_array.length(); i++) {
            try {
                JSONObject jsonObject = upa_array.getJSONObject(i);
                SaveUPA(uprId, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Inserts the allocation under its server id only when no row with that id exists. An existing
     * allocation, with its marked answers, is left untouched, and its question is not saved again.
     */
    private static void SaveUPA(long uprId, JSONObject jsonObject){
        try{
            long web_upaId = jsonObject.getLong("id");

            UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class,web_upaId);

            if(upa == null){
                Log.d("SaveUPA::uprId",String.valueOf(uprId));
                UserPaperAllocated upaObject = new UserPaperAllocated();
                upaObject.setId(web_upaId);
                upaObject.web_upaId = web_upaId;
                upaObject.uprId = uprId;
                // Every key is read before save, so a missing one throws and nothing is stored for
                // that element.
                upaObject.sectionId = jsonObject.getLong("sectionID");
                upaObject.questionId = jsonObject.getLong("questionID");
                upaObject.markedAnswers = null;
                upaObject.maxScore = jsonObject.getInt("max_score");
                upaObject.created = (System.currentTimeMillis()/1000L);
                upaObject.updated = (System.currentTimeMillis()/1000L);
                upaObject.save();
                Log.d("MVP_upa",  "saved upa with id: " + upaObject.getId());

                // Questions are saved only on the path that creates a new allocation.
                SaveQuestion(jsonObject);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts the question under its server id when it is new, then its answers. An existing
     * question is left as it is, and its answers are not revisited.
     */
    private static void SaveQuestion(JSONObject jsonObject){
        try{
            long questionId = jsonObject.getLong("questionID");

            Question question = Question.findById(Question.class,questionId);

            if(question == null){
                Question q = new Question();
                q.setId(questionId);
                q.text = jsonObject.getString("questionText");
                q.type = jsonObject.getInt("questionType");
                q.answerShuffle = jsonObject.getInt("allow_shuffle");
                // single-answer MCQ with multimedia answers gets its own type
                if(jsonObject.has("mcqAnswerType") && jsonObject.getInt("questionType")==1 && jsonObject.getInt("mcqAnswerType")==1)
                    q.type = 7;
                q.created = (System.currentTimeMillis()/1000L);
                q.updated = (System.currentTimeMillis()/1000L);
                // The question row is saved before its answers are parsed, so an exception while
                // parsing answers leaves the question stored without them.
                q.save();

                Log.d("MVP_upa", "saved question with id: " + q.getId());

                // Types 1, 2 and 7 store their answers as choice rows, type 3 stores them as match
                // pairs, and other types store no answers. For example, questionType 1 with
                // mcqAnswerType 1 is saved as type 7 and still takes the choice path.
                if(q.type == 1|| q.type == 2 || q.type == 7 ){
                    // "answers" holds JSON array text rather than an array, so it is parsed from
                    // the string.
                    JSONArray answers = new JSONArray(jsonObject.getString("answers"));
                    Log.d("SaveQuestion","savemcq");
                    SaveMcq(q.getId(),answers);
                }

                if(q.type == 3){
                    JSONArray match = new JSONArray(jsonObject.getString("answers"));
                    Log.d("SaveQuestion","SaveMtf");
                    SaveMtf(q.getId(),match);
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the download list for the media of the given questions: one object with doc_id, url
     * and filename for each document not yet on the device. The input has the questionMedia shape
     * that getPaperMultimediaInfo writes, but only each entry's questionId is read; the media
     * links themselves come from the local question_multimedia table. A JSON key missing from the
     * input throws to the caller.
     */
    public static JSONArray getMultimediaFilesToBeDownloaded(JSONObject mediaData) throws JSONException {

        Log.d("getMultimediaFilesToBeDownloaded", String.valueOf(mediaData));

        JSONArray questionMedia = mediaData.getJSONArray("questionMedia");
        // The URL ends with the server document id; for example, document 42 gives this base
        // followed by 42.
        String base = LMP.getInstance().getDomainName()+ "index.php?r=test/play/getFile&mediaID=";

        JSONArray jsonArray = new JSONArray();
        // Holds the local Documents row ids already listed, so a document shared by two questions
        // appears once. An id is added only after its presence check passes, so a document already
        // on disk is looked up again for each question that uses it.
        List<Long> documents = new ArrayList<>();

        int qMediaLength = questionMedia.length();

        for(int i=0;i<qMediaLength;i++){
            JSONObject mediaObject = questionMedia.getJSONObject(i);
            long questionId = mediaObject.getLong("questionId");

            List<QuestionMultimedia> questionMultimedia = QuestionMultimedia.findWithQuery(QuestionMultimedia.class,"SELECT * FROM question_multimedia WHERE question_id = ?",String.valueOf(questionId));

            int length = questionMultimedia.size();

            for(int j=0;j<length;j++){

                // This is the local Documents row id that CreateDocument returned, not the server
                // id; the server id is read from the row below.
                long documentId = questionMultimedia.get(j).documentId;

                if(documents.contains(documentId))
                    continue;

                Documents doc = Documents.findById(Documents.class,documentId);

                long document_id = doc.documentId;

                if(FileUtils.isDocumentPresent(document_id))
                    continue;

                documents.add(documentId);

                String filename = doc.filename;
                String url = base+document_id;

                JSONObject object = new JSONObject();
                object.put("doc_id",document_id);
                object.put("url",url);
                object.put("filename",filename);

                Log.d("getMediaDocumentDownloadObject", String.valueOf(object));

                jsonArray.put(object);
            }
        }

        Log.d("multimediaFilesDownloadArray", String.valueOf(jsonArray));
        return jsonArray;

    }

    /**
     * Walks the questionMedia array and saves each entry's media list against its questionId. A
     * missing key throws to SaveAssessmentData, which stops there.
     */
    private static void SaveMultimediaData(JSONObject multimediaData) throws JSONException {
        Log.d("PU::SaveMultimediaData", String.valueOf(multimediaData));
        JSONArray questionMedia = multimediaData.getJSONArray("questionMedia");
        int length = questionMedia.length();
        for(int i=0;i<length;i++){
            JSONObject mediaObject = questionMedia.getJSONObject(i);
            long questionId = mediaObject.getLong("questionId");
            JSONArray mediaArray = mediaObject.getJSONArray("media");
            SaveQuestionMultimedia(questionId,mediaArray);
        }
    }

    /**
     * For each media item, stores or refreshes the document by its server id, then links the
     * question to the local row id that CreateDocument returns. Both timestamps of a new link are
     * the same current second.
     */
    private static void SaveQuestionMultimedia(long questionId, JSONArray mediaArray) throws JSONException {
        Log.d("PU::SaveQuestionMultimedia", String.valueOf(questionId));
        Log.d("PU::SaveQuestionMultimedia", String.valueOf(mediaArray));
        int length = mediaArray.length();
        for(int i =0;i<length;i++){
            JSONObject mediaObject = mediaArray.getJSONObject(i);
            long documentId = mediaObject.getLong("document_id");
            String fileName = mediaObject.getString("filename");
            String type = mediaObject.getString("type");
            String checksum = mediaObject.getString("checksum");
            long dbDocumentId = CreateDocument(documentId,fileName,type,checksum);
            long start = System.currentTimeMillis()/1000L;
            long end = start;
            CreateQuestionMedia(questionId,dbDocumentId,start,end);
        }
    }

    /**
     * Looks up the document by its server id. A new document is inserted with all fields; an
     * existing one gets only its filename and type refreshed and keeps its checksum and
     * timestamps. Either way the local row id is returned, and that is the id question links
     * store.
     */
    public static long CreateDocument(long documentId, String fileName, String type, String checksum){
        long now = System.currentTimeMillis()/1000L;
        List<Documents> documents = Documents.findWithQuery(Documents.class,"SELECT * FROM documents WHERE document_id = ?",String.valueOf(documentId));
        if(documents.size() == 0){
            Documents doc = new Documents(documentId,fileName,type,now,now,checksum);
            doc.save();
            return doc.getId();
        }else{
            documents.get(0).filename = fileName;
            documents.get(0).filetype = type;
            documents.get(0).save();
            return documents.get(0).getId();
        }
    }

    /**
     * Links a question to a local document row only once: an existing pair returns its id
     * unchanged, so repeated downloads add no duplicate links.
     */
    public static long CreateQuestionMedia(long question_id, long documentId, long created, long updated){
        List<QuestionMultimedia> questionMultimedia = QuestionMultimedia.findWithQuery(QuestionMultimedia.class,"SELECT * FROM question_multimedia WHERE document_id = ? AND question_id = ?",String.valueOf(documentId),String.valueOf(question_id));
        if(questionMultimedia.size() == 0){
            QuestionMultimedia qm = new QuestionMultimedia(question_id,documentId,created,updated);
            qm.save();
            return qm.getId();
        }
        else{
            return questionMultimedia.get(0).getId();
        }
    }

    /**
     * A JSONException, such as an element that is not an object, ends the loop, so the answers
     * after it are not saved.
     */
    private static void SaveMcq(long questionId, JSONArray answers){
        Log.d("SaveMcq", String.valueOf(answers));
        try {
            for (int i = 0; i < answers.length(); i++) {
                SaveMcqAnswer(questionId,answers.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the answer under its server id only when it is missing; an existing answer keeps its
     * text and question link, even if the server sent different ones.
     */
    private static void SaveMcqAnswer(long questionId, JSONObject answer){
        try{
            Log.d("SaveMcqAnswer", String.valueOf(answer));
            long answerId = answer.getLong("id");
            Answer a = Answer.findById(Answer.class,answerId);
            if(a == null){
                Answer ans = new Answer();
                ans.setId(answerId);
                ans.questionId = questionId;
                ans.text = answer.getString("answerText");
                ans.created = (System.currentTimeMillis()/1000L);
                ans.updated = (System.currentTimeMillis()/1000L);
                ans.save();
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as SaveMcq: an element that is not an object stops the remaining pairs from
     * being saved.
     */
    private static void SaveMtf(long questionId, JSONArray match){
        try {
            for (int i = 0; i < match.length(); i++) {
                SaveMatchPair(questionId,match.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the pair under its server id only when it is missing; the left and right ids are
     * kept as strings, exactly as sent.
     */
    private static void SaveMatchPair(long questionId, JSONObject match){
        try{
            long pairId = match.getLong("id");
            MatchPair matchPair = MatchPair.findById(MatchPair.class,pairId);
            if(matchPair == null){
                MatchPair pair = new MatchPair();
                pair.setId(pairId);
                pair.questionId = questionId;
                pair.leftId = match.getString("left_id");
                pair.answerLeft = match.getString("answer_left");
                pair.rightId = match.getString("right_id");
                pair.answerRight = match.getString("answer_right");
                pair.created = (System.currentTimeMillis()/1000L);
                pair.updated = (System.currentTimeMillis()/1000L);
                pair.save();
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**********PARSE UPR and UPA Objects**********/

    /**********DOWNLOAD PAPER MODEL**********/

    public static PaperModel getPaperModel(long training_object_id, int user_id){

        // Builds the display model for a training object, and returns null when its paper link,
        // paper, parameters or status info is missing. Start and end times are stored in seconds
        // and multiplied by 1000 for Date; for example, an endTime of 86400 becomes 86400000 ms,
        // one day after the epoch, formatted in the device time zone.
        PaperModel paperModel;

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.");

        TrainingObjectPaper top = GetTrainingObjectPaper(training_object_id);

        if(top == null)
            return null;

        Paper paper = Paper.findById(Paper.class, top.regularPaperId);

        if(paper == null)
            return null;

        PaperParameter parameters = GetPaperParameters(paper);

        if(parameters == null)
            return null;

        paperModel = new PaperModel();
        paperModel.setId(paper.getId());
        paperModel.setName(top.name);
        paperModel.setImageResource(R.drawable.quiz);
        paperModel.setDuration(parameters.duration);
        paperModel.setInstructions(parameters.instruction);
        paperModel.setEndTimeStamp(top.endTime);
        paperModel.setEndDate(df.format(new Date(top.endTime * 1000L)));
        paperModel.setStartDate(df.format(new Date(top.startTime * 1000L)));
        paperModel.setTrainingObjectPaperId(top.getId());
        paperModel.setTrainingObjectId(training_object_id);
        paperModel.setMaxAttempts(parameters.max_attempts);

        JSONObject paperStatusInfo = GetPaperStatusInfo(training_object_id, user_id);

        if(paperStatusInfo == null)
            return null;

        // upr_id is read last. When no attempt exists, GetPaperStatusInfo stores it as null, which
        // org.json drops, so getLong throws here. The exception is caught after every earlier
        // field has been set, and upr_id keeps its default.
        try {
            paperModel.setPaperProgressStatus(paperStatusInfo.getBoolean("paperInProgress"));
            paperModel.setDownloaded(paperStatusInfo.getBoolean("downloaded"));
            paperModel.setStatus(paperStatusInfo.getString("status"));
            paperModel.setAttempt(paperStatusInfo.getInt("attempt"));
            paperModel.setBestScore(paperStatusInfo.getString("score"));

            Log.d("BestScore:",paperModel.getBestScore());

            paperModel.setResult(paperStatusInfo.getString("result"));
            paperModel.setMaxScore(paperStatusInfo.getInt("max_score"));
            paperModel.setPassingScore(paperStatusInfo.getDouble("passing_score"));
            paperModel.setBestStatus(paperStatusInfo.getString("best_status"));
            // multimediaData is an empty object unless some media files are still to be
            // downloaded.
            paperModel.mediaDownloaded = paperStatusInfo.getBoolean("multimediaDownloaded");
            paperModel.multimediaData = paperStatusInfo.getJSONObject("multimediaData");
            paperModel.upr_id = paperStatusInfo.getLong("upr_id");
            Log.d("getPaperModel", String.valueOf(paperModel.multimediaData));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paperModel;
    }

    public static int incompleteAssessment(int user_id, long training_object_id){
        return 0;
    }

    /**
     * Returns the result of the highest-numbered attempt whose status is outside -1 to 3, or "Not
     * Available" when none qualifies. For example, with attempts 1 and 2 at status 4 and attempt 3
     * at status 2, attempt 2's result is returned.
     */
    public static String GetLastAttemptResult(long training_object_id, int user_id) {

        List<UserPaperRecord> userPaperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2,3) ORDER BY attempt DESC", String.valueOf(user_id), String.valueOf(training_object_id));

        if (userPaperRecords.isEmpty())
            return "Not Available";

        return userPaperRecords.get(0).result;

    }

    /**
     * Gathers the display status for the user's latest attempt from several separate queries. With
     * no attempt record it returns placeholder values; otherwise it adds the media download state
     * and fields from the record. A JSONException makes it return null, and getPaperModel then
     * also returns null.
     */
    private static JSONObject GetPaperStatusInfo(long trainingObjectId, int userId) {
        JSONObject paperStatus = new JSONObject();

        UserPaperRecord upr = GetInfo(trainingObjectId, userId);
        String attemptResult = GetLastAttemptResult(trainingObjectId, userId);
        boolean inProgress = getPaperStatus(trainingObjectId, userId);
        String best_status = GetBestStatus(trainingObjectId, userId);
        String score = GetBestScore(trainingObjectId, userId);
        JSONObject data = new JSONObject();


        try {
            if (inProgress) {
                Log.d("PaperUtils:progress", "yes");
                paperStatus.put("paperInProgress", true);
            } else {
                Log.d("PaperUtils:progress", "no");
                paperStatus.put("paperInProgress", false);
            }

            if (upr == null) {
                Log.d("LMSAPP","setDownloaded() set as a false here " + "AssessmentSessionFragment");
                paperStatus.put("downloaded", false);
                paperStatus.put("attempt", 0);
                paperStatus.put("max_score", VALUE);
                paperStatus.put("result","Not Available");
                paperStatus.put("status","Not Available");
                paperStatus.put("start_time",VALUE);
                paperStatus.put("passing_score",VALUE);
                paperStatus.put("best_status","Not Started");
                // With no attempt rows, GetBestScore found nothing either, so the score here is
                // "N/A".
                paperStatus.put("score",score);
                paperStatus.put("multimediaDownloaded",false);
                paperStatus.put("multimediaData", data);
                paperStatus.put("upr_id", null);
                return paperStatus;
            }

            // The local row id is passed here; allocations store the server id, which SaveUPR
            // makes equal to it.
            JSONObject mediaInfo = getPaperMultimediaInfo(upr.getId());

            Log.d("PU::GetPaperStatusInfo", String.valueOf(mediaInfo));

            boolean mediaDownloaded = mediaInfo.getBoolean("media_present");

            // data stays an empty object when every media file is present, so callers see either
            // nothing or only the missing documents.
            if(!mediaDownloaded){
                data = mediaInfo.getJSONObject("media_data");
            }

            Log.d("LMSAPP","setDownloaded() set as a true here " + "AssessmentSessionFragment");
            paperStatus.put("downloaded", true);
            paperStatus.put("attempt", upr.attempt);
            paperStatus.put("max_score", upr.maxScore);
            paperStatus.put("result",attemptResult);
            paperStatus.put("passing_score",upr.passingScore);
            paperStatus.put("best_status",best_status);
            paperStatus.put("multimediaDownloaded",mediaDownloaded);
            paperStatus.put("multimediaData",data);
            paperStatus.put("upr_id", upr.getId());
            // Only this record's own status decides this field: 1 gives "Passed"; otherwise a
            // start time of 0 gives "Not Started", and anything else gives "-". "result" and
            // "best_status", by contrast, come from attempts with status outside -1 to 3.
            if (upr.status == 1) {
                paperStatus.put("status", "Passed");
            } else if (upr.startTime == 0) {
                paperStatus.put("status", "Not Started");
            } else {
                paperStatus.put("status", "-");
            }

            paperStatus.put("score", score);


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return paperStatus;
    }

    /**
     * Reports whether any document linked to the record's questions is still missing on the
     * device. "media_present" is true when the record has no allocations or nothing is missing;
     * otherwise "media_data" lists, for each question, only its missing documents.
     */
    public static JSONObject getPaperMultimediaInfo(long upr_id) throws JSONException {
        JSONObject mediaData = new JSONObject();
        JSONObject response = new JSONObject();
        JSONArray questionMedia = new JSONArray();
        JSONObject mediaObject;

        List<UserPaperAllocated> upas = UserPaperAllocated.findWithQuery(UserPaperAllocated.class, "SELECT * FROM user_paper_allocated WHERE upr_id = ?", String.valueOf(upr_id));

        int length = upas.size();
        if(length == 0){
             mediaObject = new JSONObject();

             response.put("media_present", true);
             response.put("media_data",mediaObject);

            return response;
        }

        // Questions whose documents are all present add nothing; for example, with three
        // allocations and one missing file, the array holds one entry.
        for(int i =0;i<length;i++){
            UserPaperAllocated upa = upas.get(i);
            long questionId = upa.questionId;

            JSONArray qm = getMediaObjectForQuestionId(questionId);

            if(qm.length() == 0){
                Log.d("getPaperMultimediaInfo","empty media data");
                continue;

            }


            mediaObject = new JSONObject();

            mediaObject.put("questionId",questionId);

            mediaObject.put("media",qm);

            questionMedia.put(mediaObject);

        }

        // "media_present" is true when nothing is left to download
        if(questionMedia.length() != 0){
            response.put("media_present", false);
        }
        else{
            response.put("media_present", true);
        }

        // media_data keeps the questionMedia shape, entries with questionId and media, that
        // SaveMultimediaData and getMultimediaFilesToBeDownloaded read.
        mediaData.put("questionMedia", questionMedia);

        response.put("media_data", mediaData);

        return response;
    }

    /**
     * Lists the documents linked to a question that are not yet on the device, each with the same
     * keys SaveQuestionMultimedia reads. Link rows whose document row is missing are skipped.
     */
    public static JSONArray getMediaObjectForQuestionId(long questionId) throws JSONException {
        JSONArray media = new JSONArray();

        List<QuestionMultimedia> questionMultimedia = QuestionMultimedia.findWithQuery(QuestionMultimedia.class,"SELECT * FROM question_multimedia WHERE question_id = ?",String.valueOf(questionId));

        int length = questionMultimedia.size();

        if(length == 0)
            return media;

        else{
            for(int i=0;i<length;i++){
                QuestionMultimedia qMedia = questionMultimedia.get(i);
                Documents document = Documents.findById(Documents.class,qMedia.documentId);
                if(document == null)
                    continue;
                if(!FileUtils.isDocumentPresent(document.documentId)){
                    JSONObject docObj = new JSONObject();
                    docObj.put("document_id",document.documentId);
                    docObj.put("filename",document.filename);
                    docObj.put("type",document.filetype);
                    docObj.put("checksum",document.checksum);
                    media.put(docObj);
                }
            }
        }

        return media;
    }

    /**
     * Reads the stored result and scores of the record whose upr_id column equals uprId, and
     * returns an empty object when none exists. "score" is taken from previousScore, the
     * previous_score text saved by SaveUPR.
     */
    public static JSONObject getAttemptResult(long uprId){

        List<UserPaperRecord> attempts = UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE upr_id = ?",String.valueOf(uprId));

        JSONObject prevAttempt = new JSONObject();

        if(attempts.isEmpty()){
            Log.d("getAttemptResult","empty record");
            return prevAttempt;
        }

        else{
            try {
                prevAttempt.put("result",attempts.get(0).result);
                prevAttempt.put("score",attempts.get(0).previousScore);
                prevAttempt.put("passingScore",attempts.get(0).passingScore);
                prevAttempt.put("maxScore",attempts.get(0).maxScore);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("getAttemptResult", String.valueOf(prevAttempt));

        }

        return prevAttempt;
    }

    /**
     * Considers every attempt of the user for this training object, whatever its status, and
     * returns "N/A" when there are none.
     */
    private static String GetBestScore(long trainingObjectId, int userId) {

        // previous_score is stored as a string, so it is cast to a number for ordering;
        // the first row is taken as the best score.
        List<UserPaperRecord> userPaperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class, "SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? ORDER BY CAST(previous_score AS REAL) DESC", String.valueOf(userId), String.valueOf(trainingObjectId));

        for (int i = 0; i < userPaperRecords.size(); i++) {
            Log.d("Values:", String.valueOf(userPaperRecords.get(i).previousScore));
        }

        // For scores "8", "12.5" and "7", the cast ordering puts "12.5" first. Text that is not a
        // number casts to 0, so it sorts together with zero scores.
        if (userPaperRecords.isEmpty())
            return "N/A";

        String score = userPaperRecords.get(0).previousScore;
        return score;
    }

    /**
     * Only attempts with status outside -1 to 3 count. Any "Passed" result gives "Passed";
     * otherwise any "Failed" gives "Failed"; otherwise, including null or other text, the method
     * returns "Not Started". For example, results "Failed" then "Passed" set the fail flag, then
     * break on "Passed" and return "Passed".
     */
    public static String GetBestStatus(long trainingObjectId, int userId) {

        List<UserPaperRecord> userPaperRecords = UserPaperRecord.find(UserPaperRecord.class, "user_id=? and training_object_id=? AND status NOT IN (-1,0,1,2,3)", String.valueOf(userId), String.valueOf(trainingObjectId));

        if (userPaperRecords.isEmpty())
            return "Not Started";

        Boolean pass = false;
        Boolean fail = false;

        for (UserPaperRecord upr : userPaperRecords) {
            if(upr.result == null)
                continue;

            String status = upr.result;
            if (status.equals("Passed")) {
                pass = true;
                break;
            }
            if (status.equals("Failed")) {
                fail = true;
            }
        }

        if (pass)
            return "Passed";
        else if (fail)
            return "Failed";
        else
            return "Not Started";
    }

    /**
     * Returns the attempt with the highest attempt number, or null when the user has none for this
     * training object.
     */
    private static UserPaperRecord GetInfo(long trainingObjectId, int userId) {

        List<UserPaperRecord> userPaperRecords = UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id=? and training_object_id=? ORDER BY attempt DESC",String.valueOf(userId),String.valueOf(trainingObjectId));

        if (userPaperRecords.isEmpty())
            return null;

        return userPaperRecords.get(0);
    }

    /**
     * Returns the first paper link for the training object, or null; with several links, the one
     * chosen follows the order the database returns.
     */
    private static TrainingObjectPaper GetTrainingObjectPaper(long training_object_id){

        List<TrainingObjectPaper> papers = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?",String.valueOf(training_object_id));

        if(papers.isEmpty())
            return null;

        return papers.get(0);
    }

    /**
     * Returns true only when the latest attempt exists, its mobile id is not -1 and its end time
     * is still 0. For example, a latest attempt with endTime 0 but mobile id -1 counts as not in
     * progress.
     */
    private static boolean getPaperStatus(long trainingObjectId,int userId){

        List<UserPaperRecord> records = UserPaperRecord.findWithQuery(UserPaperRecord.class,"SELECT * FROM user_paper_record WHERE user_id = ? and training_object_id = ? ORDER BY attempt DESC LIMIT 1",String.valueOf(userId),String.valueOf(trainingObjectId));

        if(records.size() == 0) {
            Log.d("getPaperStatus","no attempt found");
            return false;
        }
        if(records.get(0).mobile_id == -1) {
            Log.d("getPaperStatus","last attempt is not mobile");
            return false;
        }

        Log.d("PaperUtils2::id:",String.valueOf(records.get(0).uprId));
        Log.d("PaperUtils2::mobile:",String.valueOf(records.get(0).mobile_id));
        Log.d("PaperUtils2::status:",String.valueOf(records.get(0).status));
        Log.d("PaperUtils2::endtime:",String.valueOf(records.get(0).endTime));
        Log.d("PaperUtils2::attempt:",String.valueOf(records.get(0).attempt));
        if(records.get(0).endTime == 0) {
            Log.d("getPaperStatus","in-progress");
            return true;
        }

        Log.d("getPaperStatus","completed");
        return false;
    }

    /**
     * Returns the first parameter row of the paper, matched on the paper's local id, or null when
     * none exists, which makes getPaperModel return null.
     */
    private static PaperParameter GetPaperParameters(Paper paper) {

        List<PaperParameter> parameters = PaperParameter.find(PaperParameter.class, "regular_paper_id=?",String.valueOf(paper.getId()));

        if(parameters.isEmpty())
            return null;

        return parameters.get(0);
    }



    /**********DOWNLOAD PAPER MODEL**********/

    public static List<MultimediaModel> getMultimediaData(long questionId) {
        // Builds one display model for each media link of a question. The types "video" and
        // "audio" get their own title, colour and icon number, and any other type, including
        // unknown ones, is shown as an image with icon 3. Each model carries the server document
        // id, and the list is empty when the question has no media.
        List<MultimediaModel> multimediaModelList = new ArrayList<>();
        List<QuestionMultimedia> questionMultimedia = QuestionMultimedia.findWithQuery(QuestionMultimedia.class,"SELECT * FROM question_multimedia WHERE question_id = ?",String.valueOf(questionId));


        int length = questionMultimedia.size();
        if(length == 0)
            return multimediaModelList;

        for(int i =0;i<length;i++){
            QuestionMultimedia qMedia = questionMultimedia.get(i);
            Documents doc = Documents.findById(Documents.class,qMedia.documentId);
            String type = doc.filetype;
            String title;
            String color;
            int iconType;
            if(type.equals("video")){
                title = "VIDEO";
                color = "#673AB7";
                iconType = 1;
            }
            else if(type.equals("audio")){
                title = "AUDIO";
                color = "#0091EA";
                iconType = 2;
            }
            else{
                title = "IMAGE";
                color = "#FF1744";
                iconType = 3;
            }

            MultimediaModel multimediaModel = new MultimediaModel(doc.documentId,color,title,iconType);
            multimediaModelList.add(multimediaModel);
        }



        return multimediaModelList;
    }
}
