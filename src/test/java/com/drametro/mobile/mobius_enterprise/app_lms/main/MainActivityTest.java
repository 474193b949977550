package com.drametro.mobile.mobius_enterprise.app_lms.main;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    static final String NEW_USER_PASSWORD = "pw";

    /**
     * Adds a user of its own on the stand-in and signs in as it through the setup, login and
     * welcome screens, so that what a test uploads reaches no other test; returns its e-mail.
     */
    public static String signInAsNewUser() throws Exception {
        String email = "user-" + System.nanoTime() + "@example.com";
        HttpURLConnection connection = (HttpURLConnection) new URL(LmsTestSupport.server().baseUrl()
                + "index.php?r=mobile/api_v3/jxRegisterUser").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"fullName\":\"Nora New\",\"email\":\"" + email + "\",\"mobileNo\":\"1\",\"password\":\""
                    + NEW_USER_PASSWORD + "\",\"confirmPassword\":\"" + NEW_USER_PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(setup, R.id.organization_name, LmsTestSupport.ORGANISATION);
        type(setup, R.id.organization_code, LmsTestSupport.PASSCODE);
        click(setup, R.id.send);
        logInAndWelcome(Robolectric.buildActivity(LogInPageActivity.class,
                nextStartedActivity(setup, LogInPageActivity.class)).setup().get(), email);
        return email;
    }

    static void logInAndWelcome(LogInPageActivity login, String email) {
        type(login, R.id.login_page_light_login_text, email);
        type(login, R.id.login_page_light_login_password, NEW_USER_PASSWORD);
        click(login, R.id.login);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                nextStartedActivity(login, WelcomeActivity.class)).setup().get();
        View getStarted = welcome.findViewById(R.id.getStarted);
        waitUntil(() -> getStarted.getVisibility() == View.VISIBLE);
    }

    private static List<String> drawerTitles(MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((DrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void clickDrawer(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.list_view);
        drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerShowsTheEnabledEntriesWithTheirCountsAndOpensTheFirst() {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Dashboard", "Sync", "Trainings(1)", "Courses(2)", "Assessments(1)", "Reports",
                "Calendar", "Discussion", "Ask the Expert", "Library", "Inbox", "Announcements(2)",
                "Logout(Lena Learner)"), drawerTitles(main));
        assertTrue(shown(main) instanceof DashboardFragment);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle().toString());
        SharedPreferences defaults = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(defaults.getBoolean("isJobActive", false));
    }

    @Test
    public void logoutUploadsTheProgressAndShowsLoginAndTheNextLoginGetsItBack() throws Exception {
        String email = signInAsNewUser();
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        int userId = user.getInt("id", -1);
        long now = System.currentTimeMillis() / 1000;
        new CourseScormRecord(userId, 1001, 1, now, 0, "passed", "90", "100", 0, now, now).save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> titles = drawerTitles(main);
        clickDrawer(main, titles.size() - 1);
        Intent toLogin = nextStartedActivity(main, LogInPageActivity.class);

        assertFalse(user.getBoolean("isLoggedIn", true));
        assertEquals(0, User.count(User.class));
        assertEquals(0, CourseScormRecord.count(CourseScormRecord.class));
        assertEquals(LmsTestSupport.server().baseUrl(), LMP.getInstance().getDomainName());

        logInAndWelcome(Robolectric.buildActivity(LogInPageActivity.class, toLogin).setup().get(), email);
        List<CourseScormRecord> back = CourseScormRecord.find(CourseScormRecord.class, "training_object_id = ?", "1001");
        assertEquals(1, back.size());
        assertEquals("passed", back.get(0).status);
        assertEquals("90", back.get(0).score);
    }

    @Test
    public void softResetDropsScormProgressAndHardResetEverythingBothReturningToSetup() throws Exception {
        LmsTestSupport.signIn();
        long now = System.currentTimeMillis() / 1000;
        new CourseScormRecord(12, 1001, 1, now, 0, "incomplete", "", "", 0, now, now).save();
        Method selectItem = MainActivity.class.getDeclaredMethod("SelectItem", int.class, int.class);
        selectItem.setAccessible(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectItem.invoke(main, 0, -3);
        nextStartedActivity(main, SetupActivity.class);
        assertEquals(0, CourseScormRecord.count(CourseScormRecord.class));
        assertTrue(Preference.count(Preference.class) > 0);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof DebugFragment);

        type(main, R.id.domain, "http://127.0.0.1:9/");
        click(main, R.id.save);
        assertEquals("http://127.0.0.1:9/", LMP.getInstance().getDomainName());
    }
}
