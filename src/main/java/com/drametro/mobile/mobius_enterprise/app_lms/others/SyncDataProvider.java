/*
 * Collects a user's locally stored course and paper progress into JSON arrays for sending to the
 * server. getCourseData reads every SCORM course row for the user, with its tracking rows, and
 * then the other-course rows whose synced flag is 0 or -1 and whose status is set. Each row it
 * serializes is reloaded by id and saved with synced = 1 and a new updated time in seconds, so
 * reading also writes. getPaperData reads every paper row for the user, with its
 * allocated-question rows and a paper state array from PaperUtils, and writes nothing back. Both
 * return null, not an empty array, when nothing was added.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class retrieves the sqlite local data to JSON array that will be used to dump to the server
 */
public class SyncDataProvider {

    /**
     * Divisor that turns System.currentTimeMillis() into whole seconds for the updated stamps;
     * integer division truncates, so 5,250 ms becomes 5.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    /**
     * private constructor
     */
    private SyncDataProvider(){}

    /**
     * @param userID is the ID of the signed in person
     * @param token is added to every record
     * @return a JSON array that contains the saved Scorm and other course data, or null if there is none
     */
    public static JSONArray getCourseData(long userID,String token){
        // One array collects both SCORM objects and then other-course objects, so the caller gets
        // a single mixed list; only SCORM objects carry start_time, end_time, score and maxscore.
        JSONArray jsonArray = new JSONArray();

        // The user id is bound as a string argument. This query has no synced filter, so every
        // SCORM row for the user is included on each call.
        String qry = "SELECT * FROM  course_scorm_record where user_id=?";
        List<CourseScormRecord> ent = CourseScormRecord.findWithQuery(CourseScormRecord.class,qry,String.valueOf(userID));

        // With no SCORM rows the method goes straight on to the other-course query.
        if(! ent.isEmpty()){
            //Read all records
            for(CourseScormRecord record:ent){

                JSONObject jsonObject = new JSONObject();
                // If a put throws JSONException, the object keeps only the fields put before it,
                // and when the throw comes before the synced update the row is not marked.
                try {
                    jsonObject.put("token",token);
                    jsonObject.put("id",record.getId());
                    jsonObject.put("user_id",record.userId);
                    jsonObject.put("training_object_id",record.trainingObjectId);
                    jsonObject.put("attempt",record.attempt);
                    jsonObject.put("start_time",record.startTime);
                    jsonObject.put("end_time",record.endTime);
                    jsonObject.put("status",record.status);
                    jsonObject.put("score",record.score);
                    jsonObject.put("maxscore",record.maxScore);
                    jsonObject.put("synced",record.synced);
                    jsonObject.put("created",record.created);
                    jsonObject.put("updated",record.updated);

                    //mark the record as synced
                    Long updated = (System.currentTimeMillis()/MILLIS_PER_SECOND);
                    // The row is changed on a copy reloaded by id; the JSON above already holds
                    // the synced and updated values from before this change, because they were put
                    // first.
                    CourseScormRecord csr = CourseScormRecord.findById(CourseScormRecord.class,record.getId());
                    // The row counts as synced as soon as it is serialized here.
                    csr.synced = 1;
                    csr.updated = updated;
                    csr.save();


                    //find scorm tracking records
                    List<CourseScormTrack> scormTrackEntities = CourseScormTrack.find(CourseScormTrack.class,"csr_id=?",String.valueOf(record.getId()));
                    // Tracking rows are linked through csr_id, which equals this record's local
                    // id; trackingData is added only when at least one such row exists, so readers
                    // must treat the key as optional.
                    if(!scormTrackEntities.isEmpty()){
                        JSONArray jsonArray2= new JSONArray();
                        for(CourseScormTrack scormTrack:scormTrackEntities){
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("csr_id",scormTrack.csrId);
                            jsonObject2.put("parameter",scormTrack.parameter);
                            jsonObject2.put("value",scormTrack.value);
                            jsonObject2.put("created",scormTrack.created);
                            jsonObject2.put("updated",scormTrack.updated);
                            jsonArray2.put(jsonObject2);
                        }
                        jsonObject.put("trackingData",jsonArray2);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Appended even after a JSONException, so an object may hold only some of its
                // fields.
                jsonArray.put(jsonObject);
                Log.d("ScormJson:",String.valueOf(jsonObject));
            }
        }



        /*****************************************************************
         * other course records not yet synced
         */
        String qry2 = "SELECT * FROM  course_other_record where user_id=? and synced IN (0,-1)";
        // Only rows with synced 0 or -1 are read, so rows this method has already marked 1 are
        // skipped on later calls.
        List<CourseOtherRecord> ent2 = CourseOtherRecord.findWithQuery(CourseOtherRecord.class,qry2,String.valueOf(userID));

        if(! ent2.isEmpty()){
            //Read all records
            for(CourseOtherRecord record:ent2){

                // Rows without a status are neither serialized nor marked, so they keep synced 0
                // or -1 and are read again on the next call.
                if(record.status != null)
                {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token",token);
                        jsonObject.put("id",record.getId());
                        jsonObject.put("user_id",record.userId);
                        jsonObject.put("training_object_id",record.trainingObjectId);
                        jsonObject.put("attempt",record.attempt);
                        jsonObject.put("status",record.status);
                        jsonObject.put("synced",record.synced);
                        jsonObject.put("created",record.created);
                        jsonObject.put("updated",record.updated);

                        Long updated = (System.currentTimeMillis()/MILLIS_PER_SECOND);
                        // Reloaded and marked in the same way as SCORM rows, but only for rows
                        // that passed the status check.
                        CourseOtherRecord cor = CourseOtherRecord.findById(CourseOtherRecord.class,record.getId());
                        cor.synced = 1;
                        cor.updated = updated;
                        cor.save();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
        }

        // An array with no entries is reported as null, so callers test for null rather than for
        // length zero.
        if(jsonArray.length() > 0)
            return jsonArray;
        else
            return null;
    }

    /**
     * @param userID is the ID of the signed in user
     * @return a JSON array that contains the saved Paper data for that user, if any
     */
    public static JSONArray getPaperData(long userID){

        // Every paper row for the user is read, whatever its synced value, and none is updated
        // here.
        List<UserPaperRecord> entries = UserPaperRecord.find(UserPaperRecord.class,"user_id=?",String.valueOf(userID));
        if(!entries.isEmpty()){
            JSONArray jsonArray = new JSONArray();
            //Read all records
            for(UserPaperRecord entry:entries){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",entry.getId());
                    jsonObject.put("upr_id",entry.uprId);
                    jsonObject.put("user_id",entry.userId);
                    jsonObject.put("training_object_id",entry.trainingObjectId);
                    jsonObject.put("attempt",entry.attempt);
                    jsonObject.put("start_time",entry.startTime);
                    jsonObject.put("end_time",entry.endTime);
                    jsonObject.put("score",entry.score);
                    jsonObject.put("status",entry.status);
                    jsonObject.put("total_score",entry.totalScore);
                    jsonObject.put("max_score",entry.maxScore);
                    jsonObject.put("passing_score",entry.passingScore);
                    jsonObject.put("synced",entry.synced);
                    jsonObject.put("created",entry.created);
                    jsonObject.put("updated",entry.updated);

                    // Allocated rows are matched on upr_id against this row's local id from
                    // getId(), while the paper state lookup below uses the row's separate uprId
                    // field.
                    List<UserPaperAllocated> userPaperAllocatedEntries = UserPaperAllocated.find(UserPaperAllocated.class,"upr_id=?",String.valueOf(entry.getId()));
                    // trackingData is added only when allocated rows exist.
                    if(!userPaperAllocatedEntries.isEmpty()){
                        JSONArray jsonArray2 = new JSONArray();
                        for(UserPaperAllocated entry2:userPaperAllocatedEntries){
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("id",entry2.getId());
                            jsonObject2.put("upr_id",entry2.uprId);
                            jsonObject2.put("section_id",entry2.sectionId);
                            jsonObject2.put("question_id",entry2.questionId);
                            jsonObject2.put("marked_answers",entry2.markedAnswers);
                            jsonObject2.put("created",entry2.created);
                            jsonObject2.put("updated",entry2.updated);
                            jsonObject2.put("max_score",entry2.maxScore);
                            jsonArray2.put(jsonObject2);
                        }
                        jsonObject.put("trackingData",jsonArray2);
                    }

                    //Add Paper State Data
                    jsonObject.put("paperStateData",PaperUtils.fetchPaperStateArray(entry.uprId));

                    Log.d("SyncDataProvider::upr:",String.valueOf(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Appended even when a put failed, so the object may be partly filled.
                jsonArray.put(jsonObject);
            }

            // Never empty here, because each paper row adds exactly one object.
            return jsonArray;
        }

        // Reached only when the user has no paper rows.
        return null;
    }


}
