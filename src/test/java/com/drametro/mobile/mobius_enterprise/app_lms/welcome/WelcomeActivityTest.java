/*
 * Checks that, after LmsTestSupport.signIn(), the local tables already hold the seed's rows, one
 * count per table. It then opens the welcome screen, waits for its Get Started button to appear
 * next to the check mark, and confirms that tapping the button starts MainActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.welcome;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstDownloadFillsEveryTableAndGetStartedOpensMain() {
        LmsTestSupport.signIn();

        // Seed: courses 101-103 in four sessions (two standalone, two in training 21), paper 201
        // twice, one training, two announcements, two calendar trainings, two expert queries.
        assertEquals(3, Course.count(Course.class));
        // There are three course rows but four session rows. Course rows are kept per course and
        // session rows per training object, so a course offered twice adds only a session row.
        assertEquals(4, TrainingObjectCourse.count(TrainingObjectCourse.class));
        assertEquals(1, Paper.count(Paper.class));
        // Paper 201 is offered twice, which gives one paper row and two session rows, the same
        // split as for courses.
        assertEquals(2, TrainingObjectPaper.count(TrainingObjectPaper.class));
        assertEquals(1, Training.count(Training.class));
        assertEquals(2, Announcement.count(Announcement.class));
        assertEquals(2, Calendar.count(Calendar.class));
        assertEquals(2, UserQueryReply.count(UserQueryReply.class));

        // setup() drives the activity through create, start and resume, so its views exist and its
        // start-up work is running.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View getStarted = welcome.findViewById(R.id.getStarted);
        // Get Started becomes visible only after the screen's start-up work finishes, so the test
        // polls for it instead of asserting at once.
        waitUntil(() -> getStarted.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.check).getVisibility());
        getStarted.performClick();
        // Passes only if the click made MainActivity the next activity that the welcome screen
        // started.
        nextStartedActivity(welcome, MainActivity.class);
    }
}
