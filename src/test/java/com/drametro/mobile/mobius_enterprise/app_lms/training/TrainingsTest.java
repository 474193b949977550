/*
 * Runs MainActivity for a signed-in user and exercises the trainings list from the drawer and each
 * course's actions in a training's object list: open, download, play, delete and online play.
 * Before each test, signIn fakes ample free storage and keeps the user's private directory so
 * files on disk can be checked. The helpers build on each other: openTraining opens the drawer
 * entry and the first training, and view lays out a list so that a row's views exist. download
 * presses a row's operation button, confirms the dialog and runs started services until the next
 * screen is launched. Results are checked on disk, in the stored records and in the started
 * intents.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Trainings from the drawer, and the course jobs of a training's object list. */
@RunWith(RobolectricTestRunner.class)
public class TrainingsTest {

    /**
     * Tag of the drawer entry that opens the trainings list.
     */
    private static final int TRAINING_TAG = 13;
    /**
     * Positions in the first training's object list: the SCORM course first, then the image
     * course.
     */
    private static final int SCORM_ROW = 0;
    private static final int IMAGE_ROW = 1;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private File userDir;

    @Before
    public void signIn() {
        LmsTestSupport.signIn();
        // Reports 1 << 20 (1048576) total, free and available blocks for the data directory, so
        // the free-space check before a download passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The user's private app directory, where downloaded courses go under their course id.
        userDir = main.getDir(LmsTestSupport.USER, Context.MODE_PRIVATE);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    /** A view of a row as laid out now. */
    private static TextView view(RecyclerView list, int row, int id) {
        // Measuring and laying out into a tall 1000 by 10000 area makes the RecyclerView bind its
        // rows; findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private RecyclerView openTraining() {
        LmsTestSupport.openDrawerEntry(main, TRAINING_TAG);
        view(list(R.id.recyclerViewTrainings), 0, R.id.playIcon).performClick();
        // Idling the main looper runs the work the click posted, so the objects list is on screen
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list(R.id.recyclerViewTrainingObjects);
    }

    /**
     * Presses the positive button of the most recent dialog, then idles the main looper so the
     * chosen action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads the row's course and returns the screen that the download then starts. */
    private Intent download(RecyclerView objects, int row) {
        view(objects, row, R.id.operationButton).performClick();
        confirm();
        // Keeps running the services that the click started until an activity start is recorded;
        // peek leaves that start in place, so getNextStartedActivity can take it afterwards.
        waitUntil(() -> {
            LmsTestSupport.runStartedServices();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void trainingOpensItsCoursesAndPaper() {
        LmsTestSupport.openDrawerEntry(main, TRAINING_TAG);
        RecyclerView trainings = list(R.id.recyclerViewTrainings);
        // The signed-in user has exactly one training, and it has three objects.
        assertEquals(1, trainings.getAdapter().getItemCount());
        assertEquals("New Starter Induction", view(trainings, 0, R.id.trainingTitle).getText().toString());

        view(trainings, 0, R.id.playIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView objects = list(R.id.recyclerViewTrainingObjects);
        assertEquals(3, objects.getAdapter().getItemCount());
        assertEquals("Workplace Safety Basics", view(objects, SCORM_ROW, R.id.courseTitle).getText().toString());
        assertEquals("Fire Exit Map", view(objects, IMAGE_ROW, R.id.courseTitle).getText().toString());
    }

    @Test
    public void trainingsGoneWhenTheScreenResumesLeaveNoRowToOpen() {
        LmsTestSupport.openDrawerEntry(main, TRAINING_TAG);
        // The trainings are removed while the list is showing, so the reload on resume finds none.
        UserTraining.deleteAll(UserTraining.class);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing to show, the fragment toasts its error text and sets no adapter.
        assertEquals(TrainingsFragment.error, ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.recyclerViewTrainings).getAdapter());
    }

    @Test
    public void scormCourseIsDownloadedUnzippedAndPlayedWithTracking() throws Exception {
        RecyclerView objects = openTraining();
        Intent player = download(objects, SCORM_ROW);
        // After the download, the row shows a nonzero percentage such as "100 %".
        assertTrue(view(objects, SCORM_ROW, R.id.downloadProgress).getText().toString().matches("[1-9][0-9]* %"));

        // Course 101 is unpacked into its own folder, and its zip is removed afterwards.
        File course = new File(userDir, "101");
        assertTrue(new File(course, "index.html").exists());
        assertTrue(new File(course, "lms/scormAPI.js").exists());
        assertFalse(new File(course, "101.zip").exists());
        // The course's status row holds 2 after the finished download and unzip.
        assertEquals(2, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id=?", "101").get(0).downloadStatus);

        assertEquals(ScormActivity.class.getName(), player.getComponent().getClassName());
        ScormActivity activity = Robolectric.buildActivity(ScormActivity.class, player).setup().get();
        // The player's WebView exposes its SCORM bridge as "js_interface". The bridge is typed
        // Object here, so LMSSetValue is called through reflection, as the page's script would
        // call it.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.scorm_web_view)).getJavascriptInterface("js_interface");
        bridge.getClass().getMethod("LMSSetValue", String.class, String.class).invoke(bridge, "cmi.core.lesson_status", "passed");

        // The intent carries the id of the tracking record; with the default of -1, no record is
        // found if the extra is missing.
        CourseScormRecord record = CourseScormRecord.findById(CourseScormRecord.class, player.getLongExtra("csr_id", -1));
        // 1011 is the same training object id that the online player address carries.
        assertEquals(1011, record.trainingObjectId);
        assertEquals("passed", record.status);
    }

    @Test
    public void imageCourseOpensInTheImageScreenAndIsDeleted() {
        RecyclerView objects = openTraining();
        Intent viewer = download(objects, IMAGE_ROW);
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        File image = new File(viewer.getStringExtra("imagePath"));
        // An image course is kept as <course id>/<course id>.png in the user directory rather than
        // unpacked.
        assertEquals(new File(userDir, "103/103.png"), image);
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap());

        // Once the course is downloaded, the row's button reads delete. Pressing it and confirming
        // removes the folder, resets the status to 0 and turns the button back to download.
        assertEquals(main.getString(R.string.delete), view(objects, IMAGE_ROW, R.id.operationButton).getText().toString());
        view(objects, IMAGE_ROW, R.id.operationButton).performClick();
        confirm();
        assertFalse(new File(userDir, "103").exists());
        assertEquals(0, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id=?", "103").get(0).downloadStatus);
        assertEquals(main.getString(R.string.download), view(objects, IMAGE_ROW, R.id.operationButton).getText().toString());
    }

    @Test
    public void onlinePlayOpensTheServersPlayerInTheBrowser() {
        // Online play downloads nothing; it opens the server's player page with ACTION_VIEW.
        view(openTraining(), SCORM_ROW, R.id.playOnlineButton).performClick();

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix is checked, since the token value that follows is not fixed here.
        assertTrue(browser.getDataString().startsWith(
                LmsTestSupport.server().baseUrl() + "index.php?r=scorm/ScormCourse/runMobileScorm&trainingObjectId=1011&token="));
    }

    @Test
    public void fullDiskOrUnreachableServerStopsTheDownloadWithTheCodesMessage() {
        // One block of free space makes the size check fail. The download is refused with a toast
        // giving how many more MB are needed, and nothing is written.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1, 1, 1);
        RecyclerView objects = openTraining();
        view(objects, SCORM_ROW, R.id.operationButton).performClick();
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" MB more memory is needed to download this course."));
        assertFalse(new File(userDir, "101").exists());

        // Ample space is restored and the stored instance URL is pointed at a local port with
        // nothing listening, so the second attempt passes the space check and fails on connecting.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Preference url = Preference.find(Preference.class, "variable=?", "instance_url").get(0);
        url.value = "http://127.0.0.1:1/";
        url.save();
        objects = openTraining();
        view(objects, SCORM_ROW, R.id.operationButton).performClick();
        confirm();
        // Services keep running until the connect error toast appears; afterwards the row offers
        // download again.
        waitUntil(() -> {
            LmsTestSupport.runStartedServices();
            return main.getString(R.string.connect_exception).equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(main.getString(R.string.download), view(objects, SCORM_ROW, R.id.operationButton).getText().toString());
    }
}
