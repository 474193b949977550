/*
 * Tests the login screen against the test server. The cases are a wrong then a right password, the
 * domain editor reached by five logo taps, the reset button, and the two server answers that send
 * the user back to setup: an expired account and an app below the minimum version. openLogin and
 * logIn set up and submit the screen. Each test ends by checking the next activity started, its
 * extras, or whether the local preferences were wiped.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.logIn;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.openLogin;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInPageActivityTest {

    /**
     * Reads the screen's message field, where the server's errors are shown.
     */
    private static String message(LogInPageActivity login) {
        return ((TextView) login.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensWelcome() {
        LogInPageActivity login = openLogin();
        // FORGOT_PASSWORD comes with the first login, so before it the link is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.forgot_password).getVisibility());
        logIn(login, LmsTestSupport.USER, "wrong");
        // The answer arrives asynchronously, so the message is polled until the server's text
        // appears.
        waitUntil(() -> message(login).equals("Invalid username or password."));
        // Coming back to the screen keeps what was typed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        assertEquals(LmsTestSupport.USER,
                ((EditText) login.findViewById(R.id.login_page_light_login_text)).getText().toString());

        logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
        // With the right password the welcome screen is started, which nextStartedActivity checks.
        nextStartedActivity(login, WelcomeActivity.class);
    }

    @Test
    public void fiveTapsOnTheLogoOpenTheDomainEditorWhoseSaveMovesTheLogin() {
        LogInPageActivity login = openLogin();
        // The current server URL is kept so the editor's prefill can be checked and the URL
        // restored later.
        String serverUrl = LMP.getInstance().getDomainName();
        // Five taps on the logo show the domain editor, prefilled with the current URL.
        for (int i = 0; i < 5; i++) {
            click(login, R.id.logo);
        }
        EditText domain = login.findViewById(R.id.domain);
        assertEquals(View.VISIBLE, domain.getVisibility());
        assertEquals(serverUrl, domain.getText().toString());

        // Pointed at a port where nothing listens, the next login fails there.
        domain.setText("http://127.0.0.1:9/");
        click(login, R.id.save);
        // Save writes the typed URL straight into the app's domain.
        assertEquals("http://127.0.0.1:9/", LMP.getInstance().getDomainName());
        logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
        // The login button is enabled again once the failed attempt ends, and by then no activity
        // has been started.
        waitUntil(() -> login.findViewById(R.id.login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The taps are repeated to reach the editor again; saving the kept URL lets the next login
        // reach the welcome screen.
        for (int i = 0; i < 5; i++) {
            click(login, R.id.logo);
        }
        domain.setText(serverUrl);
        click(login, R.id.save);
        logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
        nextStartedActivity(login, WelcomeActivity.class);
    }

    @Test
    public void resetClearsTheSetupAndReturnsToIt() {
        LogInPageActivity login = openLogin();
        click(login, R.id.reset_button);
        nextStartedActivity(login, SetupActivity.class);
        // No Preference rows remain, so the reset wiped the stored setup.
        assertEquals(0, Preference.count(Preference.class));
    }

    @Test
    public void expiredAccountIsResetToSetupWithItsMessage() throws Exception {
        // nanoTime makes the address unique, so registering doesn't collide with an account made
        // by an earlier run against the same server.
        String email = "expired-" + System.nanoTime() + "@example.com";
        LmsTestSupport.registerOnServer(email);
        LmsTestSupport.server().expireAccount(email);
        LogInPageActivity login = openLogin();
        logIn(login, email, LmsTestSupport.NEW_USER_PASSWORD);

        Intent toSetup = nextStartedActivity(login, SetupActivity.class);
        // 0 is the default for a missing extra, so reading 1 shows BYTECASTING_EXPIRED was set on
        // the intent.
        assertEquals(1, toSetup.getIntExtra("BYTECASTING_EXPIRED", 0));
        assertEquals(0, Preference.count(Preference.class));
        // Building setup with that intent shows the expiry message as a toast.
        Robolectric.buildActivity(SetupActivity.class, toSetup).setup();
        assertEquals("Your account has been expired Please contact admin to regain access", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldAppVersionIsResetToSetupWithItsMessage() {
        LogInPageActivity login = openLogin();
        LmsTestSupport.server().setMinimumVersion("4");
        try {
            logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
            Intent toSetup = nextStartedActivity(login, SetupActivity.class);
            // Here the extra checked is VERSION_EROOR, set to 1; the toast then carries the update
            // message.
            assertEquals(1, toSetup.getIntExtra("VERSION_EROOR", 0));
            assertEquals(0, Preference.count(Preference.class));
            Robolectric.buildActivity(SetupActivity.class, toSetup).setup();
            assertEquals("You are using an unsupported, older version of the app. Please update your app to regain access",
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally clears the minimum even when an assertion fails, so the setting doesn't
            // reach later tests that use the server.
            LmsTestSupport.server().setMinimumVersion(null);
        }
    }
}
