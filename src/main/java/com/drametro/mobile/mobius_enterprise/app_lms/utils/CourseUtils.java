/*
 * Static helpers that manage courses on the device. They check free space and start the
 * DownloadContent service, and they build a CourseModel by joining the TrainingObjectCourse,
 * Course and CourseDownloadStatus rows with the user's local attempt records. They also
 * auto-delete expired courses and log each deletion. Before a launch they gate attempts and create
 * or reuse attempt records, and startCourse receives a record id and turns it into a launch
 * Bundle. Shared state is the static downloadServiceRunning flag and the CourseDownloadStatus
 * table, where 0 means not downloaded, 1 downloading and 2 downloaded. Timestamps written here are
 * Unix seconds, not milliseconds.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDeletionLogs;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated: the constructor is private and every member is static, so all state lives in
 * the static fields and the database tables.
 */
public class CourseUtils {

    private CourseUtils() {
    }

    /**
     * Return codes of isInvalidAttempt. 0 lets the attempt go ahead, 1 means the training object
     * course end time has passed, and 3 means the latest attempt is passed or completed with the
     * attempt limit reached.
     */
    public static final int ATTEMPTS_EXPIRED = 3;
    public static final int ATTEMPT_STATUS_COURSE_EXPIRED = 1;
    public static final int ATTEMPT_STATUS_PASSED_OR_COMPLETE = 2;
    public static final int ATTEMPT_STATUS_VALID = 0;
    /**
     * Divisor that turns System.currentTimeMillis() into the whole seconds used for every stored
     * start, end, created, updated and deletion timestamp.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * Divisor that turns the space shortfall into the MB figure shown in the memory message and
     * toast.
     */
    public static final int KILO = 1024;
    /**
     * Read by getCourseModel. While it is false, a CourseDownloadStatus row left at 1
     * (downloading) is treated as stale and reset to 0. It is a plain static field with no
     * synchronization.
     */
    public static boolean downloadServiceRunning = false;
    public static final String LMSAPP = "LMSAPP";
    /**
     * Suffix appended to the numeric shortfall. Both strings are the only values
     * hasSpaceToDownloadCourse returns.
     */
    public static final String MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE = " MB more memory is needed to download this course.";
    public static final String NO_MORE_SPACE_NEEDED = "No more space needed";

    /**
     * Returns a message instead of a flag. The result equals NO_MORE_SPACE_NEEDED when the
     * download fits or when the device is below JELLY_BEAN_MR2; otherwise it is the shortfall
     * followed by the MB suffix. Of the parameters, only size affects the result.
     */
    public static String hasSpaceToDownloadCourse(Context context, String phpURL, long tutorId, long cid, int extType, double size, int trainingObjectCourseId){
        String message;
        Context applicationContext = context.getApplicationContext();
        // On API levels below JELLY_BEAN_MR2 the space check is skipped entirely and space is
        // reported as sufficient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The shortfall is divided by KILO (1024) for the message. For example, with size 5120
            // and 1024 available the message reads "4.0 MB more memory...". A shortfall of exactly
            // 0 still counts as not enough space.
            double toDownload = size - MemoryUtil.availableMemory();
            if (toDownload >= 0){
                message = String.valueOf(toDownload/KILO) + MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE;
                return message;
            }
        }
        message = NO_MORE_SPACE_NEEDED;
        return message;
    }

    /**
     * Performs the same space check as hasSpaceToDownloadCourse, but shows the shortfall as a long
     * toast and returns without downloading. When space suffices it builds the content URL and
     * hands it to the DownloadContent service.
     */
    public static void downloadCourse(Context context, String phpURL, long tutorId, long cid, int extType, double size, int trainingObjectCourseId){
        Context applicationContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            double toDownload = size - MemoryUtil.availableMemory();
            if (toDownload >= 0){
                //display error toast
                Toast.makeText(applicationContext,String.valueOf(toDownload/KILO) + MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE,Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The query string is assembled in a fixed order. For example, cid 42, extType 1 and
        // tutorId 7 append "&contentID=42&contentType=1&courseID=7" after the API path taken from
        // LMP index 6.
        String url = phpURL + LMP.getInstance().getApiURL(6) + "&contentID=";
        url += cid + "&contentType=" + extType + "&courseID=" + tutorId;
        Log.d(LMSAPP, "URL: " + url);
        // The extras are keyed "link", "id", "type" and "position". tutorId appears both as
        // courseID in the URL and as the "id" extra, and trainingObjectCourseId travels as
        // "position".
        Intent intent = new Intent(applicationContext, DownloadContent.class);
        intent.putExtra("link", url);
        intent.putExtra("id", tutorId);
        intent.putExtra("type", extType);
        intent.putExtra("position", trainingObjectCourseId);
        applicationContext.startService(intent);
    }

    /**
     * Builds the display model for one training object. It returns null when no
     * TrainingObjectCourse row matches, when its Course row is missing, or when
     * GetCourseStatusAndScore yields null.
     */
    public static CourseModel getCourseModel(Context context, long trainingObjectId, int userId){
        // The token comes from the "user" preferences and defaults to null when absent. It is only
        // used inside the online launch URL.
        SharedPreferences pref = context.getSharedPreferences("user", 0 );
        String token = pref.getString("token" , null);
        String domainName = LMP.getInstance().getDomainName();
        // Only the first TrainingObjectCourse row for this training object is used; its courseId
        // selects the Course.
        TrainingObjectCourse toc = GetTrainingObjectCourse(trainingObjectId);
        if(toc==null){
            Log.d("getCourseModel" , "inside after GetTrainingObjectCourse");
            return null;
        }
        Course course = Course.findById(Course.class,toc.courseId);
        Log.d("CourseWhole:" , String.valueOf(course));
        if(course == null){
            Log.d("No Course data" , ":nf" );
            return null;
        }
        Log.d("getId:" , String.valueOf(course.getId()));
        Log.d("getName:" , String.valueOf(Course.listAll(Course.class)));
        List<CourseDownloadStatus> tmp = CourseDownloadStatus.find(CourseDownloadStatus.class , "course_id = ?" , String.valueOf(course.getId()));
        Log.d("CourseIdTOM:" , String.valueOf(course.getId()));
        // Self-heal step: a status row stuck at 1 while no download service is running would keep
        // the course looking as if it were downloading forever. It is written back to 0 before the
        // download flags below are computed.
        if(tmp.size()!=0){
            if(tmp.get(0).downloadStatus==1 && !downloadServiceRunning){
                tmp.get(0).downloadStatus=0;
                tmp.get(0).save();
                Log.d("CourseIdTOM:",  "Resetting Download Status");
            }

        }

        Log.d(LMSAPP, "trainingObjectId: " + trainingObjectId);
        CourseModel courseModel = new CourseModel();

        courseModel.setId(course.getId());
        courseModel.setName(toc.name);
        courseModel.setDescription(course.description);
        courseModel.setContentId(course.contentId);
        courseModel.setExtension(course.contentExtension);
        courseModel.setType(course.type);
        courseModel.setTrainingObjectCourseId(toc.getId());
        courseModel.setMaxAttempts(toc.maxAttempts);
        courseModel.setEndTimeStamp(toc.endTime);
        courseModel.setStartDate(TimeUtils.getDate(toc.startTime));
        courseModel.setEndDate(TimeUtils.getDate(toc.endTime));
        courseModel.setTrainingObjectId(trainingObjectId);
        // The online URL runs the SCORM player on the server using the domain name, the training
        // object id and the stored token.
        courseModel.courseOnlineUrl = domainName + "index.php?r=scorm/ScormCourse/runMobileScorm&trainingObjectId=" + trainingObjectId + "&token=" + token;
        // The size string is parsed and printed back, then cut to five characters. For example,
        // "12.3456" becomes "12.34" and "3" becomes "3.0". A non-numeric or null size throws out
        // of this method.
        String size = String.valueOf(Double.parseDouble(course.size));

        courseModel.setContentSize(size.length()>5 ? size.substring(0,5) : size) ;
        courseModel.setShowDownloadProgress(false);

        // This file-presence result is provisional: the status-table check below always overwrites
        // setDownloaded. Files on disk with a status of 0 therefore still end as not downloaded.
        if(FileUtils.isCourseInDevice(context , course.getId() , course.type)){

            Log.d("InDevice:" , "yes");
            courseModel.setDownloaded(true);

        }
        else{
            Log.d("inDevice:" , "non");
            courseModel.setDownloaded(false);
        }
        boolean isDownloaded = isCourseDownloaded(course.getId());
        boolean isDownloadUnderProgress = isCourseDownloadUnderProgress(course.getId());
        if(isDownloaded){
            Log.d("Downloaded:","yes2");
            courseModel.setDownloaded(true);
        }
        else{
            Log.d("Downloaded:","no");
            courseModel.setDownloaded(false);
        }
        // The progress flag is only ever raised here, never cleared, so the model's default
        // applies when no download is running.
        if(isDownloadUnderProgress){
            Log.d("In Progress:", "yes2");
            courseModel.setCourseDownloadProgressFlag(true);
        }
        Log.d("CU::TobjId:",String.valueOf(courseModel.getTrainingObjectId()));
        // Status and score come from the local attempt tables, chosen by course type: type 1 reads
        // SCORM records, and any other type reads the other-record table.
        JSONObject data = GetCourseStatusAndScore(courseModel.getTrainingObjectId(), userId, courseModel.getType());
        Log.d("CU::getCourseModel:" , String.valueOf(data));

        if (data == null)
            return null;

        // "status" and "score" are required keys; a missing one raises JSONException, which is
        // only printed, and the partly filled model is still returned. A missing "bestStatus"
        // falls back to "Not Started".
        try {
            courseModel.setStatus(data.getString("status"));
            if (data.has("bestStatus")) {
                courseModel.setBestStatus(data.getString("bestStatus"));
            } else {
                courseModel.setBestStatus("Not Started");
            }
            courseModel.setScore(data.getString("score"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return courseModel;
    }

    /**
     * Removes every CourseDeletionLogs row. getCourseDeletionData afterwards returns an empty
     * array until new deletions are logged.
     */
    public static void deleteCourseDeletionLogs(){

        Log.d("deleteCourseDeletionLogs", "deleting logs..");
        CourseDeletionLogs.deleteAll(CourseDeletionLogs.class);

    }

    /**
     * For each course outside the digital library whose every training object has ended, this
     * method deletes the content files, logs the deletion time in seconds, and resets the download
     * status to 0. Courses that have not expired are skipped untouched.
     */
    public static void autoDeleteCourses(Context context){

        SharedPreferences pref = context.getSharedPreferences("user", 0 );
        // The login id is passed to FileUtils.deleteCourse along with the course id and type.
        String email = pref.getString("loginID", null);

        // select only courses outside the digital library
        List<Course> courses = Course.findWithQuery(Course.class, "SELECT * FROM course WHERE digital_library = ?", String.valueOf(0));
        int numberOfCourses = courses.size();

        if (numberOfCourses == 0) {
            Log.d("autoDeleteCourses", "no courses found");
            return;
        }

        for (int i = 0; i < numberOfCourses; i++) {

            Log.d("autoDeleteCourses", "courseId=" + String.valueOf(courses.get(i).getId()));
            Log.d("autoDeleteCourses", "contentId=" + String.valueOf(courses.get(i).contentId));

            // (1) check whether the course has expired
            boolean isExpired = isCourseExpired(courses.get(i).getId());

            if (!isExpired) {
                Log.d("autoDeleteCourses", "Not Deleted");
                continue;
            }

            // (2) delete the course content
            FileUtils.deleteCourse(context, email, courses.get(i).getId(), courses.get(i).type);
            Log.d("autoDeleteCourses", "course content deleted");

            // Seconds since the epoch, the same unit as TrainingObjectCourse.endTime compared in
            // isCourseExpired.
            long currentTimestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

            // (3) log this action to database and save
            saveCourseDeletionLogs(courses.get(i).getId(), currentTimestamp);
            // Resetting the status row keeps isCourseDownloaded from reporting files that were
            // just deleted.
            setCourseStatusNotDownloaded(courses.get(i).getId());
        }

    }

    /**
     * Appends one log row per call. Deleting the same course twice produces two rows.
     */
    public static void saveCourseDeletionLogs(long courseId, long deletionTimestamp){

        CourseDeletionLogs cdl = new CourseDeletionLogs();
        cdl.courseId = courseId;
        cdl.deletionTimestamp = deletionTimestamp;
        cdl.save();
        Log.d("saveCourseDeletionLogs", "saved log course id : " + courseId);

    }

    /**
     * Serialises every deletion log as an object {"courseId": id, "timestamp": seconds} in table
     * order. It returns an empty array, never null, when there are no logs.
     */
    public static JSONArray getCourseDeletionData(){

        JSONArray courseDeletionLogs = new JSONArray();

        // get the list of course deletion data and add it to the values
        List<CourseDeletionLogs> cdl = CourseDeletionLogs.findWithQuery(CourseDeletionLogs.class, "SELECT * FROM course" +
                "_deletion_logs");
        if(cdl.isEmpty()){
            Log.d("getCourseDeletionData", "no logs found");
            return courseDeletionLogs;
        }
        int size = cdl.size();
        for(int i=0; i < size; i++){
            JSONObject jo = new JSONObject();
            try {
                jo.put("courseId", cdl.get(i).courseId);
                jo.put("timestamp", cdl.get(i).deletionTimestamp);
                courseDeletionLogs.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courseDeletionLogs;

    }

    /**
     * A course counts as expired only when every training object course that uses it has ended.
     * For example, with end times 100 and 200, the result is false at time 150 and true at 200.
     */
    public static boolean isCourseExpired(long courseId) {
        Log.d("isCourseExpired", "course id=" + String.valueOf(courseId));
        List<TrainingObjectCourse> tocList = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, "SELECT" +
                " " +
                "* FROM training_object_course WHERE course_id = ?", String.valueOf(courseId));
        // Besides the null check, an empty list also ends as true, because the loop does not run;
        // a course with no assignments therefore counts as expired.
        if (tocList == null) {
            Log.d("isCourseExpired", "not assigned");
            return true;
        }
        long currentTimestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;
        // check each training object, return false if one of them has not ended yet
        // if all these training objects indicate the course has expired, return true
        int size = tocList.size();
        for (int i=0; i < size ; i++){
            Log.d("isCourseExpired:current", String.valueOf(currentTimestamp));
            Log.d("isCourseExpired:endtime", String.valueOf(tocList.get(i).endTime));

            // The comparison is strict: a training object whose end time equals the current second
            // already counts as ended.
            if (currentTimestamp < tocList.get(i).endTime) {
                Log.d("isCourseExpired", "not expired");
                return false;
            }
        }

        Log.d("isCourseExpired", "Expired");
        return true;
    }

    /**
     * Sets the first status row for the course to 0 (not downloaded). When the course has no
     * status row, nothing is written.
     */
    public static void setCourseStatusNotDownloaded(long courseId) {

        // A missing Course row is only logged; the status row is still looked up and updated.
        Course course = Course.findById(Course.class, courseId);
        if (course == null)
            Log.d("setCourseStatusNotDownloaded", "course not found");

        List<CourseDownloadStatus> cdsList = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class, "SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf(courseId));
        if (cdsList.size() == 0) {
            Log.d("setCourseStatusNotDownloaded", "course download status not found");
            return;
        }

        CourseDownloadStatus cds = cdsList.get(0);
        cds.downloadStatus = 0;
        cds.save();
    }

    /**
     * Same steps as setCourseStatusNotDownloaded but writes 1 (downloading). The log tags reuse
     * the not-downloaded method's name.
     */
    public static void setCourseStatusDownloading(long courseId) {

        Course course = Course.findById(Course.class, courseId);
        if (course == null)
            Log.d("setCourseStatusNotDownloaded", "course not found");

        List<CourseDownloadStatus> cdsList = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class, "SELECT * FROM course_download_status WHERE course_id = ?", String.valueOf(courseId));
        if (cdsList.size() == 0) {
            Log.d("setCourseStatusNotDownloaded", "course download status not found");
            return;
        }

        CourseDownloadStatus cds = cdsList.get(0);
        cds.downloadStatus = 1;
        cds.save();
    }

    /**
     * True only when the first status row for the course holds 2. A missing row, 0 or 1 all give
     * false.
     */
    public static boolean isCourseDownloaded(long cid){

        List<CourseDownloadStatus> tmp = CourseDownloadStatus.find(CourseDownloadStatus.class , "course_id = ?" , String.valueOf(cid));
        Log.d("CourseIdTOM:" , String.valueOf(cid));
        if(tmp.size()==0){
            Log.d("CourseIdTOM:" , "Not1");
            return false;
        }
        if(tmp.get(0).downloadStatus==2){
            Log.d("CourseIdTOM:" , "Downloaded");
            return true;
        }
        Log.d("CourseIdTOM:" , "Not3");
        return false;

    }

    /**
     * True only when the first status row for the course holds 1. getCourseModel may reset that 1
     * to 0 when no download service is running.
     */
    public static boolean isCourseDownloadUnderProgress(long cid){

        List<CourseDownloadStatus> tmp = CourseDownloadStatus.find(CourseDownloadStatus.class , "course_id = ?" , String.valueOf(cid));
        if(tmp.size()==0){
            return false;
        }
        if(tmp.get(0).downloadStatus==1){
            return true;
        }
        return false;

    }

    /*
        Returns true IFF the course is present in the device i.e specified path folder
     */
    public static boolean isCoursePresentInDevice(Course course, Context context) {
        // Checks for files only through FileUtils.isCourseInDevice, using the course id and type;
        // the status table is not consulted.
        if (!FileUtils.isCourseInDevice(context, course.getId(), course.type))
            return false;

        return true;
    }


    /*
        Returns true IFF the course is being download in bg i.e a course download preference is present
     */
    public static boolean isCourseCourseDownloadingPreferencePresent(Context context, Course course) {
        // Reads a per-course boolean flag keyed "Course_" plus the course id (for example
        // "Course_15") from the "course_download_under_progress" preferences. An absent key means
        // false.
        SharedPreferences courseDownloadUnderProgress = context.getSharedPreferences("course_download_under_progress", 0);
        String preferenceName = "Course_" + course.getId();
        Log.d("CoursePreference:" , String.valueOf(preferenceName));
        if(courseDownloadUnderProgress.getBoolean(preferenceName,false)){
            return true;
        }
        return false;
    }

    /**
     * Returns the first row whose training_object_id matches, or null when there is none;
     * getCourseModel relies on that null to abort.
     */
    public static TrainingObjectCourse GetTrainingObjectCourse(long trainingObjectId){
        Log.d("toFind:" , String.valueOf(trainingObjectId));
        List<TrainingObjectCourse> data = TrainingObjectCourse.find(TrainingObjectCourse.class , "training_object_id=?" , String.valueOf(trainingObjectId));

        if(data.isEmpty()){
            return null;
        }
        Log.d("GetTrainingObjectCourse:data:" , String.valueOf(data.get(0)));
        Log.d("GetTrainingObjectCourse:id:" , String.valueOf(data.get(0).trainingObjectId));
        Log.d("GetTrainingObjectCourse:courseId" , String.valueOf(data.get(0).courseId) );
        return data.get(0);
    }

    /**
     * Scans every status row and returns true at the first 1. An empty table or rows holding only
     * 0 and 2 give false.
     */
    public static boolean isAnyCourseDownloading(){

        List<CourseDownloadStatus> tmp = CourseDownloadStatus.listAll(CourseDownloadStatus.class);
        if(tmp.size()==0){
            return false;
        }

        for(int i=0;i<tmp.size();i++){
            if(tmp.get(i).downloadStatus == 1){
                return true;
            }
        }
        return false;

    }

    /**
     * Produces status, score and sometimes bestStatus labels for display. Type 1 reads SCORM
     * attempt records; any other type only checks whether an other-record row exists. Null is
     * returned only when a JSONException escapes a put.
     */
    private static JSONObject GetCourseStatusAndScore(long trainingObjectId , int userId, int type){

        JSONObject data = new JSONObject();

        Log.d("GetCourseStatusAndScore::type" , String.valueOf(type));
        Log.d("GetCourseStatusAndScore::trainingObjectId" , String.valueOf(trainingObjectId));
        try {

            if(type == 1){
                Log.d("tobjid:",String.valueOf(trainingObjectId));
                Log.d("userId:",String.valueOf(userId));
                // Ordering by attempt descending puts the latest attempt at index 0; that record
                // supplies status and score.
                List<CourseScormRecord> csr = CourseScormRecord.findWithQuery(CourseScormRecord.class , " SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=?" +
                        " ORDER BY attempt DESC", String.valueOf(userId), String.valueOf(trainingObjectId));
                // With no attempts, only status and score are set, and getCourseModel then
                // defaults bestStatus to "Not Started".
                if(csr.isEmpty()){
                    Log.d("csr:","Not found");
                    data.put("status" , "Not Started");
                    data.put("score" , "-");
                    return data;
                }
                Log.d("csr:","Found sth");
                Log.d("status:", String.valueOf(csr.get(0).status));
                Log.d("score:", String.valueOf(csr.get(0).score));
                Log.d("tobkid:", String.valueOf(csr.get(0).trainingObjectId));
                Log.d("attempt:", String.valueOf(csr.get(0).attempt));

                String score = csr.get(0).score;
                String status = csr.get(0).status;

                if(score == null){
                    Log.d("score:","null");
                    data.put("score" , "-");
                }
                else {
                    Log.d("score:","not null");
                    // Long scores are cut to five characters, so "87.654321" is shown as "87.65".
                    data.put("score", score.length()>5 ? score.substring(0,5) : score);
                }

                if(status != null){
                    Log.d("score:","not null");
                    Boolean complete_stat = false;
                    // bestStatus is "Completed" when any attempt, not just the latest, is passed
                    // or completed. Attempts with a null status are skipped.
                    for(CourseScormRecord itr : csr){
                        String ststs = null;
                        if(itr.status == null){
                            Log.d("status For:", "null");
                            continue;
                        }
                        else{
                            ststs = itr.status;
                        }
                        if(ststs.equals("passed") || ststs.equals("completed")){
                            complete_stat = true;
                            break;
                        }
                    }
                    if(complete_stat){
                        data.put("bestStatus" , "Completed");
                    }
                    else{
                        data.put("bestStatus" , "In Progress");
                    }
                    // The latest raw status is mapped to a label. "passed" or "completed" becomes
                    // "Completed", and "Not Started" is kept and also overrides bestStatus. Every
                    // other value, such as "incomplete" or "failed", becomes "In Progress".
                    if(status.equals("passed") || status.equals("completed")){
                        data.put("status" , "Completed");
                    }
                    else if(status.equals("Not Started")){
                        Log.d("Not Started:","inside");
                        data.put("status" , status);
                        data.put("bestStatus" , status);
                    }
                    else{
                        Log.d("In-Progress:","inside");
                        data.put("status" , "In Progress");
                    }
                }
                else {

                    // A null latest status gives "Not Started" without a bestStatus key, so
                    // getCourseModel shows "Not Started" for both.
                    Log.d("status:","null");
                    data.put("status", "Not Started");

                }
                return data;
            }

            // For non-SCORM content, a single record means the course was opened, which
            // startCourse marks passed. Any record gives "Completed", and the score is always "-".
            List<CourseOtherRecord> cor = CourseOtherRecord.findWithQuery(CourseOtherRecord.class," SELECT * FROM course_other_record WHERE user_id=? AND" +
                    " training_object_id=? ORDER BY created DESC", String.valueOf(userId),String.valueOf(trainingObjectId));
            if(cor.isEmpty()){
                data.put("status" , "Not Started");
                data.put("score" , "-");
                return data;
            }
            else {
                data.put("status", "Completed");
                data.put("score", "-");
                data.put("bestStatus", "Completed");
                return data;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in order: course end time, then the latest SCORM record. For example, with max
     * attempts 2, a latest attempt of 2 that passed gives 3; a latest attempt of 1 that passed
     * gives 0; and attempt 2 "incomplete" gives 0. The context argument is not read.
     */
    public static int isInvalidAttempt(Context context, CourseModel courseModel, int userId) {
        // check attempt allowed
        long trainingObjectId = courseModel.getTrainingObjectId();

        // TRAINING OBJECT COURSE
        long trainingObjectCourseEndTime = courseModel.getEndTimeStamp();
        long currentTimestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;
        long maxDefaultAttempts = courseModel.getMaxAttempts();

        // check if training object course has expired
        if (trainingObjectCourseEndTime < currentTimestamp) {
            return ATTEMPT_STATUS_COURSE_EXPIRED;
        }

        CourseScormRecord csr = CourseScormRecord.getRecordForUserByTrainingObject(userId, trainingObjectId);

        // No record or a null status means no attempt has finished, which is always allowed.
        if (csr == null) {
            return ATTEMPT_STATUS_VALID;
        }

        if (csr.status == null)
            return ATTEMPT_STATUS_VALID;

        Log.d(LMSAPP, "Status: " + csr.status + " Attempt(Max = " + maxDefaultAttempts + ") : " + csr.attempt);

        if ((csr.status.equals("passed") || csr.status.equals("completed")) && (maxDefaultAttempts <= csr.attempt)) {
            return ATTEMPTS_EXPIRED;
        }

        // if no particular case is satisfied, return available
        return ATTEMPT_STATUS_VALID;

    }

    /**
     * Reports the prerequisite that still blocks this training object. It returns null when the
     * object or its Dependency row is missing, or when the dependency is already satisfied.
     * Otherwise it returns its name, type and whether it was satisfied locally but not yet synced.
     */
    public static JSONObject dependentTrainingObject(long trainingObjectId) {
        Log.d("running_course", "utils dependent training object");
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class, trainingObjectId);
        if (trainingObject == null) {
            Log.d("Dependency2:", "case1");
            return null;
        }

        Dependency d = Dependency.findById(Dependency.class, trainingObject.dependencyId);
        if (d == null) {
            Log.d("Dependency2:", "case2");
            return null;
        }

        if (d.satisfied == 1) {
            Log.d("Dependency2:", "case3");
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("name", d.trainingObjectName);
            json.put("type", d.trainingObjectType);
            // notSynced is true only when satisfiedNotSynced is exactly 1.
            if (d.satisfiedNotSynced == 1) {
                Log.d("Dependency2:", "case4");
                json.put("notSynced", true);
            } else {
                Log.d("Dependency2:", "case5");
                json.put("notSynced", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Dependency2:", "returning");
        return json;
    }

    /**
     * Picks the SCORM attempt record this run writes to, based on the latest attempt. With none,
     * attempt 1 is created and saved. A null or "incomplete" status is resumed as is, and "passed"
     * or "completed" starts attempt+1 if under the limit. Any other status returns the latest
     * record unchanged.
     */
    public static CourseScormRecord createCourseScormRecord(Context context, CourseModel courseModel, int userId) {
        Log.d("running_course", "utils update database");

        CourseScormRecord courseScormRecord;
        final long startTimestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

        long trainingObjectId = courseModel.getTrainingObjectId();

        // When no training object course exists, getMaxAttempts gives Integer.MAX_VALUE, so a new
        // attempt is always allowed.
        long courseAttempts = getMaxAttempts(trainingObjectId);
        List<CourseScormRecord> csrRecord = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=?" +
                " ORDER BY attempt DESC LIMIT 1", String.valueOf(userId), String.valueOf(trainingObjectId));

        if (csrRecord.isEmpty()) {
            Log.d("createCourseScormRecord", "new");
            courseScormRecord = new CourseScormRecord();
            courseScormRecord.userId = userId;
            courseScormRecord.trainingObjectId = trainingObjectId;
            courseScormRecord.attempt = 1;
            courseScormRecord.startTime = startTimestamp;
            courseScormRecord.endTime = 0;
            courseScormRecord.status = null;
            courseScormRecord.score = null;
            courseScormRecord.maxScore = null;
            courseScormRecord.synced = 0;

            courseScormRecord.created = startTimestamp;
            courseScormRecord.updated = startTimestamp;
            courseScormRecord.save();

            return courseScormRecord;
        }

        int attempt = csrRecord.get(0).attempt;
        // An unfinished attempt is reused rather than counted again; only its in-memory updated
        // time is refreshed.
        if (csrRecord.get(0).status == null) {
            Log.d("CourseUtils::getCsrId", "null/incomplete");
            csrRecord.get(0).updated = startTimestamp;
            return csrRecord.get(0);
        }

        if (csrRecord.get(0).status.equals("incomplete")) {
            Log.d("CourseUtils::getCsrId", "null/incomplete");
            csrRecord.get(0).updated = startTimestamp;
            return csrRecord.get(0);
        }

        if (csrRecord.get(0).status.equals("passed") || csrRecord.get(0).status.equals("completed")) {
            Log.d("CourseUtils::getCsrId", "null/incomplete");
            // For example, with a limit of 3, a completed attempt 2 yields a new attempt 3, while
            // a completed attempt 3 yields null, which tells the caller no attempts remain.
            if (attempt < courseAttempts) {
                Log.d("createCourseScormRecord", "new");
                courseScormRecord = new CourseScormRecord();
                courseScormRecord.userId = userId;
                courseScormRecord.trainingObjectId = trainingObjectId;
                courseScormRecord.attempt = attempt + 1;
                courseScormRecord.startTime = startTimestamp;
                courseScormRecord.endTime = 0;
                courseScormRecord.status = null;
                courseScormRecord.score = null;
                courseScormRecord.maxScore = null;
                courseScormRecord.synced = 0;

                courseScormRecord.created = startTimestamp;
                courseScormRecord.updated = startTimestamp;
                courseScormRecord.save();

                return courseScormRecord;
            }
            Log.d("CourseUtils::createCourseScormRecord","max attempts reached");
            return null;

        }
        return csrRecord.get(0);
    }

    /**
     * Creates the non-SCORM record for this run. Its id is one past the largest id in the whole
     * table, and its attempt is the user's latest attempt plus one, or 1 if none. It returns null
     * when the attempt exceeds the limit. For example, with limit 2 and a latest attempt of 2, the
     * computed attempt 3 gives null.
     */
    public static CourseOtherRecord createCourseOtherRecord(Context context, CourseModel courseModel, int userId) {
        Log.d("running_course", "utils update database");

        CourseOtherRecord courseOtherRecord;

        long trainingObjectId = courseModel.getTrainingObjectId();
        long corId = getCorId(userId, trainingObjectId);
        int attempt = getCorAttempt(userId, trainingObjectId);
        long maxAllowedAttempts = getMaxAttempts(trainingObjectId);

        if (attempt > maxAllowedAttempts)
            return null;

        final long startTimestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;

        // Because corId is one past the largest existing id, the lookup normally finds nothing and
        // a new record is saved under that explicit id. An existing record only has its updated
        // time refreshed and saved.
        CourseOtherRecord coRecord = CourseOtherRecord.findById(CourseOtherRecord.class, corId);

        if (coRecord == null) {
            courseOtherRecord = new CourseOtherRecord();
            courseOtherRecord.setId(corId);
            courseOtherRecord.userId = userId;
            courseOtherRecord.trainingObjectId = trainingObjectId;
            courseOtherRecord.attempt = attempt;
            courseOtherRecord.status = null;
            courseOtherRecord.synced = 0;

            courseOtherRecord.created = startTimestamp;
            courseOtherRecord.updated = startTimestamp;
            courseOtherRecord.save();

            return courseOtherRecord;

        }

        coRecord.updated = startTimestamp;
        coRecord.save();
        return coRecord;

    }


    /*
      CourseScormRecord queries
     */

    public static long getCsrId(int userId, long trainingObjectId) {

        // Predicts which SCORM record id the run will use. It returns the latest record's own id
        // when its status is null or "incomplete". When it is "passed" or "completed", it returns
        // one past the largest id in the whole table, or 1 if the table is empty. For example, a
        // latest record id 5 that is "incomplete" gives 5; if it has passed and the largest id is
        // 9, the result is 10.
        Log.d("CourseUtils::getCsrId", "inside");
        List<CourseScormRecord> csrRecord = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * FROM " +
                "course_scorm_record " +
                "WHERE user_id=? AND training_object_id=?" +
                " ORDER BY attempt DESC LIMIT 1", String.valueOf(userId), String.valueOf(trainingObjectId));

        if (csrRecord.isEmpty()) {
            Log.d("CourseUtils::getCsrId", "Empty records");
            // Ids are taken table-wide, not per user, so the predicted id follows the highest id
            // of any user's record.
            List<CourseScormRecord> csrRecord2 = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * " +
                    "FROM " +
                    "course_scorm_record ORDER BY id DESC LIMIT 1");

            if (csrRecord2.isEmpty()) {
                Log.d("CourseUtils::getCsrId","Empty records2");
                return 1;
            } else {
                Log.d("CourseUtils::getCsrId", "new id");
                return csrRecord2.get(0).getId() + 1;
            }
        } else {
            Log.d("CourseUtils::getCsrId","record found");
            CourseScormRecord csr = csrRecord.get(0);
            Log.d("CourseScorm:", "latest record status= " + csr.status);
            if (csr.status == null || csr.status.equals("incomplete")) {
                Log.d("CourseUtils::getCsrId", "null/incomplete");
                return csr.getId();
            }
            if (csr.status.equals("passed") || csr.status.equals("completed")) {
                Log.d("CourseUtils::getCsrId","passed/completed");
                List<CourseScormRecord> csrRecord2 = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * " +
                        "FROM " +
                        "course_scorm_record ORDER BY id DESC LIMIT 1");

                if (csrRecord2.isEmpty()) {
                    Log.d("CourseUtils::getCsrId", "empty records");
                    return 1;
                } else {
                    return csrRecord2.get(0).getId() + 1;
                }
            }
            Log.d("CourseUtils::getCsrId","unreachable?");
            // For any other status, cmi.interaction tracking rows decide the result. Without them
            // the record is marked unsynced, touched and saved, and its own id is reused. With
            // them, the next table-wide id is returned.
            List<CourseScormTrack> currTrack = CourseScormTrack.findWithQuery(CourseScormTrack.class, "SELECT * FROM " +
                            "course_scorm_track" +
                            " WHERE parameter LIKE ? AND csr_id=?",
                    "%cmi.interaction%", String.valueOf(csr.getId()));
            if (currTrack.isEmpty()) {
                Log.d("CourseUtils::getCsrId", "tracking data empty?");
                csr.synced = 0;
                csr.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
                csr.save();
                return csr.getId();
            }
            List<CourseScormRecord> csrRecord2 = CourseScormRecord.findWithQuery(CourseScormRecord.class, "SELECT * " +
                    "FROM " +
                    "course_scorm_record ORDER BY id DESC LIMIT 1");

            Log.d("CourseUtils::getCsrId","returning=" + csrRecord2.get(0).getId() + "1");
            return csrRecord2.get(0).getId() + 1;
        }
    }

    /*
        CourseOtherRecord queries
     */

    public static long getCorId(int userId, long trainingObjectId) {

        // The id comes from the whole table, whatever the user or training object: the largest id
        // plus one, or 1 when the table is empty. For example, a largest id of 12 gives 13.
        List<CourseOtherRecord> corRecord = CourseOtherRecord.findWithQuery(CourseOtherRecord.class, "SELECT * FROM " +
                "course_other_record " +
                "ORDER BY id DESC LIMIT 1");

        if (corRecord.isEmpty())
            return 1;

        else
            return corRecord.get(0).getId() + 1;

    }

    /**
     * Reads maxAttempts from the newest training object course row (highest id). Integer.MAX_VALUE
     * is the no-row result, so limit checks in callers never trigger.
     */
    private static long getMaxAttempts(long trainingObjectId) {
        List<TrainingObjectCourse> tocList = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, "SELECT" +
                        " * FROM " +
                        "training_object_course WHERE training_object_id=? ORDER BY id DESC LIMIT 1",
                String.valueOf(trainingObjectId));
        if (tocList.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        TrainingObjectCourse toc = tocList.get(0);
        Log.d(LMSAPP, "In getCourseMaxAttempt: " + toc.maxAttempts);
        return toc.maxAttempts;
    }

    /**
     * Computes the attempt number for the next SCORM run. It is 1 when there are no records, and
     * the same number when the latest is null or "incomplete". A "passed" or "completed" latest
     * gives the number plus one; for other statuses it is the same number without interaction
     * tracking rows and the number plus one with them.
     */
    private static int GetCsrAttempt(int userId, long trainingObjectId) {

        List<CourseScormRecord> csr = CourseScormRecord.findWithQuery(CourseScormRecord.class , "SELECT * " +
                        "FROM course_scorm_record WHERE user_id=? AND training_object_id=?" +
                        " ORDER BY attempt DESC LIMIT 1", String.valueOf(userId),
                String.valueOf(trainingObjectId));
        if (csr.isEmpty())
            return 1;

        else {
            // latest attempt of this user for the training object
            CourseScormRecord currentCsr = csr.get(0);

            Log.d(LMSAPP, "In getCsrAttempt:\nlatest record attempt: " + currentCsr.attempt);

            if (currentCsr.status == null || currentCsr.status.equals("incomplete"))
                return currentCsr.attempt;

            else if (currentCsr.status.equals("passed") || currentCsr.status.equals("completed"))
                return currentCsr.attempt + 1;

            List<CourseScormTrack> currTrack = CourseScormTrack.findWithQuery(CourseScormTrack.class, "SELECT * FROM " +
                            "course_scorm_track" +
                            " WHERE parameter LIKE ? AND csr_id=?",
                    "%cmi.interaction%", String.valueOf(currentCsr.getId()));
            if (currTrack.isEmpty())
                return currentCsr.attempt;


            return currentCsr.attempt + 1;
        }
    }

    /**
     * Returns 1 with no records, otherwise the newest record's attempt plus one. For example, a
     * latest attempt of 2 gives 3, which createCourseOtherRecord compares against the limit.
     */
    private static int getCorAttempt(int userId, long trainingObjectId) {
        List<CourseOtherRecord> corList = CourseScormRecord.findWithQuery(CourseOtherRecord.class, "SELECT * FROM " +
                        "course_other_record WHERE user_id=? AND" +
                        " training_object_id=? ORDER BY id DESC LIMIT 1", String.valueOf(userId),
                String.valueOf(trainingObjectId));

        if (corList.isEmpty())
            return 1;

        CourseOtherRecord cor = corList.get(0);
        Log.d(LMSAPP, "In getCsrAttempt:\nlatest record attempt: " + cor.attempt);

        return cor.attempt + 1;
    }

    /**
     * Turns a course and record id into launch data. Extensions without a MIME type are treated as
     * SCORM, and only the course id and csrId are returned. Other content marks its
     * CourseOtherRecord as passed immediately and returns the MIME type, extension, login email
     * and course id. A missing record yields status "Error" alone.
     */
    public static Bundle startCourse(Context context, CourseModel courseModel, int userId, long id) {

        Log.d("running_course", "utils start course");

        long cid = courseModel.getId();
        Bundle data = new Bundle();
        String mimeType = GetMimeType(courseModel.getExtension());
        if(mimeType==null){
            data.putString("status" , "Scorm");
            data.putLong("id", cid);
            data.putLong("csrId", id);
            return data;
        }

        CourseOtherRecord cor = CourseOtherRecord.findById(CourseOtherRecord.class, id);
        if (cor == null) {
            data.putString("status" , "Error");
            return data;
        }
        // Opening non-SCORM content counts as completing it, which is why GetCourseStatusAndScore
        // reports any such record as "Completed".
        cor.status = "passed";
        cor.updated = System.currentTimeMillis() / MILLIS_PER_SECOND;
        cor.save();

        SharedPreferences pref = context.getSharedPreferences("user", 0 );
        String email = pref.getString("loginID", null);

        data.putString("status" , "Flash");
        data.putString("mimeType" , mimeType);
        data.putString("Extension" , courseModel.getExtension());
        data.putString("emailId" , email);
        // The course id is stored as a String here, unlike the SCORM branch, which stores it as a
        // long.
        data.putString("id" , String.valueOf(cid));
        return data;
    }

    /**
     * Maps a file extension to a MIME type by exact, case-sensitive match: "JPG" is not
     * recognised. Unknown extensions return null, which startCourse treats as SCORM, and a null
     * extension throws NullPointerException.
     */
    private static String GetMimeType(String courseExtension){

        Log.d(LMSAPP, "flash content extension = " + courseExtension);

        if (courseExtension.equals("mp4")) {
            return "video/mp4";
        }

        if (courseExtension.equals("mp3")) {
            return "audio/mp3";
        }

        // Images map to the bare "image" type rather than a full subtype such as image/png.
        if (courseExtension.equals("jpeg") || courseExtension.equals("jpg") || courseExtension.equals("png")) {
            return "image";
        }

        if (courseExtension.equals("pdf")) {
            return "application/pdf";
        }

        if (courseExtension.equals("ppt") || courseExtension.equals("pot") || courseExtension.equals("pps") || courseExtension.equals("ppa")) {
            return "application/vnd.ms-powerpoint";
        }

        if (courseExtension.equals("pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        }

        if (courseExtension.equals("potx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.template";
        }

        if (courseExtension.equals("ppsx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        }

        if (courseExtension.equals("ppam")) {
            return "application/vnd.ms-powerpoint.addin.macroEnabled.12";
        }

        if (courseExtension.equals("pptm")) {
            return "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        }

        if (courseExtension.equals("potm")) {
            return "application/vnd.ms-powerpoint.template.macroEnabled.12";
        }

        if (courseExtension.equals("ppsm")) {
            return "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
        }

        if (courseExtension.equals("doc") || courseExtension.equals("dot")) {
            return "application/msword";
        }

        if (courseExtension.equals("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }

        if (courseExtension.equals("dotx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
        }

        if (courseExtension.equals("docm")) {
            return "application/vnd.ms-word.document.macroEnabled.12";
        }

        if (courseExtension.equals("dotm")) {
            return "application/vnd.ms-word.template.macroEnabled.12";
        }

        // csv shares the legacy Excel MIME type with xls, xlt and xla.
        if (courseExtension.equals("xls") || courseExtension.equals("xlt") || courseExtension.equals("xla") || courseExtension.equals("csv")) {
            return "application/vnd.ms-excel";
        }

        if (courseExtension.equals("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }

        if (courseExtension.equals("xltx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
        }

        if (courseExtension.equals("xlsm")) {
            return "application/vnd.ms-excel.sheet.macroEnabled.12";
        }

        if (courseExtension.equals("xltm")) {
            return "application/vnd.ms-excel.template.macroEnabled.12";
        }

        if (courseExtension.equals("xlam")) {
            return "application/vnd.ms-excel.addin.macroEnabled.12";
        }

        if (courseExtension.equals("xlsb")) {
            return "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
        }

        return null;
    }

}
