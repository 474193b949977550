/*
 * Exercises the drawer's library screen in a signed-in MainActivity: browsing categories and going
 * back, and a course's full cycle of download, start, click count and delete. openLibrary runs
 * before each test, registers disk space, opens the library entry and waits for the first rows.
 * view forces a layout so rows can be read by adapter position, and confirm accepts the latest
 * dialog and drains the main looper. libraryClick calls the test server directly to read the click
 * count it holds for a course.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The public digital library from the drawer: categories, courses, download, start, delete. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Tag of the library entry in the drawer.
     */
    private static final int LIBRARY_TAG = 11;

    private MainActivity main;
    private RecyclerView library;

    @Before
    public void openLibrary() {
        LmsTestSupport.signIn();
        // Gives the data directory 1 << 20 (1,048,576) blocks in total, free and available, so
        // code reading its space through StatFs finds room for a download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, LIBRARY_TAG);
        library = main.findViewById(R.id.recycler_view_library);
        // The rows come from the server, so the test waits until at least one is present.
        waitUntil(() -> library.getAdapter().getItemCount() > 0);
    }

    private TextView view(int row, int id) {
        // Measuring and laying out the list by hand makes it bind rows; without it
        // findViewHolderForAdapterPosition can return null. The 10000-pixel height leaves room for
        // every row read here.
        library.measure(0, 0);
        library.layout(0, 0, 1000, 10000);
        return library.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesAreBrowsedAndBackReturnsToTheParent() {
        // The top level holds two rows, a category first and a course second.
        assertEquals(2, library.getAdapter().getItemCount());
        assertEquals("Safety", view(0, R.id.category_title).getText().toString());
        assertEquals("Workplace Safety Basics", view(1, R.id.courseTitle).getText().toString());

        library.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The same two positions are reused after the click, so the wait also requires the rows to
        // differ in view type and the first to show the subcategory, which shows the new level is
        // bound.
        waitUntil(() -> library.getAdapter().getItemCount() == 2
                && library.getAdapter().getItemViewType(1) != library.getAdapter().getItemViewType(0)
                && "Fire safety".equals(view(0, R.id.category_title).getText().toString()));
        assertEquals("Safety Handbook", view(1, R.id.courseTitle).getText().toString());

        main.findViewById(R.id.backLibrary).performClick();
        // The back tap's work is posted to the main looper; idling runs it before the parent level
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Safety", view(0, R.id.category_title).getText().toString());
    }

    @Test
    public void courseIsDownloadedStartedCountedAndDeleted() throws Exception {
        // Row 1 is the course; its button starts the download once the confirmation dialog is
        // accepted.
        view(1, R.id.operationButton).performClick();
        confirm();
        waitUntil(() -> {
            // Running the started services on each poll lets the download proceed until the player
            // activity is started.
            LmsTestSupport.runStartedServices();
            return shadowOf(main).peekNextStartedActivity() != null;
        });

        // getNextStartedActivity consumes the intent, so the null check that follows shows the
        // course start launched just one screen.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ScormActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(151L, player.getLongExtra("course_id", -1));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The course is unpacked into a folder named by its id, 151, inside the app directory
        // named after the user.
        File course = new File(main.getDir(LmsTestSupport.USER, Context.MODE_PRIVATE), "151");
        assertTrue(new File(course, "index.html").exists());
        // the start was counted: this request, sent after the app's one, is the second click
        long sent = System.currentTimeMillis() + 1000;
        // Holds until the clock is more than one second past this point, so the request below is
        // sent well after the app's own one.
        waitUntil(() -> System.currentTimeMillis() > sent);
        String token = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", null);
        // A count of 2 means the app's start had already reported one click before this one.
        assertEquals(2, libraryClick(151, token));

        // Once downloaded the button offers delete; after confirming, the folder is gone and the
        // button offers download again.
        assertEquals(main.getString(R.string.delete), view(1, R.id.operationButton).getText().toString());
        view(1, R.id.operationButton).performClick();
        confirm();
        assertFalse(course.exists());
        assertEquals(main.getString(R.string.download), view(1, R.id.operationButton).getText().toString());
    }

    private static int libraryClick(int courseId, String token) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(LmsTestSupport.server().baseUrl()
                + "index.php?r=mobile/api_v3/jxSetLibraryClicks").openConnection();
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(new JSONObject().put("token", token).put("courseId", courseId).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body; the count is read from data.clicks.
        try (InputStream in = post.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next()).getJSONObject("data").getInt("clicks");
        }
    }
}
