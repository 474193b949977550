/*
 * Keeps the local Sugar ORM database in step with the LMS server for one signed-in user. The
 * constructor reads the token, login ID and numeric user id once. The download methods then form a
 * chain: courses, papers, calendar, ask-expert queries, announcements and trainings. Each step
 * posts the token and hands the server's reply to the listener, or moves straight on to the next
 * step when its module preference is off. The save methods turn the JSON manifests into rows for
 * courses, papers, sections, training objects, dependencies and the user's links to them, keyed by
 * server id. Upload, deletion-log and reset calls sit beside this chain and report through the
 * same listener.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.PaperParameter;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Section;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credentials are read only in the constructor, so a different login needs a new instance. The
 * listener passed in receives every result of the asynchronous requests made here.
 */
class SyncModel {

    public final static int INT = 1000;
    /**
     * Log tag shared by most of the debug output in this class.
     */
    public final static String LMSAPP = "LMSAPP";
	/**
	 * Training type codes compared with the trainingType argument of saveTrainings; only the
	 * classroom type must carry trainer and location objects. getCourseType also falls back to the
	 * classroom value when no course row exists.
	 */
	private final static int CLASSROOM_TYPE = 0;
	private final static int DIGITAL_TYPE = 1;

    /**
     * Sent to the listener next to the error text when the training manifest or the deletion logs
     * fail, in place of a status code from the response.
     */
    public final static String RESPONSE_CODE = "-9999";
	private String mDomainName;
	private String mLoginID;
	/**
	 * Read as an int from the "user" preferences and widened to long; -1 when no id was ever
	 * stored. Every user_id query in this class uses this value, except
	 * processAskExpertQueryManifest.
	 */
	private long mUserID;
	private String mToken;
	private IOnSyncModelListener mListener;
    private final Context mContext;
    /**
     * Created lazily by processAskExpertQueryManifest and the two setters, each of which builds a
     * fresh manager before use.
     */
    SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Filled only when processAskExpertQueryManifest runs; ask-expert replies are stored under
     * this id rather than under mUserID.
     */
    int mUserID1;
    Context mThisContext;

    SyncModel(Context context, SyncPresenter listener) {
		// Opens the "user" preference file in private mode (0). The token and the numeric id come
		// from this file, while the login ID is read through SharedPreferenceManager.
		SharedPreferences sharedPreferences = context.getSharedPreferences("user", 0);
        this.mContext = context;
		this.mListener = listener;
        this.mLoginID = new SharedPreferenceManager(context).getString("loginID");
		this.mToken = sharedPreferences.getString("token", null);
		this.mUserID = sharedPreferences.getInt("id", -1);
		// Prefix for every API link built below; each request appends LMP's path for a numbered
		// API entry to it.
		this.mDomainName = LMP.getInstance().getDomainName();
	}

    /**
     * Checks if the app should sync a module or not
     *
     * @param key preference key of the module
     * @return true if the preference is enabled else false
     * @throws JSONException
     */
    private boolean IsPreferencePresent(String key) throws JSONException {
        // The declared JSONException lets each download step wrap the check in one try block; when
        // the check is false, that step hands over to the next module instead of making a request.
        return LMP.getInstance().isPreferenceEnabled(key);
    }

    /**
     * Looks up the user row twice. It returns null both when no row exists and when the stored
     * lastSync is null, so callers cannot tell these two cases apart.
     */
    String getLastSyncDetails(long userID) {
        if(User.findById(User.class,userID)!=null)
        {
            return  User.findById(User.class,userID).lastSync;
        }
        else
            return null;
    }

    long getUserID() {
		return this.mUserID;
	}

    public String getToken() {
		return mToken;
	}

    /**
     * Fetches Course Data to be synced from the server
     * (progress status, course completion)
     *
     * @return Course data JSONArray
     */
	JSONArray getCourseData() {
		return SyncDataProvider.getCourseData(mUserID, mToken);
	}

	/**
	 * Unlike getCourseData, only the user id is passed on; no token is needed to gather paper
	 * data.
	 */
	JSONArray getPaperData() {
		return SyncDataProvider.getPaperData(mUserID);
	}

	/**
     * Fetches the training object IDs of the user's course training objects
     *
     * @return List of training object IDs
     */
    List<Integer> getTrainingIDList() {
        List idList = new ArrayList<Long>();
        // Joins each assignment to its training object and keeps type 1, the type used when course
        // sessions are saved, for the current user.
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.
                findWithQuery(UserTrainingObject.class,
                        "SELECT * FROM user_training_object uto " +
                                "JOIN training_object t_o " +
                                "ON uto.training_object_id" +
                                " = t_o.id " +
                                "WHERE t_o.type = ? AND " +
                                "uto.user_id = ?",String.valueOf(1), String.valueOf(mUserID));
        if(idList.isEmpty()){return null;}
        for(UserTrainingObject object : userTrainingObjectList )
        {
            idList.add(Long.valueOf(object.trainingObjectId));
        }

        Log.d(LMSAPP, String.valueOf(idList));

        return idList;
    }

    /**
     * No expiry test is applied. It returns the ids of every course linked to any of the user's
     * training objects through training_object_course, or null rather than an empty list when
     * there are none.
     */
    List<Integer> getExpiredCourseList() {
        List idList = new ArrayList<Long>();
        // A course reached through several of the user's training objects appears once per join
        // row, so the same id can be added more than once.
        List<Course> courseList = Course.findWithQuery(Course.class,
                "SELECT * FROM course c JOIN training_object_course toc " +
                        "ON toc.course_id = c.id " +
                        "JOIN user_training_object uto ON toc.training_object_id = uto.training_object_id " +
                        "WHERE uto.user_id = ?", String.valueOf(mUserID));
        if(courseList.isEmpty()){return null;}
        for(Course course : courseList) {
            idList.add(course.getId());
        }

        return idList;
    }

    /**
     * @param trainingObjectId id of a course session's training object
     * @return id of the course that the training object holds, or 0 if none is stored
     */
    int getCourseId(int trainingObjectId) {
        TrainingObjectCourse trainingObjectCourse = CourseUtils.GetTrainingObjectCourse(trainingObjectId);
        return trainingObjectCourse == null ? 0 : (int) trainingObjectCourse.courseId;
    }

    /**
     * @param id Course id
     * @return Type of the course
     */
    int getCourseType(int id) {
        // A missing course row is reported as CLASSROOM_TYPE (0); otherwise the stored type is
        // returned unchanged.
        Course course = Course.findById(Course.class, id);
        if (course == null) {
            return CLASSROOM_TYPE;
        }
        return course.type;
    }

    /**
     * Delete course folder from respective SDCard/internal storage
     *
     * @param location location of the content (SDCard/internal storage) to be deleted
     * @return true if contents deleted successfully else false
     */
    boolean deleteFile(String location) {
        // Deletes depth first, because a directory can only be removed once it is empty.
        boolean result;
        File file = new File(location);
        // A path that is already gone counts as deleted, so calling this twice on the same
        // location still succeeds.
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()){
            return file.delete();
        }

        // Set when any child fails. The loop stops at the first failure, and the folder itself is
        // then not attempted.
        boolean uberResult = false;
        for (File tempFile : file.listFiles()) {
            if (!deleteFile(location + "/" + tempFile.getName())) {
                uberResult = true;
                break;
            }
        }
        // Example: a folder holding files a and b where b can't be removed. a is deleted, b fails,
        // uberResult becomes true, and false is returned without trying to delete the folder; a
        // stays deleted.
        result = !uberResult && file.delete();
        return result;
    }

    public void processContentAutoDelete() {

        // The local deletion runs before the logs are gathered, so the upload sees whatever
        // CourseUtils has recorded by then.
        CourseUtils.autoDeleteCourses(mContext);
        SendAutoDeletionLogs();
    }


    /**
     * Posts the pending course-deletion logs with the token to API entry 19. The count is captured
     * before the request so that the success callback can report how many entries were sent.
     */
    public void SendAutoDeletionLogs() {
        JSONArray data = CourseUtils.getCourseDeletionData();
        final int count = data.length();

        // With no logs, no request is made and neither listener callback fires.
        if(data.length() == 0)
        {
            Log.d("SendAutoDeletionLogs", "empty logs array");
            return;
        }
        Log.d("SendAutoDeletionLogs", "data : " + data);

        JSONObject params = new JSONObject();
        try {
            params.put("token", mToken);
            params.put("courseDeletionLogs", data);

            String link = this.mDomainName + LMP.getInstance().getApiURL(19);
            Log.d("SendAutoDeletionLogs", "link = " + link);

            LMP.getInstance().postJSONObject(link, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                                Log.d("SendAutoDeletionLogs", "success response = " + response );
                        // Local logs are cleared only after the server answers successfully; on an
                        // error they stay in place for a later call.
                        CourseUtils.deleteCourseDeletionLogs();
                        mListener.onSendAutoDeletionLogsSuccess(response,count);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                Log.d("SendAutoDeletionLogs", "error = " + error );
                        // The error is reported with RESPONSE_CODE, since no status code is taken
                        // from the response here.
                        mListener.onSendAutoDeletionLogsError(error.toString(),RESPONSE_CODE);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this user's assignment, the training object and the training_object_course row for
     * the course. The Course row and any downloaded files are left in place, and the method always
     * returns true.
     */
    boolean deleteCourse(int courseId) {
        List<TrainingObjectCourse> trainingObjectCourseList =
                TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class,
                        "SELECT * FROM training_object_course toc" +
                                " JOIN user_training_object uto" +
                                " ON uto.training_object_id = toc.training_object_id" +
                                " WHERE toc.course_id = ?" +
                                " AND uto.user_id = ?",
                        String.valueOf(courseId),
                        String.valueOf(mUserID));
        // No mapping for this user means there is nothing to remove, and that counts as success.
        if (trainingObjectCourseList.isEmpty()) {
            return true;
        }

        // Only the first matching mapping is handled. If the course is reached through several of
        // the user's training objects, the others stay.
        TrainingObjectCourse toc = trainingObjectCourseList.get(0);
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.find(UserTrainingObject.class,
                "user_id=? and training_object_id=?", String.valueOf(mUserID), String.valueOf(toc.trainingObjectId));

        // Every assignment row for this user and training object is removed, including duplicates.
        for (UserTrainingObject uto : userTrainingObjectList) {
            uto.delete();
        }

        // If the training object row is already gone, only the mapping is removed.
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class, Long.valueOf(toc.trainingObjectId));
        if (trainingObject != null) {
            trainingObject.delete();
        }
        TrainingObjectCourse.findById(TrainingObjectCourse.class, toc.getId()).delete();
        return true;
    }

    /**
     * Builds <userFolder>/thumbnails/<id>.png without checking that the file exists. For example,
     * id 42 gives .../thumbnails/42.png.
     */
    String getCoverImagePath(File userFolder, int coverImageID) {
        File folder = new File(userFolder, "thumbnails");
        File image = new File(folder,String.valueOf(coverImageID)+".png");
        return image.getAbsolutePath();
    }

	File getUserFolder() {
		// The folder is keyed by the login ID read in the constructor, not by the numeric user id.
		return FileManager.getUserFolder(mContext, mLoginID);
	}

    /**
     * Type 1 resolves to <userFolder>/<id> in app storage, and type 2 to Download/<loginID>/<id>
     * on external storage. Any other type yields null. For example, type 2, login ID abc and id 7
     * give <external>/Download/abc/7.
     */
    String getCourseLocation(int type, int id) {
        String location = null;
        switch (type) {
            case 1 :
                Log.d(LMSAPP, "course is scorm so deleting it from internal memory");
                location = new File(getUserFolder(), String.valueOf(id)).getAbsolutePath();
                return location;
            case 2:
                Log.d(LMSAPP, "course is non scorm so deleting it from sdcard");
                location = Environment.getExternalStorageDirectory().getPath() + "/Download/" + mLoginID + "/" + id;
                return location;
        }
		return location;
	}

    /**
     * Recomputes both counts of untouched items and stores them as strings in the Preference table
     * under new_courses and new_papers. Each run overwrites the previous values.
     */
    void setNewTrainingCount() {

        SetCourseTrainingObject(mUserID);
        SetPaperTrainingObject(mUserID);

    }

    private void SetCourseTrainingObject(long user_id) {

        // Counts the user's type 1 training objects that have no CourseScormRecord for this user.
        // For example, three assigned courses with records for one of them give 2.
        List<TrainingObject> trainingObjectsList = TrainingObject.findWithQuery(TrainingObject.class,
                "SELECT * FROM training_object tobj JOIN user_training_object uto " +
                        "ON uto.training_object_id = tobj.id WHERE uto.user_id = ? AND tobj.type = ?",
                String.valueOf(user_id),String.valueOf(1));

        int newAssessments = 0;
        // With no course objects the count stays 0 and is still saved, so an old non-zero value is
        // replaced.
        if(!trainingObjectsList.isEmpty())
        {
            for(TrainingObject object : trainingObjectsList)
            {
                List<CourseScormRecord> recordList = CourseScormRecord.find(CourseScormRecord.class,
                        "training_object_id=? and user_id=?", String.valueOf(object.getId()), String.valueOf(user_id));
                if(recordList.isEmpty())
                {
                    newAssessments += 1;
                }
            }
        }
        SaveToPreference("new_courses",String.valueOf(newAssessments));
    }

    /**
     * Training objects of type 3 are the assessments. A paper counts as new when its first
     * UserPaperRecord has a startTime of 0, or when it has no UserPaperRecord yet.
     */
    private void SetPaperTrainingObject(long user_id) {
        // Loads the user's assignments first and then each training object by id. Assignments
        // whose training object row no longer exists are dropped.
        List<UserTrainingObject> userTrainingObjectList = Select.from(UserTrainingObject.class).where(
                Condition.prop("user_id").eq(user_id)).list();

        List<TrainingObject> trainingObjectList = new ArrayList<>();
        for(UserTrainingObject uto : userTrainingObjectList) {
            TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class,
                    Long.valueOf(uto.trainingObjectId));
            if (trainingObject != null) {
                if(trainingObject.type == 3)
                    trainingObjectList.add(trainingObject);
            }
        }

        int newAssessments = 0;
        if(!trainingObjectList.isEmpty())
        {
            for(TrainingObject trainingObject : trainingObjectList)
            {
                List<UserPaperRecord> userPaperRecordList = UserPaperRecord.find(UserPaperRecord.class,
                        "training_object_id=? and user_id=?",String.valueOf
                                (trainingObject.getId()), String.valueOf(user_id));
                if(userPaperRecordList.isEmpty())
                {
                    // An assessment with no UserPaperRecord at all counts as never attempted.
                    newAssessments += 1;
                }
                else
                {
                    // Only the first record in the order returned is checked. For example, records
                    // with start times 0 and 1700 in that order still count the paper as new.
                    if(userPaperRecordList.get(0).startTime == 0)
                        newAssessments += 1;
                }
            }
        }
        // Stored even when 0, so the value always reflects this run.
        SaveToPreference("new_papers",String.valueOf(newAssessments));
    }

    /**
     * Save key value pair to Preference table
     *
     * @param key  Preference key parameter
     * @param value  Preference value parameter
     */
    private void SaveToPreference(String key, String value) {
        // Looks up the row whose variable equals the key; the key itself is what makes the row
        // unique here.
        List<Preference> preferenceList = Preference.find(Preference.class,
                "variable=?",key);
        if(preferenceList.isEmpty())
        {
            // New rows get a Unix-seconds timestamp. Updates change only the value and keep the
            // original timestamp.
            long timestamp = System.currentTimeMillis() / 1000L;
            new Preference(key, value, timestamp).save();
        }
        else
        {
            // When several rows share the key, only the first is updated.
            Preference preference = preferenceList.get(0);
            preference.value = value;
            preference.save();
        }
    }

    /**
     * No expiry test is applied. It returns the ids of all papers reached through
     * training_object_paper's regular_paper_id from the user's assignments, or null when there are
     * none.
     */
    List<Long> getExpiredPapersList() {
        List<Long> idList = new ArrayList<Long>();
        List<Paper> paperList = Paper.findWithQuery(Paper.class, "SELECT * FROM paper p JOIN training_object_paper top" +
                " ON top.regular_paper_id = p.id JOIN user_training_object uto ON top.training_object_id = uto.training_object_id WHERE uto.user_id = ?",String.valueOf(mUserID));
        if(paperList.isEmpty()){return null;}
        for(Paper p: paperList)
        {
            idList.add(p.getId());
        }

        return idList;
    }

    /**
     * Saves Question Details (question and its
     * answers) in the database
     *
     * @param questionDetails question details object
     * @param updated_time updated time of the question
     */
	private boolean SaveQuestionDetails(JSONObject questionDetails, Long updated_time) {
        // Returns false only when the JSON is malformed. A question that already exists is left
        // untouched, and its answers are not reloaded.
        try {
            long question_id = questionDetails.getLong("questionID");
            String question_text = questionDetails.getString("questionText");
            // The question type is narrowed to short for storage; 1 and 2 are the types checked
            // below.
            short question_type = (short) questionDetails.getInt("questionType");
            int allow_shuffle = questionDetails.getInt("allow_shuffle");


            Question question = Question.findById(Question.class, question_id);

            if(question==null)
            {
                // The given time fills both the created and updated fields of the new question.
                question = new Question(question_text, question_type, allow_shuffle, updated_time, updated_time);
                // The server id becomes the primary key, so later lookups by questionID find this
                // row.
                question.setId(question_id);
                question.save();

                // Only types 1 and 2 carry answer options; questions of other types are saved with
                // no Answer rows.
                if(question_type == 1 || question_type == 2)
                {
                    // The answers are read as text and parsed again, which accepts both an
                    // embedded array and a JSON-encoded string.
                    JSONArray answers = new JSONArray(questionDetails.getString("answers"));
                    for(int k = 0; k<answers.length(); k++) {
                        JSONObject answer = answers.getJSONObject(k);
                        long answer_id = answer.getLong("id");
                        String answer_text = answer.getString("answerText");
                        // Each answer also takes its server id as the key and points back to the
                        // question by question_id.
                        Answer answerObj = new Answer(answer_text, question_id, updated_time, updated_time);
                        answerObj.setId(answer_id);
                        answerObj.save();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(LMSAPP, "question details saved for upa = "+questionDetails.toString());
        return true;
	}

	/**
	 * Walks each training and its IltData sessions and records each session through SaveTrainings.
	 * A JSON error skips the rest of that training, but earlier trainings and sessions are kept.
	 */
	void saveTrainings(JSONArray jsonArray,int trainingType) {

        for(int ui = 0; ui<jsonArray.length(); ui++) {
            try {

                JSONObject iltObject = jsonArray.getJSONObject(ui);
                int trainingId = iltObject.getInt("id");
                String trainingName = iltObject.getString("name");

                // A training without IltData produces no rows at all.
                if(iltObject.has("IltData")) {
                    JSONArray iltDataArray = iltObject.getJSONArray("IltData");

                    for(int u = 0;u<iltDataArray.length();u++)
                    {
                        JSONObject newIltData = iltDataArray.getJSONObject(u);

                        JSONObject trainerObject = null;
                        JSONObject locationObject = null;

                        String trainerName = "-";
                        String locationName = "-";

                        // Only classroom trainings read trainer and location; if either is
                        // missing, the JSON error skips the remaining sessions of that training.
                        // Digital ones keep "-" for both.
                        if(trainingType == CLASSROOM_TYPE) {
                            trainerObject = newIltData.getJSONObject("trainer");
                            locationObject = newIltData.getJSONObject("location");

                            trainerName = trainerObject.getString("name");
                            locationName = locationObject.getString("name");
                        }

                        String eventName = newIltData.getString("IltName");
                        // Start and end dates are treated as seconds, the same unit
                        // getTrainingDates expects.
                        Long startDate = newIltData.getLong("startDate");
                        Long endDate = newIltData.getLong("endDate");
                        Long updated = System.currentTimeMillis()/1000L;
                        int dayCount = newIltData.getInt("dayCount");
                        // Produces one formatted date per day of the session, starting at
                        // startDate.
                        String actualTrainingDates = getTrainingDates(startDate,dayCount);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("trainingID",trainingId);
                        contentValues.put("userID",mUserID);
                        contentValues.put("timestamp",updated);
                        contentValues.put("trainingName",eventName);
                        contentValues.put("type",trainingType);
                        contentValues.put("trainingDates",actualTrainingDates);
                        // updated serves as the save time of the calendar and user-training rows.
                        SaveTrainings(trainingId,updated,eventName,trainingType,actualTrainingDates,startDate,endDate,trainerName,locationName,trainingName);

                    }
                }
            }catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
	}

    /**
     * startDate is in seconds. Day i adds i*86400 seconds, and the sum is multiplied by 1000 to
     * get the milliseconds DateFormat expects. For example, startDate 0 and dayCount 2 give
     * ["01/01/1970","01/02/1970"] in UTC; the device time zone decides the dates actually shown.
     * dayCount 0 gives "[]".
     */
    private String getTrainingDates(long startDate, int dayCount) {
        JSONArray dates = new JSONArray();
        for(int i = 0;i<dayCount;i++)
        {

            String currentStartDate = DateFormat.format("MM/dd/yyyy", startDate).toString();
            Log.d("tag", currentStartDate);
            Log.d("tag","abovee is the start date");

            // Multiplying by 1000L keeps the arithmetic in long, so large second values don't
            // overflow int.
            dates.put(DateFormat.format("MM/dd/yyyy",  (1000L * (startDate + (i * 86400)))).toString());

        }
        return dates.toString();
    }

    /**
     * Stores one Calendar row per training id. Later sessions of the same training only add the
     * user link when it is missing. So when IltData has several sessions, only the first one's
     * name, dates, trainer and location reach Calendar.
     */
    private void SaveTrainings(int trainingID,Long updated,String eventName,int trainingType,String dates,long startDate,long endDate,String trainerName,String locationName,String trainingName) {
        List<Calendar> calendarList = Calendar.find(Calendar.class, "training_id=?", String.valueOf(trainingID));
        if(!calendarList.isEmpty())
        {
            // The calendar row may already exist from another user's sync, so only this user's
            // link is checked here.
            List<UserTraining> userTrainingList = UserTraining.find(UserTraining.class, "user_id = ?  and training_id = ?", String.valueOf(mUserID), String.valueOf(trainingID));
            if(!userTrainingList.isEmpty())
            {
                return;
            }
            else
            {

                new UserTraining(mUserID, trainingID, updated, updated).save();
                return;
            }
        }
        else
        {
            // The training type is narrowed to short for the calendar row; start and end dates
            // stay in seconds.
            new Calendar(trainingID, eventName, (short) trainingType, dates, updated, updated,trainerName,locationName,startDate,endDate,trainingName).save();
            Log.d("Tag","Saved in CAlendar");
            new UserTraining(mUserID, trainingID, updated, updated).save();

        }
    }

    void processAskExpertQueryManifest(JSONObject objectFileManifest, int postUserId) {

        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mUserID1 = mSharedPreferenceManager.getUserID();
            try {
                // A manifest without a query or replied_by object saves nothing.
                if(!objectFileManifest.has("query"))
                return;
                JSONObject jsonQuery = objectFileManifest.getJSONObject("query");

                if(!objectFileManifest.has("replied_by"))
                    return;
                JSONObject reply_by = objectFileManifest.getJSONObject("replied_by");

                boolean is_read = false;
                // For a JSON null, org.json's getString yields the text "null", so any other reply
                // text marks the query as answered and read.
                if(!jsonQuery.getString("reply").equals("null")) {
                    is_read = true;

                }

                // The manifest id fills both the first and the fourth constructor arguments. Each
                // call inserts a new row without checking for an earlier copy.
                new UserQueryReply(
                        objectFileManifest.getLong("id"),
                        jsonQuery.getString("subject"),
                        jsonQuery.getString("query"),
                        objectFileManifest.getLong("id"),
                        jsonQuery.getString("reply"),
                        mUserID1,
                        reply_by.getString("name"),
                        null,
                        null,
                        is_read ? 1:0,
                        0,
                        1).save();

            } catch (JSONException e) {
                e.printStackTrace();
            }


    }

	void uploadSyncData(JSONObject params) {

        // Posts the gathered sync parameters to API entry 8 and leaves the outcome to the
        // listeners below.
        String link = this.mDomainName + LMP.getInstance().getApiURL(8);
        LMP.getInstance().postJSONObject(link, params,
                new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
                        Log.d(LMSAPP, "UploadSync response: "+response);
                        // An error key does not by itself mean failure. The version and
                        // bytecasting flags are reported first, and then only a non-empty
                        // error.course string routes to onUploadSyncError.
                        if (response.has("error")) {
                            try {
                                // Both flags can fire in one response, and either way one of the
                                // upload callbacks follows.
                                if (response.has("version_error") && response.getInt("version_error") == 1) {
                                    mListener.onVersionSyncError();
                                }

                                if (response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1) {
                                    mListener.onBytecastingSyncError();
                                }

                                // If error is not an object or lacks course, the JSONException
                                // below treats the upload as a success.
                                if(!response.getJSONObject("error").getString("course").equals(""))
                                {
                                    mListener.onUploadSyncError(response.toString());
                                }
                                else
                                {
                                    mListener.onUploadSyncSuccess(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A response whose error part can't be read is still reported as
                                // success.
                                mListener.onUploadSyncSuccess(response);
                            }
                        } else {
                            mListener.onUploadSyncSuccess(response);
                        }
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        Log.d(LMSAPP, "UploadSync Error: "+error);
                        mListener.onUploadSyncError(error.toString());
					}
				});

		// This line runs right after postJSONObject returns; the listeners above report the
		// outcome.
		Log.d(LMSAPP, "forward sync service called");
	}

    /**
     * First link of the download chain. With COURSES enabled it posts the token to API entry 3 and
     * does not call the next step itself; otherwise it goes straight on to downloadPaperManifest.
     */
    void downloadCourseManifest() {
        try {
            if(IsPreferencePresent("COURSES"))
            {
                JSONObject params=new JSONObject();
                try {
                    params.put("token",mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    // Headers are built by hand. Content-Length is the byte count of the JSON text
                    // in the platform charset.
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(3);
                    LMP.getInstance().getJSONObject(Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The listener's course-manifest methods declare
                                    // JSONException, so each callback catches and logs it here.
                                    try {

                                        mListener.onDownloadCourseManifestSuccess(response);
                                        Log.d(LMSAPP, "Out of mListener");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        mListener.onDownloadCourseManifestError(error.getMessage());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                downloadPaperManifest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * With a null tobjList every session is saved and training objects missing from the array are
     * pruned; with a list, only the listed sessions are saved and nothing is pruned.
     * courseSessionsSaved fires only when trainingId is -1, so the per-training calls from
     * saveTrainingManifest stay silent.
     */
    void saveCourseSessions(int userId, JSONArray jsonArray, List<Integer> tobjList, int trainingId) throws JSONException {
        if(tobjList == null) {
            Log.d("LMSAPP_courses", "saving all course sessions");
            SaveAllCourseSessions(userId, jsonArray, trainingId);

            if(trainingId == -1) {
            mListener.courseSessionsSaved();
            }
            return;
        }

        for(int c = 0; c<jsonArray.length(); c++) {
            try {
                JSONObject courseSession = jsonArray.getJSONObject(c);
                int tobjId = courseSession.getInt("training_object_id");
                // tobjId is boxed to Integer for contains, so the list must hold Integer values
                // for a match.
                if(tobjList.contains(tobjId)) {
                    ParseCourseSessionData(userId, courseSession, trainingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if(trainingId == -1) {
            mListener.courseSessionsSaved();
        }
    }
    //this removes the deleted training objects from the database on updating the data from the server
    public void removeDeletedTrainingObjects(JSONArray jsonArray,int training_id,int training_object_type) throws JSONException {
        // Finds the stored training objects of this training and type. SQLite accepts == as
        // equality here.
        List<TrainingObject> trainingList = TrainingObject.find(TrainingObject.class,"training_id == ? AND type == ?",String.valueOf(training_id),String.valueOf(training_object_type));
        for(TrainingObject object : trainingList)
        {
            boolean flag = false;
            long id = object.getId();
            // A null array means the server sent no sessions, so every matching object is deleted.
            if(jsonArray==null)
            {
                object.delete();
                continue;
            }
            for(int i =0;i<jsonArray.length();i++)
            {
                JSONObject tobjData = jsonArray.getJSONObject(i);
                // Example: stored objects 5 and 6 with array ids [5] keep 5 and delete 6. Only
                // TrainingObject rows go; assignments and the course or paper mappings are
                // untouched.
                if(id==tobjData.getInt("training_object_id"))
                {
                    flag=true;
                    break;
                }
            }
            if(!flag) {
                object.delete();
            }
        }
    }


    public void removeDeletedTrainings(JSONArray array) throws JSONException {
        // Covers every stored training, not only the current user's; each one whose id is missing
        // from the array is deleted.
        List<Training> trainingList = Training.findWithQuery(Training.class,"SELECT * FROM training");
        for(Training t : trainingList)
        {
            boolean flag = false;
            long id = t.getId();
            if(array==null)
            {
                t.delete();
                continue;
            }
            for(int i =0;i<array.length();i++)
            {
                JSONObject trainingData = array.getJSONObject(i);
                if(id==trainingData.getInt("id"))
                {
                    flag=true;
                    break;
                }
            }
            if(!flag) {
                t.delete();
            }
        }
    }

    private void SaveAllCourseSessions(int userId, JSONArray jsonArray, int trainingId) throws JSONException {
        for(int c = 0; c<jsonArray.length(); c++) {
            try {
                JSONObject courseSession = jsonArray.getJSONObject(c);
                ParseCourseSessionData(userId, courseSession, trainingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Pruning runs after all sessions are saved, so objects just written are compared against
        // the same array and kept.
        removeDeletedTrainingObjects(jsonArray,trainingId,1);
    }

    /**
     * Reads every field before writing, so a missing key aborts the whole session before any row
     * is saved. Then it writes the course, previous attempts, course mapping, training object,
     * dependency and user link, in that order.
     */
    private void ParseCourseSessionData(int userId, JSONObject courseSession, int trainingId) {
        try {
            // This id is the course row's key; it is passed to SaveCourse and as courseId of the
            // mapping.
            int id = courseSession.getInt("id");
            int tobjId = courseSession.getInt("training_object_id");
            int toCourseId = courseSession.getInt("training_object_course_id");
            int tobjType = courseSession.getInt("training_object_type");
            String name = courseSession.getString("name");
            String description = courseSession.getString("description");
            int startTime = courseSession.getInt("start_time");
            int endTime = courseSession.getInt("end_time");
            int maxAttempts = courseSession.getInt("max_attempts");

            // Stored as the course's content id field, separate from the row key above.
            int courseId = courseSession.getInt("content_id");
            // When no cover image id is sent, 1 is used.
            int coverImageId = courseSession.optInt("cover_image_id",1);
            int courseType = courseSession.getInt("type");
            String courseSize = courseSession.getString("size");
            String courseUCSize = courseSession.getString("uncompressed_size");
            String courseVersion = courseSession.getString("extension");
            // The value is discarded, but the call still requires the key, so a session without it
            // is skipped through the JSONException.
            courseSession.getLong("course_created_date");
            int digitalLibrary = courseSession.getInt("digital_library");

            JSONArray dependencyArray = null;
            JSONObject previousAttempts = null;
            if(courseSession.has("dependency")) {
                dependencyArray = courseSession.getJSONArray("dependency");
            }
            if(courseSession.has("previous_attempts")) {
                previousAttempts = courseSession.getJSONObject("previous_attempts");
            }
            // Unix seconds, shared by all rows written for this session.
            long updated = System.currentTimeMillis() / 1000L;

            SaveCourse(id, name, description, courseType, courseId,
                    courseVersion, courseSize, courseUCSize, coverImageId, updated,digitalLibrary);
            if(previousAttempts != null) {
                // Attempts only need the training object id, so they can be saved before the
                // training object row.
                saveAttempt(tobjId,previousAttempts,userId);
                Log.d(LMSAPP, "Previous attempt saved for " + name);
            }
            SaveTrainingObjectCourse(toCourseId, name, tobjId, id, startTime, endTime, maxAttempts, updated);
            // The training object must exist before SaveDependencies, since
            // UpdateTrainingObjectDependency looks it up by id and does nothing when it is
            // missing.
            SaveTrainingObject(tobjId, tobjType, trainingId, updated);
            SaveDependencies(tobjId, dependencyArray);
            AssignTrainingObject(userId, tobjId, updated);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveAttempt(int trainingObjectId, JSONObject previousAttempts,int userId) throws JSONException {


        if(previousAttempts.has("course_scorm")) {
            JSONArray course_scorm = previousAttempts.getJSONArray("course_scorm");
            // The scorm records are walked from last to first.
            for (int h = course_scorm.length() - 1; h >= 0; h--) {
                try {
                    JSONObject record = course_scorm.getJSONObject(h);
                    // The duplicate check is by training object and attempt number only, not by
                    // user, so an attempt already stored under any user is skipped.
                    List<CourseScormRecord> courseScormRecords = CourseScormRecord.find(CourseScormRecord.class, "training_object_id=? AND attempt=?", String.valueOf(trainingObjectId), String.valueOf(record.getInt("attempt")));
                    Log.d("SaveAttemptTobjId:", String.valueOf(trainingObjectId));
                    if (courseScormRecords.size() > 0) {
                        /**
                         * Record has already been saved for the
                         * server attempts, no need to re save them
                         */
                        Log.d(LMSAPP, "Records found: " + courseScormRecords);
                    } else {

                        Log.d(LMSAPP, "No record found, saving the attempt no. " + record.getInt("attempt") + " with status: " + record.getString("status"));
                        Long tOBJID = Long.valueOf(trainingObjectId);
                        CourseScormRecord scormRecord = new CourseScormRecord(
                                userId,
                                tOBJID,
                                record.getInt("attempt"),
                                record.getLong("created"),
                                0, /* duration */
                                record.getString("status"),
                                record.getString("score"),
                                record.getString("maxscore"),
                                1, /* isSynced */
                                record.getLong("created"),
                                record.getLong("updated"));
                        Log.d("PreviousAttempts:", String.valueOf(scormRecord));
                        scormRecord.save();
                        Log.d("NewAttemptSavedUserid:", String.valueOf(userId));
                        Log.d("NewAttemptSavedTobjid:", String.valueOf(trainingObjectId));
                        Log.d("NewAttemptSavedStatus:", String.valueOf(record.getString("status")));
                        Log.d("NewAttemptSavedStatus:", String.valueOf(record.getString("status")));
                        Log.d("ScormTrack:", String.valueOf(scormRecord.getId()));
                        //Get the ID to associate all its tracking details with it
                        List<CourseScormRecord> courseScormRecordList = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                                "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER BY id DESC LIMIT 1", String.valueOf(userId), String.valueOf(trainingObjectId));
                        long foundId = courseScormRecordList.get(0).getId();

                        Log.d("FoundId:", String.valueOf(foundId));
                        CourseScormRecord courseScormRecords1 = CourseScormRecord.getRecordForUserByTrainingObject(userId, tOBJID);
                        Log.d("wholeRecords:", String.valueOf(courseScormRecords1));
                        Log.d("IdOnly:", String.valueOf(courseScormRecords1));
                        // Each tracking entry becomes a CourseScormTrack linked to that record,
                        // with the server's created and updated times.
                        if (record.has("trackingData")) {
                            JSONArray trackingDataArray = record.getJSONArray("trackingData");
                            Log.d("TrackingData:", String.valueOf(trackingDataArray));
                            Log.d("trackingFor:", String.valueOf(foundId));
                            for (int b = 0; b < trackingDataArray.length(); b++) {
                                JSONObject trackingObject = trackingDataArray.getJSONObject(b);
                                String parameter = trackingObject.getString("parameter");
                                String value = trackingObject.getString("value");
                                Long created = trackingObject.getLong("created");
                                Long updated = trackingObject.getLong("updated");


                                CourseScormTrack scormTrack = new CourseScormTrack(foundId, parameter, value, created, updated);
                                scormTrack.save();
                            }
                        }
                    }
                } catch (JSONException ex) {
                    Log.d("PreviousAttempts:", "Excpetion");
                    ex.printStackTrace();
                }
            }
        }
        try {
            // course_other is a single object, not an array, so at most one attempt is stored from
            // it.
            if (previousAttempts.has("course_other")) {
                JSONObject record = previousAttempts.getJSONObject("course_other");

                // Same duplicate rule as the scorm records: training object plus attempt number,
                // regardless of user.
                List<CourseOtherRecord> courseOtherRecords = CourseOtherRecord.find(CourseOtherRecord.class, "training_object_id=? AND attempt=?", String.valueOf(trainingObjectId), String.valueOf(record.getInt("attempt")));
                if (courseOtherRecords.size() > 0) {
                    /**
                     * Record has already been saved for the
                     * server attempts, no need to re save them
                     */
                    Log.d(LMSAPP, "Records found: " + courseOtherRecords);
                } else {

                    Log.d(LMSAPP, "No record found, saving the attempt no. " + record.getInt("attempt") + " with status: " + record.getString("status"));
                    CourseOtherRecord courseOtherRecord = new CourseOtherRecord(
                            userId,
                            trainingObjectId,
                            record.getInt("attempt"),
                            record.getString("status"),
                            1, /* isSynced */
                            record.getLong("created"),
                            record.getLong("updated"));
                    courseOtherRecord.save();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts only. An existing course keeps its first name, size and version even when the server
     * sends new ones.
     */
    private void SaveCourse(int id, String name, String description, int type, int courseid, String extension, String size, String uncompressedSize, int coverImageID, long updated,int digital_library) {
        Course CourseObject = Course.findById(Course.class,id);
        if(CourseObject != null)
        {
            Log.d("FoundCourse:",name);
        }
        else {
            Course newCourse = new Course(name,
                    description, size, uncompressedSize, type, extension,
                    1, courseid, coverImageID, updated, updated, false, false,digital_library);
            newCourse.setId((long) id);
            Log.d("NewCourse:",name);
            Log.d("NewCourse:",String.valueOf(newCourse.getId()));
            newCourse.save();
            // The download status row is created only together with a new course.
            saveCourseDownloadStatus(newCourse.getId());

        }
    }

    /**
     * Creates a status row with 0 as its second field for a course that has none. An existing row
     * is kept, whatever its values.
     */
    public void saveCourseDownloadStatus(long courseId) {
        List<CourseDownloadStatus> list = CourseDownloadStatus.findWithQuery(CourseDownloadStatus.class, "" +
                "SELECT * FROM course_download_status " +
                "WHERE course_id = ?", String.valueOf(courseId));
        if(list.size() == 0) {
            long currentTime = System.currentTimeMillis()/1000L;
            CourseDownloadStatus courseDownloadStatus = new CourseDownloadStatus((int) courseId,
                    0,
                    currentTime,
                    currentTime);
            courseDownloadStatus.save();
        }
    }

    /**
     * Updates an existing mapping in place, including created, which is reset to the current sync
     * time; otherwise the row is inserted under the server id.
     */
    private void SaveTrainingObjectCourse(int id, String name, int tobjId, int courseId, int start, int end, int attempts, long updated) {
        TrainingObjectCourse trainingObjectCourse = TrainingObjectCourse.findById(TrainingObjectCourse.class,id);
        if(trainingObjectCourse != null)
        {
            Log.d("SaveTobjCourse:","Found previous");
            trainingObjectCourse.name = name;
            trainingObjectCourse.trainingObjectId = tobjId;
            trainingObjectCourse.courseId = courseId;
            trainingObjectCourse.startTime = start;
            trainingObjectCourse.endTime = end;
            trainingObjectCourse.created = updated;
            trainingObjectCourse.updated = updated;
            trainingObjectCourse.maxAttempts = attempts;
            trainingObjectCourse.save();
        }
        else {
            trainingObjectCourse = new TrainingObjectCourse(
                name, tobjId, courseId,
                    start, end, updated, updated, attempts);

            trainingObjectCourse.setId((long) id);
            trainingObjectCourse.save();
            Log.d("SaveTobjCourse","new saved");
        }
    }

    /**
     * Same flow as saveCourseSessions: a null list saves all and prunes type 3 objects, a list
     * filters without pruning, and the listener fires only for trainingId -1.
     */
    void SaveAssessmentSessions(int userId, JSONArray jsonArray, List<Integer> tobjList, int trainingId) throws JSONException {
        if(tobjList == null) {
            SaveAllAssessmentSessions(userId, jsonArray, trainingId);
            if(trainingId == -1) {
                mListener.assessmentSessionsSaved();
            }
            return;
        }
        for(int c = 0; c<jsonArray.length(); c++) {
            try {
                JSONObject assessmentSession = jsonArray.getJSONObject(c);
                int tobjId = assessmentSession.getInt("training_object_id");
                if(tobjList.contains(tobjId)) {
                    ParseAssessmentSessionData(userId, assessmentSession, trainingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(trainingId == -1) {
            mListener.assessmentSessionsSaved();
        }

    }

    private void SaveAllAssessmentSessions(int userId, JSONArray jsonArray, int trainingId) throws JSONException {
        for(int c = 0; c<jsonArray.length(); c++) {
            try {
                JSONObject assessmentSession = jsonArray.getJSONObject(c);
                ParseAssessmentSessionData(userId, assessmentSession, trainingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Type 3 is the assessment type, so only assessment objects of this training are pruned.
        removeDeletedTrainingObjects(jsonArray,trainingId,3);

    }

    /**
     * When session_name is present, name stays empty: the paper is saved under template_name and
     * the training object paper gets the session name. Otherwise both use name. For example,
     * session "Week 1" with template "Safety" gives paper "Safety" and mapping "Week 1".
     */
    private void ParseAssessmentSessionData(int userId, JSONObject assessmentSession, int trainingId) {
        try {
            int paperId = assessmentSession.getInt("id");
            String name = "";
            String regularPaperName = "";
            String sessionName = "";
            if(assessmentSession.has("session_name")) {
                sessionName = assessmentSession.getString ("session_name");
            } else {
                name = assessmentSession.getString ("name");
            }
            if(assessmentSession.has("template_name")) {
                regularPaperName = assessmentSession.getString("template_name");
            }
            int duration = assessmentSession.getInt("duration");
            String instructions = assessmentSession.getString("instruction");
            int startTime = assessmentSession.getInt("start_time");
            int endTime = assessmentSession.getInt("end_time");
            // A session without a sections array fails here and is skipped whole.
            JSONArray sections = assessmentSession.getJSONArray("sections");
            int maxAttempts = assessmentSession.getInt("max_attempts");
            int trainingObjectId = assessmentSession.getInt("training_object_id");
            int toPaperId = assessmentSession.getInt("training_object_paper_id");
            int tobjType = assessmentSession.getInt("training_object_type");
            // Back tracing defaults to 1 when the server does not send it
            int backTracing = 1;
            if (assessmentSession.has("back_tracing")) {
                backTracing = assessmentSession.getInt("back_tracing");
            }

            JSONArray dependencyArray = null;
            JSONArray previousAttempts = null;
            if(assessmentSession.has("dependency")) {
                dependencyArray = assessmentSession.getJSONArray("dependency");
            }
            // The isNull check keeps a JSON null from failing getJSONArray and skipping the whole
            // session.
            if(assessmentSession.has("previous_attempts") && !assessmentSession.isNull("previous_attempts")) {
                previousAttempts = assessmentSession.getJSONArray("previous_attempts");
            }
            if(previousAttempts != null) {
                // Attempts are saved before the paper rows and use only the training object id.
                saveAttemptForPaper(trainingObjectId,previousAttempts,userId);
                Log.d(LMSAPP, "Previous attempt saved for " + name);
            }
            long updated = System.currentTimeMillis() / 1000L;
            if(name.isEmpty()) {
                SavePaper(paperId, regularPaperName, updated);
            } else {
                SavePaper(paperId, name, updated);
            }
            // Parameters, sections and the mapping are stored before the training object, and the
            // dependency last.
            SavePaperParameters(paperId, duration, maxAttempts, instructions, updated, backTracing);
            ParseSections(sections, paperId, updated);
            if(name.isEmpty()) {
                SaveTrainingObjectPaper(toPaperId, trainingObjectId, paperId, sessionName, startTime, endTime, updated);
            } else {
                SaveTrainingObjectPaper(toPaperId, trainingObjectId, paperId, name, startTime, endTime, updated);
            }
            SaveTrainingObject(trainingObjectId, tobjType, trainingId, updated);
            SaveDependencies(trainingObjectId, dependencyArray);
            AssignTrainingObject(userId, trainingObjectId, updated);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each server attempt for the paper once, and restores answers and section and question
     * offsets for attempts that are still open.
     */
    private void saveAttemptForPaper(int tobjId, JSONArray previousAttempts, int userId) {
        for(int c = 0; c<previousAttempts.length(); c++) {
            try {
                JSONObject record = previousAttempts.getJSONObject(c);

                // Attempts are matched by training object and attempt number regardless of user; a
                // match is left as it is.
                List<UserPaperRecord> userPaperRecordList = UserPaperRecord.find(
                        UserPaperRecord.class,
                        "training_object_id=? AND attempt=?", String.valueOf(tobjId), String.valueOf(record.getInt("attempt")));
                if (userPaperRecordList.size() > 0) {
                    /**
                     * Record has already been saved for the
                     * server attempts, no need to re save them
                     */
                    Log.d(LMSAPP, "Records found: " + userPaperRecordList);
                } else {

                    Log.d("UprData:",String.valueOf(record));
                    Log.d("UprDataId:",String.valueOf(record.getLong("upr_id")));
                    Log.d("UprDataStatus:",String.valueOf(record.getInt("uprStatus")));

                    Log.d(LMSAPP, "No record found, saving the attempt no. " + record.getInt("attempt") + " with status: " + record.getString("status"));

                    int status = 0;

                    // A record with uprStatus 0 or -1 and a real mobile id gets status -1 when
                    // upaData is present. Otherwise the server's uprStatus is copied. For example:
                    // uprStatus 0, mobile_id 12 with upaData stores -1; uprStatus 0 with mobile_id
                    // -1 keeps 0; uprStatus 2 is copied.
                    if( (record.getInt("uprStatus") == 0 || record.getInt("uprStatus") == -1) && record.getLong ("mobile_id") != -1) {

                        if(record.has("upaData")) {
                            status = -1;
                            Log.d("saveAttemptForPaper::status","1");
                        } else {
                            status = record.getInt("uprStatus");
                            Log.d("saveAttemptForPaper::status","2");
                        }

                    } else {
                        status = record.getInt("uprStatus");
                        Log.d("saveAttemptForPaper::status","3");
                    }


                    // The numeric status chosen above goes in the ninth argument, and the server's
                    // status text last.
                    UserPaperRecord paperRecord = new UserPaperRecord(
                            record.getLong("upr_id"),  /* server id */
                            userId,                   /* user id */
                            record.getLong("mobile_id"),/* mid */
                            tobjId,                    /* toid */
                            record.getInt("attempt"),  /* attempt */
                            record.getLong("start_time"), /* start */
                            record.getLong("end_time"),   /* end */
                            0,                           /* duration */
                            status,                       /* status */
                            0,                           /* synced */
                            record.getInt("maxscore"),    /* max score */
                            record.getDouble("passing_score"), /* pscore */
                            1,                             /* didsync */
                            record.getLong("created"),     /* created */
                            record.getLong("updated"),     /* updated */
                            record.getString("score"),     /* score */
                            record.getString("status")     /* status */
                    );
                    paperRecord.save();


                    // Save upa states if the attempt is still in progress
                    if (record.getLong("end_time") == 0) {

                        Log.d("saveAttemptForPaper", "saving upa data for uprId=" + record.getLong("upr_id"));

                        JSONArray upa = record.getJSONArray("upaData");

                        Log.d("saveAttemptForPaper::uprId",String.valueOf(paperRecord.getId()));
                        // Answers are keyed by the local row id, while the offsets below use the
                        // server upr_id.
                        PaperUtils.ParseUPAData(paperRecord.getId(),upa);


                        JSONArray paperState = record.getJSONArray("paperStateData");
                        Log.d("saveAttemptForPaper",String.valueOf(paperState));

                        for(int k = 0; k<paperState.length(); k++) {
                            try {
                                JSONObject data = paperState.getJSONObject(k);
                                String variable = data.getString("variable");

                                // The server's current_section and current_section_question are
                                // stored as section_offset and question_offset; other variables
                                // are ignored.
                                if(variable.equals("current_section")) {
                                    String section_offset = data.getString("value");
                                    PaperUtils.createPaperParameter(record.getLong("upr_id"),"section_offset",section_offset);
                                }
                                if(variable.equals("current_section_question")) {
                                    String question_offset = data.getString("value");
                                    PaperUtils.createPaperParameter(record.getLong("upr_id"),"question_offset",question_offset);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    }
                }
            catch (JSONException ex) {
                Log.d("SyncModel::paperState","Exception");
                ex.printStackTrace();
            }
            }


    }

    /**
     * Inserts only; a paper keeps the name from its first save.
     */
    private void SavePaper(int paperId, String name, long updated) {
        Paper paperObject = Paper.findById(Paper.class,paperId);
        if(paperObject != null)
        {
            return;
        }
        else
        {
            paperObject = new Paper(name, 1, updated, updated);
            paperObject.setId((long) paperId);
        }
        paperObject.save();
    }

    /**
     * Parameters are written once per paper; later duration, attempt or instruction values from
     * the server are not applied.
     */
    private void SavePaperParameters(int paperId, int duration, long maxAttempts, String instructions, long updated,int backTracing) {
        List<PaperParameter> parameterList = PaperParameter.find(PaperParameter.class, "regular_paper_id=?", String.valueOf(paperId));
        if(!parameterList.isEmpty()) {
            return;
        }
        PaperParameter parameter = new PaperParameter(paperId, duration, maxAttempts, updated, updated, instructions,backTracing);
        parameter.save();
    }

    private void ParseSections(JSONArray sections, int paperId, long updated) {
        // With no sections, nothing is written and the paper keeps whatever sections it had.
        if(sections == null || sections.length() == 0) {
            Log.d(LMSAPP, "no sections received");
            return;
        }
        for(int c = 0; c<sections.length(); c++) {
            try {
                JSONObject section = sections.getJSONObject(c);
                int id = section.getInt("id");
                String name = section.getString("name");
                String sectionInstructions = null;
                // Instructions are optional and stay null when absent.
                if (section.has("instructions")) {
                    sectionInstructions = section.getString("instructions");
                }
                SaveSection(id, name, paperId, updated,sectionInstructions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts only, keyed by the server's section id.
     */
    private void SaveSection(int id, String name, int paperId, long updated,String sectionInstructions) {
        Section section = Section.findById(Section.class,id);
        if(section != null)
        {
            return;
        }
        else {
            section = new Section(name, paperId, updated, updated, sectionInstructions);
            section.setId((long) id);
        }
        section.save();
    }

    /**
     * An existing mapping gets a new name, times and updated stamp, but keeps its training object
     * and paper ids.
     */
    private void SaveTrainingObjectPaper(int id, int toId, int paperId, String name, int startTime, int endTime, long updated) {
        TrainingObjectPaper tobjPaper = TrainingObjectPaper.findById(TrainingObjectPaper.class,id);
        if(tobjPaper != null)
        {
            tobjPaper.name = name;
            tobjPaper.startTime = startTime;
            tobjPaper.endTime = endTime;
            tobjPaper.updated = updated;
            tobjPaper.save();
        }
        else {
            tobjPaper = new TrainingObjectPaper(name, toId, paperId, startTime, endTime, updated, updated);
            tobjPaper.setId((long) id);
            tobjPaper.save();
        }
    }

    /**
     * dependencyId is reset to -1 on every save, and created is set to the sync time.
     * SaveDependencies runs afterwards and sets the dependency again when the session still has
     * one.
     */
    private void SaveTrainingObject(int tobjId, int tobjType, int trainingId, long updated) {
        TrainingObject trainingObject = TrainingObject.findById(TrainingObject.class,tobjId);
        if(trainingObject != null)
        {
            trainingObject.type = tobjType;
            trainingObject.trainingId = trainingId;
            trainingObject.dependencyId = -1;
            trainingObject.created = updated;
            trainingObject.updated = updated;
            trainingObject.save();
        }
        else {
            trainingObject = new TrainingObject(tobjType, trainingId, -1, updated, updated);
            trainingObject.setId((long) tobjId);
            trainingObject.save();
        }
    }

    /**
     * Only the first dependency entry is used; an empty or missing array leaves dependencyId at
     * -1.
     */
    private void SaveDependencies(int tobjId, JSONArray dependencyArray) {
        if(dependencyArray == null || dependencyArray.length() == 0) {
            return;
        }
        try {
            JSONObject dependencyObject = dependencyArray.getJSONObject(0);
            Log.d("LMSAPP_dependency","saving dependency object: "+dependencyObject.toString());
            int id = dependencyObject.getInt("id");
            String name = dependencyObject.getString("name");
            String type = dependencyObject.getString("type");
            int satisfied = dependencyObject.getInt("satisfied");
            long updated = System.currentTimeMillis() / 1000L;

            // Every dependency in the table, for any training object, gets satisfiedNotSynced 0
            // each time a session with a dependency is saved.
            List<Dependency> dependencyList = Dependency.listAll(Dependency.class);
            //set value satisfiedNotSynced=0 for all dependencies
            for(Dependency dep : dependencyList) {
                dep.satisfiedNotSynced = 0;
                dep.save();
            }
            Log.d("LMSAPP", "Set value satisfiedNotSynced=0 for all dependencies, size: " + dependencyList.size());

            Dependency dependency = Dependency.findById(Dependency.class,id);
            // An existing dependency is relinked and has its satisfied value replaced; its name
            // and type stay as first saved.
            if(dependency != null)
            {
                UpdateTrainingObjectDependency(tobjId, id);
                dependency.setSatisfied(satisfied);
                dependency.save();
            }
            else {
                dependency = new Dependency(tobjId, name, type, satisfied, updated);
                dependency.setId((long) id);
                dependency.save();
                long updateResult = UpdateTrainingObjectDependency(tobjId, id);
                Log.d("LMSAPP_dependency", "update result: "+updateResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id from save, or -1 when the training object row does not exist.
     */
    private long UpdateTrainingObjectDependency(int tobjId, int id) {
        TrainingObject tobj = TrainingObject.findById(TrainingObject.class,tobjId);
        if(tobj == null) {
            return -1;
        }
        tobj.setDependencyId(id);
        return tobj.save();
    }

    /**
     * Adds the user-to-training-object link once; an existing link is left alone.
     */
    private void AssignTrainingObject(int userId, int tobjId, long updated) {
        List<UserTrainingObject> userTrainingObjectList = UserTrainingObject.find(UserTrainingObject.class, "user_id=? and training_object_id=?", String.valueOf(userId), String.valueOf(tobjId));
        if(!userTrainingObjectList.isEmpty()) {
            return;
        }
        UserTrainingObject userTrainingObject = new UserTrainingObject(userId, tobjId, updated, updated);
        userTrainingObject.save();
    }

    /**
     * With ASSESSMENTS enabled it posts the token to API entry 4; otherwise it goes straight on to
     * downloadCalendarManifest.
     */
    void downloadPaperManifest() {
        try {
            if(IsPreferencePresent("ASSESSMENTS"))
            {
                JSONObject params=new JSONObject();
                try {
                    params.put("token",mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(4);
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        mListener.onDownloadPaperManifestSuccess(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        mListener.onDownloadPaperManifestError(error.getMessage());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                downloadCalendarManifest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * With CALENDAR enabled it posts the token to API entry 12; otherwise it goes straight on to
     * downloadAskQueryResponse. These callbacks declare no JSONException, so no try is needed
     * inside them.
     */
    void downloadCalendarManifest() {
        try {
            if(IsPreferencePresent("CALENDAR"))
            {
                JSONObject params=new JSONObject();
                try {
                    params.put("token",mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(12);
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    mListener.onDownloadCalendarManifestSuccess(response);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mListener.onDownloadCalendarManifestError(error.getMessage());
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                downloadAskQueryResponse();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * With ASK_EXPERT enabled it posts the token to API entry 10; otherwise it goes straight on to
     * downloadAnnouncements.
     */
    void downloadAskQueryResponse() {
        try {
            if (IsPreferencePresent("ASK_EXPERT")) {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(10);
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    mListener.onDownloadAskExpertQueryManifestSuccess(response.toString());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mListener.onDownloadAskExpertQueryManifestError(error.toString());
                                    // Unlike the other steps, this error path continues the chain
                                    // itself by starting the announcements download.
                                    downloadAnnouncements();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                downloadAnnouncements();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * With ANNOUNCEMENTS enabled it posts the token to API entry 9; otherwise it goes straight on
     * to downloadTrainingManifest.
     */
    void downloadAnnouncements() {
        try {
            if (IsPreferencePresent("ANNOUNCEMENTS")) {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(9);
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d(LMSAPP, "Announcements response: "+response);
                                    mListener.onDownloadAnnouncementsSuccess(response.toString());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(LMSAPP, "Announcements error: "+error);
                                    mListener.onDownloadAnnouncementsError(error.toString());
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                downloadTrainingManifest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void saveAnnouncements(JSONArray announcements) {
        // All stored announcements, for every user, are replaced by this list. Each entry is
        // stamped with the local time, not a server time.
        Announcement.deleteAll(Announcement.class);
        Log.d(LMSAPP, "Announcements: "+announcements);
        for(int i = 0; i<announcements.length(); i++) {
            try {
                JSONObject announcement = announcements.getJSONObject(i);
                JSONObject announcer = announcement.getJSONObject("announcer");
                new Announcement(
                        getUserID(),
                        announcement.getString("title"),
                        announcement.getString("message"),
                        announcer.getString("name"),
                        System.currentTimeMillis()/1000L
                ).save();
            } catch (JSONException e) {
                // A malformed entry is skipped, and the rest are still saved.
                e.printStackTrace();
                Log.d(LMSAPP, "Exception encountered in saving announcements: "+e);
            }
        }
    }

    /**
     * Last link of the chain. With TRAINING enabled it posts the token to API entry 5; otherwise
     * it ends the chain by asking the listener to update the last sync.
     */
    void downloadTrainingManifest() {
        try {
            if(IsPreferencePresent("TRAINING")) {
                JSONObject params = new JSONObject();
                try {

                    params.put("token", mToken);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Content-Length", Integer.toString(params.toString().getBytes().length));
                    headers.put("Content-Language", "en-US");
                    String link = this.mDomainName + LMP.getInstance().getApiURL(5);
                    LMP.getInstance().getJSONObject(
                            Request.Method.POST,
                            link, params, headers,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    mListener.onDownloadTrainingManifestSuccess(response.toString());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mListener.onDownloadTrainingManifestError(error.toString(), RESPONSE_CODE);
                                }
                            });
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
            else
            {
                mListener.updateLastSync();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    void updateUserLastSync(String timestamp) {
        // With no user row, nothing is recorded.
        User user = User.findById(User.class,getUserID());
        if(user == null) {
            return;
        }
        user.lastSync = timestamp;
        user.save();
    }

    /**
     * Deletes all training objects of the given
     * training from the database
     */
    void deleteExpiredPapers (long trainingId) {
        TrainingObject.findWithQuery(TrainingObject.class,
                "Select * from training_object");
        // Removes training objects of every type for the training; assignments and course or paper
        // mappings are left in place.
        List<TrainingObject> trainingObjectList2 = TrainingObject.find
                (TrainingObject.class, "training_id = ?", String.valueOf(trainingId));
        for(TrainingObject object : trainingObjectList2)
        {
            object.delete();
        }
    }

    /**
     * Saves all trainings for the users from the
     * training manifest
     *
     * @param trainingList list of trainings
     */
    void saveTrainingManifest(JSONArray trainingList) {
        // Saves each training's category, training row, course sessions, assessment sessions and
        // user link, in that order, then prunes trainings missing from the list.
        try {
            int l = trainingList.length();
            // An empty list returns before removeDeletedTrainings, so trainings already stored
            // stay when the server sends none.
            if(l == 0) {
                return;
            }
            for(int c = 0; c<l; c++) {
                // A JSON error in any training stops the loop, so later trainings and the pruning
                // step are skipped.
                JSONObject training = trainingList.getJSONObject(c);
                int tId = training.getInt("id");
                int tcId = training.getInt("training_category_id");
                long tCreated = training.getLong("training_created_date");
                long tEnd = training.getLong("end_date");
                String tName = training.getString("name");
                String tDesc = training.getString("description");
                String tCatName = training.getString("training_category_name");

                JSONObject tObjects = training.getJSONObject("training_objects");
                JSONArray c_o = tObjects.getJSONArray("courses");
                JSONArray a_o = tObjects.getJSONArray("assessments");
                Log.d("DTM:", String.valueOf(c_o));
                long updated = System.currentTimeMillis()/1000L;
                SaveTrainingCategory(tcId, tCatName, updated);
                SaveTraining(tId, tName, tcId, tDesc, tEnd, tCreated);
                // Passing null saves every session and prunes per training. Passing the training
                // id instead of -1 keeps the session callbacks silent.
                saveCourseSessions((int) getUserID(), c_o, null, tId);
                SaveAssessmentSessions((int) getUserID(), a_o, null, tId);
                SaveUserTraining((int) getUserID(), tId, updated);
            }
            removeDeletedTrainings(trainingList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only; a category keeps its first name.
     */
    private void SaveTrainingCategory(int tcId, String tCatName, long updated) {
        TrainingCategory trainingCategory = TrainingCategory.findById(TrainingCategory.class,tcId);
        if(trainingCategory != null)
        {
            return;
        }
        else {
            trainingCategory = new TrainingCategory(tCatName, updated);
            trainingCategory.setId((long) tcId);
            trainingCategory.save();
        }
    }

    /**
     * Updates an existing training in place with the server's name, description, category, end
     * date and created time.
     */
    private void SaveTraining(int tId, String tName, int tcId, String tDesc, long tEnd, long tCreated) {
        Training training = Training.findById(Training.class, tId);
        if (training != null) {
            training.name = tName;
            training.description = tDesc;
            training.trainingCategoryId = tcId;
            training.endDate = tEnd;
            training.created = tCreated;
            training.save();
        } else {
            training = new Training(tName, tDesc, tcId, tEnd, tCreated);

            training.setId((long) tId);
            training.save();
        }
    }

    /**
     * Links the user to the training once; an existing link is left alone.
     */
    private void SaveUserTraining(int userId, int tId, long updated) {
        List<UserTraining> userTrainingList = UserTraining.find(UserTraining.class, "user_id=? and training_id=?", String.valueOf(userId), String.valueOf(tId));
        if(!userTrainingList.isEmpty()) {
            return;
        }
        UserTraining userTraining = new UserTraining(userId, tId, updated, updated);
        userTraining.save();
    }

    public int getThemeColor() {
        String[] pref_color = new String[]{"COLOR_THEME"};
        // The key is passed as a one-element array, which Sugar's varargs find accepts.
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?",pref_color);
        if(preferenceList.size() > 0)
        {
            String color = preferenceList.get(0).value;
            // Color.parseColor throws IllegalArgumentException for text it can't read, such as an
            // empty value.
            return Color.parseColor(color);
        }
        else
        {
            // -1 is also the int value of opaque white, so a stored white theme and a missing
            // preference return the same number.
            return -1;
        }
    }

    public void softReset() {
        /*
         * delete the reporting related data
         * keep the user and preference table intact for reconfiguration
         */

        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseScormTrack.deleteAll(CourseScormTrack.class);
    }

    public void mediumReset() {
        LMP.getInstance().mediumReset();
    }

    public void setSharedPref(String key,boolean value){
        // A new manager is built on every call, replacing the field.
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mSharedPreferenceManager.setBool(key,value);
    }

    public void setIntSharedPref(String key,int value){
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mSharedPreferenceManager.setInt(key, value);
    }

    /**
     * Callbacks the model uses to report each request and save step; the presenter given to the
     * constructor implements them.
     */
    interface IOnSyncModelListener {


        void onDownloadTrainingManifestSuccess(String response);

        void onDownloadTrainingManifestError(String message, String code);

        void onDownloadAnnouncementsSuccess(String response);

        void onDownloadAnnouncementsError(String error);

        void onDownloadAskExpertQueryManifestSuccess(String response);

        void onDownloadAskExpertQueryManifestError(String response);

        void onDownloadCalendarManifestError(String message);

        void onDownloadCalendarManifestSuccess(JSONObject response);

        void onUploadSyncError(String response);

        void onUploadSyncSuccess(JSONObject response);

        /**
         * The course and paper manifest callbacks may throw JSONException; the request listeners
         * above catch and log it.
         */
        void onDownloadCourseManifestSuccess(JSONObject response) throws JSONException;

        void onDownloadCourseManifestError(String error) throws JSONException;

        void onDownloadPaperManifestSuccess(JSONObject response) throws JSONException;

        void onDownloadPaperManifestError(String error) throws JSONException;

        void onBytecastingSyncError();

        void onVersionSyncError();

        void onError(VolleyError error);

        /**
         * Fired only after sessions saved with trainingId -1.
         */
        void courseSessionsSaved();

        void assessmentSessionsSaved();

        /**
         * Called when the TRAINING module is off, which ends the download chain.
         */
        void updateLastSync();

        void onSendAutoDeletionLogsSuccess(JSONObject response,int count);

        void onSendAutoDeletionLogsError(String error,String code);

    }
}
