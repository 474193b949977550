/*
 * Checks the forgotten-password flow reached from the login screen. After a sign-in the link is
 * visible, and the reset screen shows the server's answer for a known address in green and for an
 * unknown one in red.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void linkShownByThePreferenceSendsTheResetForKnownAndUnknownAddresses() {
        // Signing in comes first because the link's visibility depends on a preference that
        // arrives with a login.
        LmsTestSupport.signIn();
        // Logged out (as the drawer's logout leaves it): the login screen shows again.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putBoolean("isLoggedIn", false).commit();
        // The flag was written with commit(), which returns only after the write, so the screen
        // built here already sees the user as logged out.
        LogInPageActivity login = Robolectric.buildActivity(LogInPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_password).getVisibility());
        click(login, R.id.forgot_password);

        // The intent started by the link is used to build the reset screen, as the system would.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                nextStartedActivity(login, ForgotPasswordActivity.class)).setup().get();
        TextView message = forgot.findViewById(R.id.message);
        type(forgot, R.id.email_address, "learner@example.com");
        click(forgot, R.id.reset);
        // The answer arrives asynchronously, so the message is polled; a known address yields the
        // sent message in rgb(12, 118, 0).
        waitUntil(() -> message.getText().toString().startsWith("A link to reset your password has been sent"));
        assertEquals(Color.rgb(12, 118, 0), message.getCurrentTextColor());

        type(forgot, R.id.email_address, "nobody@example.com");
        // The second click is made only once the button is enabled again after the first request.
        waitUntil(() -> forgot.findViewById(R.id.reset).isEnabled());
        click(forgot, R.id.reset);
        waitUntil(() -> message.getText().toString().equals("No account uses the e-mail address nobody@example.com."));
        // An unknown address gets a message that names it, shown in red.
        assertEquals(Color.RED, message.getCurrentTextColor());
    }
}
