package com.drametro.mobile.mobius_enterprise.app_lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lmsstub.LmsStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the LMS stand-in on 127.0.0.1, signing in through the real screens,
 * waiting for the app's background work, and running the services that the app starts.
 */
public final class LmsTestSupport {

    public static final String ORGANISATION = "Demo Academy";
    public static final String PASSCODE = "1234";
    public static final String USER = "learner";
    public static final String PASSWORD = "secret";
    /** The password of the users that {@link #registerOnServer} adds. */
    public static final String NEW_USER_PASSWORD = "pw";

    private static LmsStubServer sServer;

    private LmsTestSupport() {
    }

    /** The stand-in server, started on first use; the app's setup URL points at it. */
    public static synchronized LmsStubServer server() {
        try {
            if (sServer == null) {
                // The server is started once and shared by every test until freshServer stops it.
                sServer = LmsStubServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The property is set on every call, so it follows the server that freshServer put in
        // place.
        System.setProperty("lms.setupUrl", sServer.setupUrl());
        return sServer;
    }

    /** A new stand-in with only its seed data, so that no other test's uploads are seen. */
    public static synchronized LmsStubServer freshServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        return server();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds; fails
     * after 30 seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // idleFor advances the paused main-looper clock and runs what has fallen due. The
            // sleep gives background threads real time. Without the first, delayed callbacks never
            // run; without the second, the loop only spins.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs what the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts another screen and returns the intent that it used;
     * the runtime permission dialogs that it asks for on the way are passed over.
     */
    public static Intent nextStartedActivity(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Each call takes the intent off the queue. Intents without a component, such as
            // permission requests, are dropped until a screen is started.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Clicks a view of the activity and lets the main looper run what the click posted (the
     * ButterKnife listeners accept the next click only after that).
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this idle, a second click on the same screen would be ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an EditText of the activity. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills in the setup screen and sends it, the user allowing what the screen asks for; returns
     * the setup screen.
     */
    public static SetupActivity sendSetup(String organisation, String passcode) {
        server();
        // Permissions are granted before the screen is built, so its checks pass and no dialog
        // waits for an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        type(setup, R.id.organization_name, organisation);
        type(setup, R.id.organization_code, passcode);
        click(setup, R.id.send);
        return setup;
    }

    /** Sets up the organisation through the setup screen and opens the login screen it leads to. */
    public static LogInPageActivity openLogin() {
        Intent toLogin = nextStartedActivity(sendSetup(ORGANISATION, PASSCODE), LogInPageActivity.class);
        return Robolectric.buildActivity(LogInPageActivity.class, toLogin).setup().get();
    }

    /** Fills in the login screen and presses its login button. */
    public static void logIn(LogInPageActivity login, String user, String password) {
        type(login, R.id.login_page_light_login_text, user);
        type(login, R.id.login_page_light_login_password, password);
        click(login, R.id.login);
    }

    /** Logs in on the login screen and waits for the welcome screen's first download to complete. */
    public static void logInAndWelcome(LogInPageActivity login, String user, String password) {
        logIn(login, user, password);
        Intent toWelcome = nextStartedActivity(login, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        View getStarted = welcome.findViewById(R.id.getStarted);
        // The get-started button appears once the first download has completed.
        waitUntil(() -> getStarted.getVisibility() == View.VISIBLE);
    }

    /**
     * Sets up the organisation on a fresh stand-in, logs in as the learner and waits for the
     * first download to complete, all through the real screens; MainActivity can be started afterwards.
     */
    public static void signIn() {
        freshServer();
        logInAndWelcome(openLogin(), USER, PASSWORD);
    }

    /**
     * Adds a user on the stand-in through its register route, with {@link #NEW_USER_PASSWORD}, so
     * that a test may expire it or upload as it alone.
     */
    public static void registerOnServer(String email) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl()
                    + "index.php?r=mobile/api_v3/jxRegisterUser").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // The e-mail is put into the JSON as it stands, so it must hold no quote or
                // backslash.
                out.write(("{\"fullName\":\"Nora New\",\"email\":\"" + email + "\",\"mobileNo\":\"1\",\"password\":\""
                        + NEW_USER_PASSWORD + "\",\"confirmPassword\":\"" + NEW_USER_PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response sends the request and waits for it. An HTTP error status throws
            // IOException here.
            connection.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a user of its own on the stand-in and signs in as it through the setup, login and
     * welcome screens, so that what a test uploads reaches no other test; returns its e-mail.
     */
    public static String signInAsNewUser() {
        // nanoTime makes each address differ within one run of the tests.
        String email = "user-" + System.nanoTime() + "@example.com";
        registerOnServer(email);
        logInAndWelcome(openLogin(), email, NEW_USER_PASSWORD);
        return email;
    }

    /** The fragment that the main screen shows now. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicks the drawer's row at this position as the user does, lets the main looper run what
     * the click posted and returns the fragment then shown.
     */
    public static Fragment openDrawerRow(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.list_view);
        // The row's view is null; the click listener gets the position and the adapter's id.
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /**
     * Opens the drawer entry with this tag (the first, where entries share it), as
     * {@link #openDrawerRow} does, and returns the fragment then shown.
     */
    public static Fragment openDrawerEntry(MainActivity main, int tag) {
        ListView drawer = main.findViewById(R.id.list_view);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The adapter's item id is the entry's tag.
            if (drawer.getItemIdAtPosition(i) == tag) {
                return openDrawerRow(main, i);
            }
        }
        throw new AssertionError("no drawer entry with tag " + tag);
    }

    /**
     * Runs each service that the app started, as Android would, until none is left. An
     * IntentService's work runs here on the main thread, so the results that it hands back are
     * taken on the main thread as the app expects.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Each intent is taken off the queue, so services that a running service starts are run
        // too. The loop ends when none is queued.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // handleIntent runs onHandleIntent synchronously on this thread.
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Idling after each service delivers the results it posted before the next service
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}
