/*
 * The presenter creates this model and routes the page's API calls into it. getUri finds the
 * unzipped package under the user's folder. getScormData answers reads from preferences, stored
 * track rows or the record's status. setScormData upserts a track row and copies selected elements
 * onto the record, marking it unsynced. Reads and writes look up tracks the same way, by record id
 * and element name through findTrack. The activity sets the paused flag on pause and resume.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import java.io.File;
import java.util.List;

/**
 * SCORM 1.2 run-time data of one attempt: every LMSSetValue is kept as a CourseScormTrack row of
 * the CourseScormRecord csrId, and lesson status and score are copied onto the record itself. A
 * course opened from the library has no record (csrId -9999) and is not tracked.
 */
class ScormModel {

    interface IOnScormListener {
        void showToast(String message);
    }

    static final long NO_RECORD = -9999;

    boolean paused;

    private final IOnScormListener mListener;
    private final Context mContext;
    /**
     * The "user" preferences supply loginID and full_name.
     */
    private final SharedPreferences mPreferences;

    ScormModel(IOnScormListener listener, Context context) {
        mListener = listener;
        mContext = context;
        mPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * The launch page of the unzipped package, or null when the course is not on the device.
     */
    String getUri(String courseId, long userId, long csrId) {
        String loginId = mPreferences.getString("loginID", null);
        // Without a stored loginID there is no user folder, so null is returned and the activity
        // shows an error and finishes.
        if (loginId == null) return null;
        // The package is expected at <user folder>/<courseId>/index.html.
        File page = new File(new File(FileUtils.getUserFolder(mContext, loginId), courseId), "index.html");
        if (!page.exists()) return null;
        return "file://" + page.getAbsolutePath();
    }

    String getScormData(String parameter, long csrId) {
        // Student id and name always come from preferences, never from stored tracks.
        if (parameter.equals("cmi.core.student_id"))
            return mPreferences.getString("loginID", "");
        if (parameter.equals("cmi.core.student_name"))
            return mPreferences.getString("full_name", "");

        CourseScormTrack track = findTrack(parameter, csrId);
        if (track != null) return track.value;

        // Lesson status falls back to the record's status and then to "not attempted" when neither
        // a track nor a status exists.
        if (parameter.equals("cmi.core.lesson_status")) {
            CourseScormRecord record = csrId == NO_RECORD ? null : CourseScormRecord.findById(CourseScormRecord.class, csrId);
            return record == null || record.status == null ? "not attempted" : record.status;
        }
        // Any other unset element reads as an empty string.
        return "";
    }

    String setScormData(String parameter, String value, long csrId) {
        // Untracked attempts report success to the course without storing anything.
        if (csrId == NO_RECORD) return "true";
        CourseScormRecord record = CourseScormRecord.findById(CourseScormRecord.class, csrId);
        if (record == null) {
            // A missing record returns "false" to the course, and nothing is saved.
            mListener.showToast("No course record " + csrId);
            return "false";
        }

        long now = TimeUtils.getTime();
        CourseScormTrack track = findTrack(parameter, csrId);
        // A new track gets now as both its created and updated time; an existing track keeps its
        // created time.
        if (track == null)
            track = new CourseScormTrack(csrId, parameter, value, now, now);
        track.value = value;
        track.updated = now;
        track.save();

        if (parameter.equals("cmi.core.lesson_status")) {
            record.status = value;
            // Any status but "incomplete", such as "completed" or "failed", stamps endTime; a
            // later "incomplete" leaves the earlier endTime in place.
            if (!value.equals("incomplete")) record.endTime = now;
        } else if (parameter.equals("cmi.core.score.raw")) {
            record.score = value;
        } else if (parameter.equals("cmi.core.score.max")) {
            record.maxScore = value;
        }
        // Every write clears synced, even for elements not copied onto the record, so the record
        // is sent again.
        record.synced = 0;
        record.updated = now;
        record.save();
        return "true";
    }

    private CourseScormTrack findTrack(String parameter, long csrId) {
        if (csrId == NO_RECORD) return null;
        List<CourseScormTrack> tracks = CourseScormTrack.find(CourseScormTrack.class,
                "csr_id=? AND parameter=?", String.valueOf(csrId), parameter);
        // If several rows match, the first returned is used.
        return tracks.isEmpty() ? null : tracks.get(0);
    }
}
