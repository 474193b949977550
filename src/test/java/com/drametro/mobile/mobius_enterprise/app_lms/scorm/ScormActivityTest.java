/*
 * Runs the SCORM player against a one-page course written into private storage and calls its
 * JavaScript bridge by reflection, as page script would. Setup stores the learner's login ID and
 * full name in the user preferences, then places the course in a folder named after that login ID
 * and the course id. One test checks that bridge calls update the attempt record, add tracking
 * rows, feed the upload data and finally close the player. The other tests cover untracked play
 * and a course with no folder.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SyncDataProvider;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The player as TrainingObjectsFragment and LibraryFragment start it, with the course unzipped
 * where UnzipCourseService puts it; the page's scormAPI.js calls the interface named js_interface.
 */
@RunWith(RobolectricTestRunner.class)
public class ScormActivityTest {

    private Context context;

    @Before
    public void unzippedCourse() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any activity is built.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("loginID", "learner").putString("full_name", "Lena Learner").commit();
        // Folder names must match the loginID above and the course_id extra 101; the
        // missing-course test relies on no folder existing for 999.
        File course = new File(context.getDir("learner", Context.MODE_PRIVATE), "101");
        course.mkdirs();
        try (FileWriter page = new FileWriter(new File(course, "index.html"))) {
            page.write("<html><script src=\"lms/scormAPI.js\"></script></html>");
        }
    }

    private Object jsInterface(ScormActivity activity) {
        WebView web = activity.findViewById(R.id.scorm_web_view);
        // Fails early if the player loaded anything other than the course page, before the bridge
        // is fetched.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/101/index.html"));
        return shadowOf(web).getJavascriptInterface(ScormActivity.JS_INTERFACE);
    }

    /**
     * The bridge's class is not known here, so each method is found by name with one String
     * parameter per argument; a wrong name or arity throws NoSuchMethodException.
     */
    private static String call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        return (String) bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
    }

    @Test
    public void courseCallsAreStoredOnTheAttemptAndUploaded() throws Exception {
        // With the record's text fields left null, lesson_status reads back as "not attempted"
        // below.
        CourseScormRecord csr = new CourseScormRecord(12, 1011, 1, 100, 0, null, null, null, 1, 100, 100);
        csr.save();
        Intent intent = new Intent(context, ScormActivity.class)
                .putExtra("user_id", 12).putExtra("course_id", 101L).putExtra("csr_id", csr.getId());
        ScormActivity activity = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
        Object bridge = jsInterface(activity);

        assertEquals("true", call(bridge, "LMSInitialize", ""));
        assertEquals("Lena Learner", call(bridge, "LMSGetValue", "cmi.core.student_name"));
        assertEquals("not attempted", call(bridge, "LMSGetValue", "cmi.core.lesson_status"));
        // Each of the four LMSSetValue calls adds one tracking row, which gives the count of 4
        // checked afterwards.
        call(bridge, "LMSSetValue", "cmi.interactions.0.result", "correct");
        call(bridge, "LMSSetValue", "cmi.core.score.raw", "100");
        call(bridge, "LMSSetValue", "cmi.core.score.max", "100");
        call(bridge, "LMSSetValue", "cmi.core.lesson_status", "passed");
        assertEquals("passed", call(bridge, "LMSGetValue", "cmi.core.lesson_status"));

        CourseScormRecord stored = CourseScormRecord.findById(CourseScormRecord.class, csr.getId());
        assertEquals("passed", stored.status);
        assertEquals("100", stored.score);
        assertEquals("100", stored.maxScore);
        // Values saved through the bridge leave the record unsynced, so the upload data below
        // still includes it.
        assertEquals(0, stored.synced);
        assertTrue(stored.endTime > 0);
        assertEquals(4, CourseScormTrack.count(CourseScormTrack.class));

        JSONObject upload = SyncDataProvider.getCourseData(12, "token").getJSONObject(0);
        assertEquals("passed", upload.getString("status"));
        assertEquals(4, upload.getJSONArray("trackingData").length());

        call(bridge, "LMSFinish", "");
        // The finish only takes effect once queued main-looper work has run, so the looper is
        // drained before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void libraryCourseIsPlayedWithoutTracking() throws Exception {
        Intent intent = new Intent(context, ScormActivity.class)
                .putExtra("user_id", "-9999").putExtra("course_id", Long.valueOf(101)).putExtra("csr_id", "-9999");
        ScormActivity activity = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
        Object bridge = jsInterface(activity);

        assertEquals("true", call(bridge, "LMSSetValue", "cmi.core.lesson_status", "passed"));
        assertEquals(0, CourseScormTrack.count(CourseScormTrack.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void courseNotOnTheDeviceClosesWithAMessage() {
        Intent intent = new Intent(context, ScormActivity.class)
                .putExtra("user_id", 12).putExtra("course_id", 999L).putExtra("csr_id", 1L);
        // No folder exists for course 999, so building the player already finishes it, with the
        // init-course error toast.
        ScormActivity activity = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error_init_course), ShadowToast.getTextOfLatestToast());
    }
}
