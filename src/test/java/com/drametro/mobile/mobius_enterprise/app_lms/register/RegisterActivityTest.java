/*
 * Drives registration end to end through the real screens: one helper opens the register form from
 * the login screen's link, another fills and submits it, and the tests check what follows. With a
 * valid form, the request runs in a started service, then the login screen opens prefilled and its
 * login reaches the welcome screen. With mismatched passwords, the form only shows an error and
 * starts no service.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** Sets up the organisation, then follows the login screen's register link. */
    private static RegisterActivity openRegister() {
        LogInPageActivity login = LmsTestSupport.openLogin();
        click(login, R.id.register);
        // The activity is built from the intent the login screen started, so it receives whatever
        // extras that screen attached.
        return Robolectric.buildActivity(RegisterActivity.class, nextStartedActivity(login, RegisterActivity.class)).setup().get();
    }

    /**
     * Name and mobile number are fixed, so only the e-mail and the two password fields vary per
     * test; the final click submits the form.
     */
    private static void fill(RegisterActivity register, String email, String password, String confirm) {
        type(register, R.id.fullName, "Nina Newcomer");
        type(register, R.id.email, email);
        type(register, R.id.mobileno, "5550199");
        type(register, R.id.password, password);
        type(register, R.id.confirmpassword, confirm);
        click(register, R.id.register);
    }

    @Test
    public void registeredUserCanLogInWithTheFilledInLogin() {
        RegisterActivity register = openRegister();
        // The nanosecond suffix gives repeated runs distinct addresses to register.
        String email = "nina-" + System.nanoTime() + "@example.com";
        fill(register, email, "s3cret", "s3cret");
        // The submitted form hands the request to a started service (the mismatch test checks that
        // none starts), so that service is run here before the next screen is looked up.
        LmsTestSupport.runStartedServices();

        Intent toLogin = nextStartedActivity(register, LogInPageActivity.class);
        assertEquals("Registration successful. Log in with your e-mail address.", ShadowToast.getTextOfLatestToast());
        LogInPageActivity login = Robolectric.buildActivity(LogInPageActivity.class, toLogin).setup().get();
        assertEquals(email, ((EditText) login.findViewById(R.id.login_page_light_login_text)).getText().toString());
        assertEquals("s3cret", ((EditText) login.findViewById(R.id.login_page_light_login_password)).getText().toString());
        click(login, R.id.login);
        nextStartedActivity(login, WelcomeActivity.class);
    }

    @Test
    public void mismatchedPasswordIsRefusedOnTheForm() {
        RegisterActivity register = openRegister();
        fill(register, "mismatch@example.com", "one", "two");
        assertEquals(register.getString(R.string.error_password_mismatch), ShadowToast.getTextOfLatestToast());
        // A null next started service shows the check stopped the request on the form itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
