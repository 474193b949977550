/*
 * Tests MainActivity as a whole: the drawer's titles and first screen after sign-in, start-up with
 * no user, logout with progress upload and restore on the next login, soft and hard reset, and the
 * debug screen's domain change. drawerTitles reads the drawer adapter's titles in order. The reset
 * and debug tests reach the private SelectItem by reflection and pass a negative tag as its second
 * argument: -3, -4 and -2.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.shown;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.DashboardFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.debug.DebugFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Collects the titles in adapter order, so tests can compare the whole list or find its last
     * row.
     */
    private static List<String> drawerTitles(MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((DrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void drawerShowsTheEnabledEntriesWithTheirCountsAndOpensTheFirst() {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Titles carry counts in brackets from the signed-in user's data, and the last row names
        // the user.
        assertEquals(Arrays.asList("Dashboard", "Sync", "Trainings(1)", "Courses(2)", "Assessments(1)", "Reports",
                "Calendar", "Discussion", "Ask the Expert", "Library", "Inbox", "Announcements(2)",
                "Logout(Lena Learner)"), drawerTitles(main));
        assertTrue(shown(main) instanceof DashboardFragment);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle().toString());
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
        // Start-up also sets isJobActive to true in the default preferences.
        assertTrue(defaults.getBoolean("isJobActive", false));
    }

    @Test
    public void withoutASignedInUserTheScreenStillStarts() {
        // No sign-in here: the test requires only that building and resuming the activity doesn't
        // throw.
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void logoutUploadsTheProgressAndShowsLoginAndTheNextLoginGetsItBack() throws Exception {
        // A fresh account is used, so a record found after the next login points to what this
        // logout uploaded.
        String email = LmsTestSupport.signInAsNewUser();
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        int userId = user.getInt("id", -1);
        long now = System.currentTimeMillis() / 1000;
        // Stores a record for training object 1001 under the new user's id, with status "passed"
        // and score "90", which the checks below look for.
        new CourseScormRecord(userId, 1001, 1, now, 0, "passed", "90", "100", 0, now, now).save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> titles = drawerTitles(main);
        // The logout row is the last one in the drawer.
        LmsTestSupport.openDrawerRow(main, titles.size() - 1);
        Intent toLogin = nextStartedActivity(main, LogInPageActivity.class);

        // Logout clears the logged-in flag, the users and the SCORM records, but keeps the domain
        // at the test server's URL.
        assertFalse(user.getBoolean("isLoggedIn", true));
        assertEquals(0, User.count(User.class));
        assertEquals(0, CourseScormRecord.count(CourseScormRecord.class));
        assertEquals(LmsTestSupport.server().baseUrl(), LMP.getInstance().getDomainName());

        LmsTestSupport.logInAndWelcome(Robolectric.buildActivity(LogInPageActivity.class, toLogin).setup().get(), email,
                LmsTestSupport.NEW_USER_PASSWORD);
        // After logging in again, the record for 1001 is back with its status and score.
        List<CourseScormRecord> back = CourseScormRecord.find(CourseScormRecord.class, "training_object_id = ?", "1001");
        assertEquals(1, back.size());
        assertEquals("passed", back.get(0).status);
        assertEquals("90", back.get(0).score);
    }

    @Test
    public void softResetDropsScormProgressAndHardResetEverythingBothReturningToSetup() throws Exception {
        LmsTestSupport.signIn();
        long now = System.currentTimeMillis() / 1000;
        // An incomplete record that the soft reset is expected to delete.
        new CourseScormRecord(12, 1001, 1, now, 0, "incomplete", "", "", 0, now, now).save();
        // SelectItem is private, so it is looked up by its (int, int) signature and made
        // accessible.
        Method selectItem = MainActivity.class.getDeclaredMethod("SelectItem", int.class, int.class);
        selectItem.setAccessible(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tag -3 is the soft reset: it returns to setup and removes SCORM records while Preference
        // rows stay.
        selectItem.invoke(main, 0, -3);
        nextStartedActivity(main, SetupActivity.class);
        assertEquals(0, CourseScormRecord.count(CourseScormRecord.class));
        assertTrue(Preference.count(Preference.class) > 0);

        // A new activity is built, as the previous one has moved on to setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tag -4 is the hard reset: Preference and User rows are removed as well.
        selectItem.invoke(main, 0, -4);
        nextStartedActivity(main, SetupActivity.class);
        assertEquals(0, Preference.count(Preference.class));
        assertEquals(0, User.count(User.class));
    }

    @Test
    public void debugScreenChangesTheInstanceUrl() throws Exception {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Method selectItem = MainActivity.class.getDeclaredMethod("SelectItem", int.class, int.class);
        selectItem.setAccessible(true);
        selectItem.invoke(main, 0, -2);
        // The fragment change is posted, so the main looper is idled before the shown fragment is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof DebugFragment);

        type(main, R.id.domain, "http://127.0.0.1:9/");
        click(main, R.id.save);
        // Saving on the debug screen sets the app's domain to the typed URL.
        assertEquals("http://127.0.0.1:9/", LMP.getInstance().getDomainName());
    }
}
