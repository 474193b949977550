/*
 * Checks the cleanup that BackgroundService does on items whose end time has passed, with all
 * times in epoch seconds. The first test reaches the service the way the app does: a signed-in
 * user's login screen finishes at once, destroying it schedules a daily alarm, and the alarm's
 * saved intent starts the service. The second test starts the service directly, with only an
 * expired assessment. Results are polled with waitUntil rather than read at once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Ids of the seeded course and paper that the tests expire.
     */
    private static final long SCORM_COURSE = 101;
    private static final long PAPER = 201;

    @Test
    public void theDailyAlarmRemovesRecordsAndFilesPastTheirEndTime() throws IOException {
        LmsTestSupport.signIn();
        // One minute in the past, so both end times have already passed when the service runs.
        long past = System.currentTimeMillis() / 1000 - 60;
        TrainingObjectCourse course = TrainingObjectCourse.find(TrainingObjectCourse.class,
                "course_id = ?", String.valueOf(SCORM_COURSE)).get(0);
        course.endTime = past;
        course.save();
        TrainingObjectPaper paper = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "regular_paper_id = ?", String.valueOf(PAPER)).get(0);
        paper.endTime = past;
        paper.save();
        File content = new File(RuntimeEnvironment.getApplication().getDir(LmsTestSupport.USER, Context.MODE_PRIVATE),
                SCORM_COURSE + "/index.html");
        // The course folder must exist beforehand; otherwise the later check that cleanup removed
        // it would prove nothing.
        assertTrue(content.getParentFile().mkdirs() && content.createNewFile());
        // Only the one course is expired, so exactly one course row should go.
        long others = TrainingObjectCourse.count(TrainingObjectCourse.class) - 1;

        // The login screen, opened by the signed-in user, passes on to the main screen; leaving
        // it sets the daily alarm that fires BackgroundService.
        ActivityController<LogInPageActivity> login = Robolectric.buildActivity(LogInPageActivity.class).create();
        assertTrue(login.get().isFinishing());
        // The alarm is looked for only after destroy; it must repeat every
        // AlarmManager.INTERVAL_DAY and target BackgroundService.
        login.destroy();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackgroundService.class.getName(), fired.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        Robolectric.buildService(BackgroundService.class, fired).create().startCommand(0, 1);

        // The paper row disappearing is taken as the sign that cleanup has run, and the remaining
        // checks follow from it.
        waitUntil(() -> TrainingObjectPaper.count(TrainingObjectPaper.class, "id = ?",
                new String[]{String.valueOf(paper.getId())}) == 0);
        assertFalse(content.getParentFile().exists());
        assertEquals(others, TrainingObjectCourse.count(TrainingObjectCourse.class));
        // For each expired item, both the training object and its user assignments must be
        // removed.
        for (long trainingObject : new long[]{course.trainingObjectId, paper.trainingObjectId}) {
            assertEquals(null, TrainingObject.findById(TrainingObject.class, trainingObject));
            List<UserTrainingObject> assigned = UserTrainingObject.find(UserTrainingObject.class,
                    "training_object_id = ?", String.valueOf(trainingObject));
            assertEquals(0, assigned.size());
        }
    }

    @Test
    public void anExpiredAssessmentIsRemovedWhenNoCourseHasExpired() {
        LmsTestSupport.signIn();
        TrainingObjectPaper paper = TrainingObjectPaper.find(TrainingObjectPaper.class,
                "regular_paper_id = ?", String.valueOf(PAPER)).get(0);
        paper.endTime = System.currentTimeMillis() / 1000 - 60;
        paper.save();

        // Started without the alarm's intent, and with no course expired, the service still
        // removes the paper and its training object.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        waitUntil(() -> TrainingObjectPaper.count(TrainingObjectPaper.class, "id = ?",
                new String[]{String.valueOf(paper.getId())}) == 0);
        assertEquals(null, TrainingObject.findById(TrainingObject.class, paper.trainingObjectId));
    }
}
