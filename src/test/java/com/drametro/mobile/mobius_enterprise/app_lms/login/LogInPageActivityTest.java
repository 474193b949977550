package com.drametro.mobile.mobius_enterprise.app_lms.login;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInPageActivityTest {

    /** Sets up the organisation through the setup screen and opens the login screen it leads to. */
    static LogInPageActivity openLogin() {
        LmsTestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(setup, R.id.organization_name, LmsTestSupport.ORGANISATION);
        type(setup, R.id.organization_code, LmsTestSupport.PASSCODE);
        click(setup, R.id.send);
        Intent toLogin = nextStartedActivity(setup, LogInPageActivity.class);
        return Robolectric.buildActivity(LogInPageActivity.class, toLogin).setup().get();
    }

    private static String message(LogInPageActivity login) {
        return ((TextView) login.findViewById(R.id.message)).getText().toString();
    }

    private static void logIn(LogInPageActivity login, String user, String password) {
        type(login, R.id.login_page_light_login_text, user);
        type(login, R.id.login_page_light_login_password, password);
        click(login, R.id.login);
    }

    /** Adds a user on the stand-in (its register route), so that a test may expire it alone. */
    private static void registerOnServer(String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LmsTestSupport.server().baseUrl()
                + "index.php?r=mobile/api_v3/jxRegisterUser").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"fullName\":\"Ex Pired\",\"email\":\"" + email + "\",\"mobileNo\":\"1\","
                    + "\"password\":\"pw\",\"confirmPassword\":\"pw\"}").getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensWelcome() {
        LogInPageActivity login = openLogin();
        // FORGOT_PASSWORD comes with the first login, so before it the link is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.forgot_password).getVisibility());
        logIn(login, LmsTestSupport.USER, "wrong");
        waitUntil(() -> message(login).equals("Invalid username or password."));

        logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
        nextStartedActivity(login, WelcomeActivity.class);
    }

    @Test
    public void fiveTapsOnTheLogoOpenTheDomainEditorWhoseSaveMovesTheLogin() {
        LogInPageActivity login = openLogin();
        String serverUrl = LMP.getInstance().getDomainName();
        for (int i = 0; i < 5; i++) {
            click(login, R.id.logo);
        }
        EditText domain = login.findViewById(R.id.domain);
        assertEquals(View.VISIBLE, domain.getVisibility());
        assertEquals(serverUrl, domain.getText().toString());

        // Pointed at a port where nothing listens, the next login fails there.
        domain.setText("http://127.0.0.1:9/");
        click(login, R.id.save);
        assertEquals("http://127.0.0.1:9/", LMP.getInstance().getDomainName());
        logIn(login, LmsTestSupport.USER, LmsTestSupport.PASSWORD);
        waitUntil(() -> login.findViewById(R.id.login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());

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
        assertEquals(0, Preference.count(Preference.class));
    }

    @Test
    public void expiredAccountIsResetToSetupWithItsMessage() throws Exception {
        String email = "expired-" + System.nanoTime() + "@example.com";
        registerOnServer(email);
        LmsTestSupport.server().expireAccount(email);
        LogInPageActivity login = openLogin();
        logIn(login, email, "pw");

        Intent toSetup = nextStartedActivity(login, SetupActivity.class);
        assertEquals(1, toSetup.getIntExtra("BYTECASTING_EXPIRED", 0));
        assertEquals(0, Preference.count(Preference.class));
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
            assertEquals(1, toSetup.getIntExtra("VERSION_EROOR", 0));
            assertEquals(0, Preference.count(Preference.class));
            Robolectric.buildActivity(SetupActivity.class, toSetup).setup();
            assertEquals("You are using an unsupported, older version of the app. Please update your app to regain access",
                    ShadowToast.getTextOfLatestToast());
        } finally {
            LmsTestSupport.server().setMinimumVersion(null);
        }
    }
}
