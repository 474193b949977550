/*
 * Checks the Ask Expert screen under Robolectric, reached by signing in, building MainActivity and
 * opening the drawer entry before each test. The first test reads each synced query's status from
 * the list. It then opens the response screen for an answered query and for an open one. The
 * second test goes from the list's ask button to the post screen, tries empty fields, submits a
 * valid query and reloads the list to find it. Because Robolectric does not launch started
 * activities, each next screen is built by hand from the intent MainActivity last started.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.click;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.nextStartedActivity;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.type;
import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post.AskExpertPost;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response.AskExpertResponse;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AskExpertFragmentTest {

    /**
     * Drawer tag handed to openDrawerEntry to pick the Ask Expert entry.
     */
    private static final int ASK_EXPERT_TAG = 9;

    /**
     * The controller is kept, not just the activity, so the second test can pause and resume the
     * main screen to make it reload its list.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void openAskExpert() {
        // Sign-in runs before the activity is built and set up, so the main screen starts from a
        // signed-in state.
        LmsTestSupport.signIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        LmsTestSupport.openDrawerEntry(mMain.get(), ASK_EXPERT_TAG);
    }

    /** The row of the list whose subject is the given one. */
    private View row(String subject) {
        // Scans the adapter rather than the on-screen children, so a row is found whether or not
        // it has been laid out.
        ListView list = mMain.get().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh view is bound for each position with no convertView; with duplicate subjects
            // the first matching row is returned.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.subject_query)).getText().toString().equals(subject)) {
                return row;
            }
        }
        // An absent subject fails the test and names the subject.
        throw new AssertionError("no query " + subject);
    }

    /**
     * Reads a TextView inside a list row; the overload below does the same on the response
     * activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(AskExpertResponse screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void syncedQueriesAreListedOpenOrClosedAndShowTheirReply() {
        // One synced query is closed and one open, which sets what the response screens below must
        // show.
        assertEquals("Closed", text(row("Ladder safety"), R.id.statusString));
        assertEquals("Open", text(row("Glove sizes"), R.id.statusString));

        // Clicking a row starts AskExpertResponse; the intent is taken from the main screen's
        // started activities and used to build that screen.
        row("Ladder safety").performClick();
        AskExpertResponse answered = Robolectric.buildActivity(AskExpertResponse.class,
                nextStartedActivity(mMain.get(), AskExpertResponse.class)).setup().get();
        assertEquals("How often should ladders be inspected?", text(answered, R.id.query));
        // The reply is trimmed before comparing, so whitespace around the shown response does not
        // matter.
        assertEquals("Before each use, and formally every six months.", text(answered, R.id.response).trim());
        assertEquals("Sam Expert", text(answered, R.id.responder));

        row("Glove sizes").performClick();
        AskExpertResponse open = Robolectric.buildActivity(AskExpertResponse.class,
                nextStartedActivity(mMain.get(), AskExpertResponse.class)).setup().get();
        // An open query shows a placeholder text, and its response label is hidden rather than
        // left empty.
        assertEquals("No response yet", text(open, R.id.response));
        assertEquals(View.GONE, open.findViewById(R.id.responseLabel).getVisibility());
    }

    @Test
    public void aPostedQueryIsAddedToTheListAndAnEmptyFieldIsRefused() {
        // The ask button starts AskExpertPost, built here from that intent.
        click(mMain.get(), R.id.askYourQuery);
        Intent toPost = nextStartedActivity(mMain.get(), AskExpertPost.class);
        AskExpertPost post = Robolectric.buildActivity(AskExpertPost.class, toPost).setup().get();

        // The subject is filled and the query left empty, so the query message is expected; then
        // the fields are swapped to get the subject message.
        type(post, R.id.subject_query, "Fire exits");
        click(post, R.id.askButton);
        assertEquals("Please enter a valid query and try again!", ShadowToast.getTextOfLatestToast());
        type(post, R.id.query, "Where is the nearest fire exit?");
        type(post, R.id.subject_query, "");
        click(post, R.id.askButton);
        assertEquals("Please enter a valid subject and try again!", ShadowToast.getTextOfLatestToast());
        // After a refusal the button stays enabled, so the user can correct and resend.
        assertTrue(post.findViewById(R.id.askButton).isEnabled());

        type(post, R.id.subject_query, "Fire exits");
        click(post, R.id.askButton);
        // A valid submission disables the button at once; the screen finishes later, so the test
        // polls isFinishing before reading the success toast.
        assertFalse(post.findViewById(R.id.askButton).isEnabled());
        waitUntil(post::isFinishing);
        assertEquals("Query has been submitted", ShadowToast.getTextOfLatestToast());

        // Pause then resume makes the main screen refresh, after which the new query appears as
        // Open.
        mMain.pause().resume();
        assertEquals("Open", text(row("Fire exits"), R.id.statusString));
    }
}
