/*
 * Covers the first-run setup screen. The tests check that the launcher resolves to it inside an
 * LMP application, that an organisation name and passcode lead to the login screen with the test
 * server as the stored domain, and that an empty name shows the matching error message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void launcherWithLmpShowsTheSetupScreen() throws Exception {
        // A launcher intent limited to this package, so the query below returns only this app's
        // entry activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken; the next assertion requires it to be SetupActivity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SetupActivity.class.getName(), launcher.activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof LMP);

        // Building with the launcher intent starts the screen the way a launcher tap would.
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.organization_name));
        assertNotNull(activity.findViewById(R.id.organization_code));
        // The send button is enabled before anything is typed.
        assertTrue(activity.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void organisationAndPasscodeReachTheLoginScreen() {
        // The test server is obtained before the screen is built; its return value isn't used
        // here.
        LmsTestSupport.server();
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(activity, R.id.organization_name, LmsTestSupport.ORGANISATION);
        type(activity, R.id.organization_code, LmsTestSupport.PASSCODE);
        click(activity, R.id.send);

        // The send must have started the login screen; the returned intent isn't needed.
        nextStartedActivity(activity, LogInPageActivity.class);
        // The domain the app stores after setup is the test server's base URL.
        assertEquals(LmsTestSupport.server().baseUrl(), LMP.getInstance().getDomainName());
    }

    @Test
    public void emptyOrganisationNameShowsTheCodesMessage() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Only the passcode is typed, so the name check fails and the message field shows the
        // string resource for a missing organisation name.
        type(activity, R.id.organization_code, LmsTestSupport.PASSCODE);
        click(activity, R.id.send);

        assertEquals(activity.getString(R.string.error_input_org_name),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }
}
