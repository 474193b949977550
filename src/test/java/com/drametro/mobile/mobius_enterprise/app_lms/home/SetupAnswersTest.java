/*
 * Drives the setup screen against the test server and checks how it handles each kind of answer: a
 * rejection, a reply without setup data, a full answer and a second organisation's answer. Each
 * test enters an organisation name and passcode, either through LmsTestSupport.sendSetup or by
 * typing, and presses send. It then waits either for a message on the screen or for
 * LogInPageActivity to start. Stored results are read back through the LMP singleton, and the logo
 * is checked as a decodable file on external storage.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupAnswersTest {

    @Test
    public void unknownOrganisationGetsTheServersMessage() {
        // A passcode that the server does not accept for the shared test organisation.
        SetupActivity setup = LmsTestSupport.sendSetup(LmsTestSupport.ORGANISATION, "9999");
        TextView message = setup.findViewById(R.id.message);
        // The server's own rejection text is shown as it came; waitUntil polls because the reply
        // is shown only after sendSetup returns.
        waitUntil(() -> message.getText().toString().equals("Unknown organisation name or wrong passcode."));
        // The send button is enabled again after the failure, so the user can retry.
        assertTrue(setup.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void answerWithoutSetupDataKeepsTheSetupScreen() {
        // The login address, which answers an error whose message has no "system" entry.
        System.setProperty("lms.setupUrl", LmsTestSupport.server().baseUrl() + "index.php?r=mobile/api_v1/jxAuthenticate");
        // Built and filled in directly, so the overridden setup address set above is the one used.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(setup, R.id.organization_name, LmsTestSupport.ORGANISATION);
        type(setup, R.id.organization_code, LmsTestSupport.PASSCODE);
        click(setup, R.id.send);
        TextView message = setup.findViewById(R.id.message);
        // Without setup data the screen falls back to the generic server_error string instead of
        // any text from the reply.
        waitUntil(() -> message.getText().toString().equals(setup.getString(R.string.server_error)));
        assertTrue(setup.findViewById(R.id.send).isEnabled());
        // The screen stays open: it does not finish and does not move on to login.
        assertFalse(setup.isFinishing());
    }

    @Test
    public void answerIsStoredAndTheLogoFetched() {
        // The device's Download folder, which the logo goes under.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // The main thread's guard against network calls, which the logo's download leaves in place.
        StrictMode.ThreadPolicy guard = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
        // Installed before sending, so any change the setup flow makes to the thread policy shows
        // up in the comparison below.
        StrictMode.setThreadPolicy(guard);
        SetupActivity setup = LmsTestSupport.sendSetup(LmsTestSupport.ORGANISATION, LmsTestSupport.PASSCODE);
        // Setup has succeeded once the login screen is started.
        nextStartedActivity(setup, LogInPageActivity.class);
        // Policies are compared by their string form, so the same guard must still be in place
        // after the flow.
        assertEquals(guard.toString(), StrictMode.getThreadPolicy().toString());
        // Restored to LAX so the network guard does not carry over into the checks below or into
        // later tests.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

        LMP lmp = LMP.getInstance();
        // The stored domain is the test server's base URL, and the answer's label, colours and
        // username label are kept as preferences.
        assertEquals(LmsTestSupport.server().baseUrl(), lmp.getDomainName());
        assertEquals("Demo Academy", lmp.getPreference("label"));
        assertEquals("#1565C0", lmp.getPreference("COLOR_THEME"));
        assertEquals("#FFFFFF", lmp.getPreference("COLOR_TEXT"));
        assertEquals("Username or e-mail", lmp.getPreference("company_username_label"));
        // Saved under the Download folder created above; decodeFile returns null when the file is
        // missing or is not an image, so a non-null bitmap shows the logo was fetched.
        File logo = new File(Environment.getExternalStorageDirectory(), "Download/LMSAPP/logo.png");
        assertNotNull(BitmapFactory.decodeFile(logo.getPath()));
    }

    @Test
    public void demoOrganisationStoresItsOwnAnswer() {
        // A second organisation with a different answer, which shows that the stored values come
        // from the answer for the organisation that was sent.
        SetupActivity setup = LmsTestSupport.sendSetup("demo-org", "ORG_KEY_PLACEHOLDER");
        nextStartedActivity(setup, LogInPageActivity.class);
        assertEquals("http://dev.example/~devuser/atum-barium/", LMP.getInstance().getDomainName());
        assertEquals("Demo", LMP.getInstance().getPreference("label"));
        // For this organisation, logo_url reads back as the text "not present".
        assertEquals("not present", LMP.getInstance().getPreference("logo_url"));
    }
}
