/*
 * Drives the dashboard inside a Robolectric-built MainActivity after a fixed sign-in and checks
 * what it shows and where its cards lead. openDashboard clears the three local progress tables and
 * then stores one completed record, so the progress figures below follow from that single row. The
 * first test reads the progress texts and opens the calendar from the module cards. The second
 * waits for the server-driven custom cards, checks the HTML given to the first card's WebView, and
 * checks the URL the second card opens.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.shown;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.web.WebTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /** Signed in with one course done (the PDF of session 1002) and nothing else attempted. */
    private static MainActivity openDashboard() {
        LmsTestSupport.signIn();
        // Clearing all three tables makes the counts below depend only on the record saved next,
        // not on rows an earlier test left behind.
        CourseScormRecord.deleteAll(CourseScormRecord.class);
        CourseOtherRecord.deleteAll(CourseOtherRecord.class);
        UserPaperRecord.deleteAll(UserPaperRecord.class);
        // The record's timestamps are Unix seconds, hence the division of milliseconds by 1000.
        long now = System.currentTimeMillis() / 1000;
        new CourseOtherRecord(12, 1002, 1, "completed", 1, now, now).save();
        // setup() runs the activity through create, start and resume, so the dashboard is already
        // the shown fragment when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void progressCardsAndModuleCardsOpenTheirScreens() {
        MainActivity main = openDashboard();
        assertTrue(shown(main) instanceof DashboardFragment);

        TextView courseProgress = main.findViewById(R.id.progress_circle_text);
        // The circle text is filled in after start-up, so the test polls; with one of four courses
        // done it reads 1 / 4 = 25 %.
        waitUntil(() -> courseProgress.getText().toString().equals("25 %"));
        assertEquals("1 / 4", ((TextView) main.findViewById(R.id.courseCount)).getText().toString());
        // No paper records exist after the deletes, so none of the two papers counts as done.
        assertEquals("0 / 2", ((TextView) main.findViewById(R.id.paperCount)).getText().toString());
        assertEquals("Keep going: finish your induction training this week.",
                ((TextView) main.findViewById(R.id.overallProgressMessage)).getText().toString());

        RecyclerView cards = main.findViewById(R.id.cards);
        // The adapter holds eight cards at once, but their views are attached later, hence the
        // wait for eight children before reading child 7, the last card.
        assertEquals(8, cards.getAdapter().getItemCount());
        waitUntil(() -> cards.getChildCount() == 8);
        View calendarCard = cards.getChildAt(7);
        assertEquals("Calendar", ((TextView) calendarCard.findViewById(R.id.cardTitle)).getText().toString());
        calendarCard.findViewById(R.id.dashboardCard).performClick();
        waitUntil(() -> shown(main) instanceof CalendarFragment);
        assertEquals("Calendar", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void customCardsShowTheServersContentAndOpenTheirPage() {
        MainActivity main = openDashboard();
        RecyclerView custom = main.findViewById(R.id.custom_dashboard_cards);
        waitUntil(() -> custom.getChildCount() == 2);

        WebView content = custom.getChildAt(0).findViewById(R.id.customContentCardBody);
        // The WebView gets nothing until the card content arrives, so a null last load means not
        // loaded yet; only the start of the HTML is compared.
        waitUntil(() -> {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf(content).getLastLoadDataWithBaseURL();
            return data != null && data.data.startsWith("<p>Hello Lena Learner: ");
        });

        custom.getChildAt(1).findViewById(R.id.customCard).performClick();
        waitUntil(() -> shown(main) instanceof WebTest);
        String token = main.getSharedPreferences("user", 0).getString("token", null);
        // The expected URL joins the configured domain, the card path with id help, and the token
        // that sign-in left in the "user" preferences.
        assertEquals(LMP.getInstance().getDomainName() + "index.php?r=mobile/dashboard/card&id=help&token=" + token,
                shown(main).getArguments().getString("complete_url"));
    }
}
