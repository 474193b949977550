/*
 * Checks the reports drawer entry of the main screen against course progress seeded directly into
 * the database. All earlier attempt records are deleted, then one completed and one incomplete
 * attempt are saved for user 12, and the three report rows must give counts with percentages.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.reports;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseOverviewReportTest {

    /**
     * Tag of the drawer entry that opens the reports screen, as passed to openDrawerEntry.
     */
    private static final int REPORTS_TAG = 3;

    @Test
    public void reportsEntryShowsCompletedIncompleteAndNotStarted() {
        LmsTestSupport.signIn();
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseOtherRecord.deleteAll(CourseOtherRecord.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        // Record times are in seconds, so the milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        new CourseOtherRecord(12, 1002, 1, "completed", 1, now, now).save();
        new CourseScormRecord(12, 1001, 1, now, 0, "incomplete", "", "", 1, now, now).save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, REPORTS_TAG);
        assertEquals("Reports", main.getSupportActionBar().getTitle().toString());

        // Four course sessions and two paper sessions: one done, one begun, four untouched.
        LinearLayout entries = main.findViewById(R.id.reportEntries);
        // Percentages are truncated, not rounded: 1 of 6 sessions gives 16 rather than 17, and 4
        // of 6 gives 66 rather than 67.
        assertEquals(3, entries.getChildCount());
        TextView completed = entries.getChildAt(0).findViewById(R.id.reportLabel);
        assertEquals("Completed: 1 (16 %)", completed.getText().toString());
        // The completed row is also told apart by its text colour.
        assertEquals(Color.rgb(3, 189, 9), completed.getCurrentTextColor());
        assertEquals("Incomplete: 1 (16 %)", ((TextView) entries.getChildAt(1).findViewById(R.id.reportLabel)).getText().toString());
        assertEquals("Not Started: 4 (66 %)", ((TextView) entries.getChildAt(2).findViewById(R.id.reportLabel)).getText().toString());
    }
}
