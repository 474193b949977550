/*
 * Tests the inactivity job. Setup signs in through the real screens and opens MainActivity, which
 * must leave exactly one pending job, an SbJobService. Each run backdates the "lastLoginTimestamp"
 * preference and calls onStartJob directly, then checks the reminder notification and the stored
 * rows. The tests cover four points: no reminder just before ten days, reminders at ten and twenty
 * days that count the days left before thirty, and a logout at thirty days that deletes the stored
 * rows and clears the app's user data.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SbJobServiceTest {

    /**
     * One day in seconds (86,400), the unit of the stored login timestamp.
     */
    private static final long DAY = 24 * 60 * 60;

    private JobInfo mJob;

    /** A signed-in user opens the main screen, which schedules the inactivity job. */
    @Before
    public void openTheMainScreen() {
        LmsTestSupport.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<JobInfo> jobs = ((JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job is expected, so the job that the tests run is the one the main
        // screen scheduled.
        assertEquals(1, jobs.size());
        mJob = jobs.get(0);
        assertEquals(SbJobService.class.getName(), mJob.getService().getClassName());
    }

    /** Runs the job as the scheduler does, the last activity the given time ago. */
    private SbJobService runJob(long secondsAgo) {
        // Clearing first means that reminder() sees only what this run posts.
        notificationManager().cancelAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("lastLoginTimestamp", System.currentTimeMillis() / 1000 - secondsAgo).commit();
        SbJobService service = Robolectric.buildService(SbJobService.class).create().get();
        // JobParameters has no public constructor, so the hidden one is called by reflection. The
        // scheduled job supplies the id and extras, and every other argument is null, 0 or false.
        service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, mJob.getId()), ClassParameter.from(PersistableBundle.class, mJob.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        return service;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The text of the one reminder shown; a tap on it opens the login screen. */
    private static String reminder() {
        // Exactly one notification must be shown, and tapping it must open the login screen.
        assertEquals(1, notifications().size());
        Notification reminder = notifications().get(0);
        assertEquals(LogInPageActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The big-text extra holds the whole message, not the collapsed line.
        return reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void remindersAfterTenAndTwentyDaysWithoutActivity() {
        // One minute short of ten days: the job still finishes, but no reminder is posted.
        SbJobService job = runJob(10 * DAY - 60);
        waitUntil(() -> shadowOf(job).getIsJobFinished());
        assertEquals(0, notifications().size());

        SbJobService tenDays = runJob(10 * DAY);
        waitUntil(() -> shadowOf(tenDays).getIsJobFinished());
        // At exactly ten days the message counts 20 days left, that is, 30 minus 10.
        assertTrue(reminder().contains("No activity for 20 more days will get you logged out"));

        SbJobService twentyDays = runJob(20 * DAY + 60);
        waitUntil(() -> shadowOf(twentyDays).getIsJobFinished());
        assertTrue(reminder().contains("No activity for 10 more days will get you logged out"));
        // At twenty days and one minute the message counts 10 days left, and the user row is still
        // kept.
        assertEquals(1, User.count(User.class));
    }

    @Test
    public void afterThirtyDaysTheDataIsWiped() {
        // Checks that the sync stored announcements, so that their deletion below is visible.
        assertTrue(Announcement.count(Announcement.class) > 0);
        SbJobService job = runJob(30 * DAY);
        // Waits for the notification instead of the job's end, because the job sleeps before it
        // clears the data.
        waitUntil(() -> notifications().size() == 1);
        assertTrue(reminder().contains("not been any activity seen for 30 days. Logging you out and removing content"));
        assertEquals(0, User.count(User.class));
        assertEquals(0, Announcement.count(Announcement.class));

        // The job waits 20 seconds for the notification to be read before it clears the app's
        // data; the wait is cut short here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A "$" frame marks an inner or anonymous class of SbJobService, the thread that
                // is sleeping; interrupting it ends the wait.
                if (frame.getClassName().startsWith(SbJobService.class.getName() + "$")) {
                    thread.interrupt();
                }
            }
        }
        waitUntil(() -> shadowOf(job).getIsJobFinished());
        // Robolectric's activity manager records whether the app asked to clear its user data.
        assertTrue(shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
