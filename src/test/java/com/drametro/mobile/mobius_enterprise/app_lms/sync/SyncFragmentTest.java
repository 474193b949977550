/*
 * Drives the Sync entry of the main screen's drawer against the test server. A full sync removes
 * ended courses, uploads stored attempts and downloads fresh manifests, and the download must hand
 * uploaded attempts back. A partial upload success still leads to the download, a missing network
 * stops the sync with a toast, and an account the server expires sends the user back to setup with
 * local preferences cleared.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest {

    /**
     * Tag of the drawer entry that opens SyncFragment.
     */
    private static final int SYNC_TAG = 0;

    /** Opens the main screen and its drawer entry "Sync". */
    private static MainActivity openSync() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, SYNC_TAG);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void saveScormRecord(String status) {
        // Attempts belong to the signed-in user's id from the user preferences (default -1 if none
        // is stored) and to training object 1001, with times in seconds.
        int userId = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", -1);
        long now = System.currentTimeMillis() / 1000;
        new CourseScormRecord(userId, 1001, 1, now, 0, status, "80", "100", 0, now, now).save();
    }

    @Test
    public void syncRemovesExpiredCoursesUploadsProgressAndRedownloadsKeepingIt() throws Exception {
        LmsTestSupport.signInAsNewUser();
        saveScormRecord("passed");
        // Course 102 only runs in session 1002: ended here, it is removed and reported.
        for (TrainingObjectCourse session : TrainingObjectCourse.find(TrainingObjectCourse.class, "course_id = ?", "102")) {
            // An end time of 1 second past the epoch lies long before now, so every session of
            // course 102 counts as ended.
            session.endTime = 1;
            session.save();
        }
        MainActivity main = openSync();
        // Before any sync, the label shows the first-sync text instead of a last-sync time.
        assertEquals(main.getString(R.string.first_sync), text(main, R.id.lastSync));

        click(main, R.id.sync);
        // Sync completes asynchronously, so the completion message is polled for before any result
        // is checked.
        waitUntil(() -> text(main, R.id.message).equals(main.getString(R.string.sync_completed)));

        assertTrue(text(main, R.id.lastSync).startsWith(main.getString(R.string.last_sync)));
        assertTrue(ShadowToast.showedToast("Content Auto-Cleanup: 1 expired courses removed"));
        // Replaced by the server's manifests ...
        assertEquals(3, Course.count(Course.class));
        assertEquals(2, Announcement.count(Announcement.class));
        assertEquals(1, Calendar.count(Calendar.class, "type = 1", null));
        // The server's manifest replaces the end time of 1 set above, so the course removed as
        // expired comes back.
        assertEquals(2145916800L, TrainingObjectCourse.find(TrainingObjectCourse.class, "course_id = ?", "102").get(0).endTime);
        // ... which hand the uploaded attempt back.
        List<CourseScormRecord> records = CourseScormRecord.find(CourseScormRecord.class, "training_object_id = ?", "1001");
        // A single record shows the attempt handed back was not stored beside the local one as a
        // duplicate.
        assertEquals(1, records.size());
        assertEquals("passed", records.get(0).status);
        // The button is enabled again once sync finishes.
        assertTrue(main.findViewById(R.id.sync).isEnabled());
    }

    @Test
    public void uploadAnsweredWithoutSuccessStillRedownloadsTheContent() throws Exception {
        LmsTestSupport.signIn();
        MainActivity main = openSync();
        // A presenter built on the shown fragment lets an upload answer be injected without any
        // network call.
        SyncPresenter presenter = new SyncPresenter((SyncFragment) LmsTestSupport.shown(main), main);

        // The answer reports the course upload as successful but the paper upload as not; the
        // download must still run.
        presenter.onUploadSyncSuccess(new JSONObject("{\"error\":{\"course\":\"\"},\"success\":{\"course\":true,\"paper\":false}}"));
        waitUntil(() -> text(main, R.id.message).equals(main.getString(R.string.sync_completed)));
        assertEquals(3, Course.count(Course.class));
    }

    @Test
    public void withoutNetworkTheSyncSaysSo() {
        LmsTestSupport.signIn();
        MainActivity main = openSync();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(main, R.id.sync);
        assertEquals(SyncFragment.UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY, ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.sync).isEnabled());
    }

    @Test
    public void expiredAccountEndsTheSessionAfterTheLastUpload() throws Exception {
        String email = LmsTestSupport.signInAsNewUser();
        saveScormRecord("incomplete");
        MainActivity main = openSync();
        // The account is expired on the server only after the main screen is open, so the sync
        // itself meets the expiry.
        LmsTestSupport.server().expireAccount(email);

        click(main, R.id.sync);
        Intent toSetup = nextStartedActivity(main, SetupActivity.class);
        assertEquals(1, toSetup.getIntExtra("BYTECASTING_EXPIRED", 0));
        // All Preference rows are removed when the session ends.
        assertEquals(0, Preference.count(Preference.class));
    }
}
