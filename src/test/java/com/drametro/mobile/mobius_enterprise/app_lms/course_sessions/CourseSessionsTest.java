/*
 * Checks the drawer's course list. Before each test it signs in, registers storage figures for the
 * data directory, builds MainActivity and opens the courses entry. view lays the RecyclerView out
 * before reading a row, and row finds a course by title each time it is needed, because the list's
 * order changes when the refresh stores courses again. One test waits for the refresh, downloads
 * the PDF course and checks the viewer intent and the stored status. The other test plays the
 * SCORM course online in the web screen, goes back and checks that a download from the list still
 * opens its viewer.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The drawer's course list: standalone courses, refreshed from jxGetCourses. */
@RunWith(RobolectricTestRunner.class)
public class CourseSessionsTest {

    /**
     * Drawer tag given to openDrawerEntry for the courses entry.
     */
    private static final int COURSES_TAG = 1;
    private static final String SCORM_COURSE = "Workplace Safety Basics";
    private static final String PDF_COURSE = "Safety Handbook";

    private MainActivity main;
    private RecyclerView courses;

    @Before
    public void openCourses() {
        LmsTestSupport.signIn();
        // Registers 1,048,576 total, free and available blocks for the data directory, so size
        // checks on it see room for downloads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, COURSES_TAG);
        courses = main.findViewById(R.id.recyclerViewCourses);
    }

    /**
     * Measure and layout run before each lookup, since holders exist only for laid-out rows.
     */
    private TextView view(int row, int id) {
        courses.measure(0, 0);
        courses.layout(0, 0, 1000, 10000);
        return courses.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** The course's row: the list puts the newest stored first, so the order follows the sync's clock. */
    private int row(String title) {
        for (int row = 0; row < courses.getAdapter().getItemCount(); row++) {
            if (title.equals(view(row, R.id.courseTitle).getText().toString())) {
                return row;
            }
        }
        // A missing title fails the test and names the course.
        throw new AssertionError("no course " + title);
    }

    @Test
    public void pdfCourseDownloadedAfterTheRefreshOpensInAViewer() {
        assertEquals(2, courses.getAdapter().getItemCount());
        // Called only to fail early if the PDF course is absent; its row is looked up again after
        // the refresh.
        row(PDF_COURSE);
        // Stamp in seconds, matching updated; the wait below ends once no matching standalone
        // course has updated at or before it.
        long shown = System.currentTimeMillis() / 1000;
        // the screen's refresh stores each course again, stamped with the second that it did so
        waitUntil(() -> TrainingObject.find(TrainingObject.class, "type = 1 AND training_id = -1 AND updated <= ?",
                String.valueOf(shown)).isEmpty());

        // The row is found again because the refresh may have reordered the list.
        Intent viewer = downloadAndOpen(row(PDF_COURSE));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file sits in a directory named after the course, under app_learner.
        assertTrue(viewer.getData().getPath().endsWith("/app_learner/102/102.pdf"));
        // Opening the PDF course marks its record passed, and the row's button then offers Delete.
        assertEquals("passed", CourseOtherRecord.listAll(CourseOtherRecord.class).get(0).status);
        assertEquals(main.getString(R.string.delete), view(row(PDF_COURSE), R.id.operationButton).getText().toString());
    }

    /**
     * Clicks the row's button, confirms the dialog, then keeps running started services until the
     * main screen starts an activity; getNextStartedActivity consumes that intent.
     */
    private Intent downloadAndOpen(int row) {
        view(row, R.id.operationButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Services are run on each poll because the download service only runs when the test runs
        // it.
        waitUntil(() -> {
            LmsTestSupport.runStartedServices();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void onlinePlayOpensTheServersPlayerInTheWebScreen() {
        // Online play loads the player URL, built from the server's base URL, the training object
        // id and the token, into the web screen.
        view(row(SCORM_COURSE), R.id.playOnlineButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = main.findViewById(R.id.web_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LmsTestSupport.server().baseUrl()
                + "index.php?r=scorm/ScormCourse/runMobileScorm&trainingObjectId=1001&token="));

        // the web screen's download receiver stays registered; it must leave the list's downloads alone
        main.onBackPressed();
        // Going back is idled so the course list is shown again before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView is looked up again so the test reads the list now on screen.
        courses = main.findViewById(R.id.recyclerViewCourses);
        // A download from the list must still reach its PDF viewer after the web screen has been
        // used.
        assertEquals("application/pdf", downloadAndOpen(row(PDF_COURSE)).getType());
    }
}
