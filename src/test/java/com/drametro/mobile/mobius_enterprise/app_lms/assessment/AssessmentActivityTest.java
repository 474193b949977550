/*
 * Plays a whole paper through AssessmentActivity, started from the intent that
 * AssessmentSessionsFragmentTest.downloadAndPlay returns after downloading the paper and pressing
 * Play. The helpers act on the answer fragment's RecyclerView found inside answer_container.
 * Before any row is read it is laid out, and tap, checked and match then locate rows by their
 * text. marked reads the answer saved in UserPaperAllocated for the attempt whose upr_id the
 * activity's intent carries, so each answer can be checked after Next saves it. The first test
 * answers all six question types and checks the result dialog, the stored status and the
 * leaderboard. The second test reopens a paused attempt, lets time run out with the upload
 * failing, and then resends.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.MtfAdapter;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.SimpleItemTouchHelperCallback;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragmentTest;
import com.drametro.mobile.mobius_enterprise.app_lms.leaderboard.LeaderboardActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LeaderboardModel;
import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Takes the seed's paper 201 (section Basics: multiple choice, single choice, true/false; section
 * Practice: match the following, fill in the blank, descriptive) against the stand-in, which scores
 * it from the uploaded answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentActivityTest {

    /**
     * Held so the second test can pause, stop and destroy the activity before reopening it with
     * the same intent.
     */
    private ActivityController<AssessmentActivity> controller;
    private AssessmentActivity activity;

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(AssessmentActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, so the next read sees
     * the updated screen.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first RecyclerView found in pre-order, or null when the
     * tree has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The answer fragment's rows, laid out. */
    private RecyclerView rows() {
        // Measuring with zero specs and laying out 1000 by 10000 binds every row, and
        // findViewHolderForAdapterPosition only returns holders for laid-out rows.
        RecyclerView list = findList(activity.findViewById(R.id.answer_container));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /**
     * Relies on rows() having laid the list out; a position with no bound holder has no view to
     * read.
     */
    private static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /** Taps the option rows with these texts. */
    private void tap(int textId, String... options) {
        // The inner loop keeps scanning after a hit, so every row with that text is clicked;
        // tap(R.id.answer, "Hard hat", "Safety gloves") clicks two rows.
        RecyclerView list = rows();
        for (String option : options) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (rowText(list, i, textId).equals(option)) {
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    // The list is laid out again after each click, because a tap can rebind rows
                    // and stale holders would be read.
                    list = rows();
                }
            }
        }
    }

    /**
     * Reads the first row with the given text; buttonId picks the compound button, which is
     * checkbox for multiple choice and radio for single choice and true/false in these tests.
     */
    private boolean checked(int textId, String option, int buttonId) {
        RecyclerView list = rows();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(list, i, textId).equals(option)) {
                return ((CompoundButton) list.findViewHolderForAdapterPosition(i).itemView.findViewById(buttonId)).isChecked();
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Drags right items until each sits opposite its left item, as the user does by long-press. */
    private void match(List<String> left, List<String> right) {
        RecyclerView list = rows();
        // The adapter holds the left items in its first half and the right items in its second
        // half; with six rows n is 3, left at 0 to 2 and right at 3 to 5.
        int n = list.getAdapter().getItemCount() / 2;
        for (int i = 0; i < n; i++) {
            // Finds the right item that must face left row i; a left row reading "Cut" is index 1
            // in left, so "Bandage" is wanted.
            String wanted = right.get(left.indexOf(rowText(list, i, R.id.text)));
            // Only the right half is searched, since left items never move.
            for (int j = n; j < 2 * n; j++) {
                if (rowText(list, j, R.id.text).equals(wanted)) {
                    // A drag passes one row at a time.
                    for (int k = j; k > n + i; k--) {
                        ((MtfAdapter) list.getAdapter()).onItemMove(k, k - 1);
                    }
                    // Moving the wanted item from j to n+i pushes the rows between down by one;
                    // for i 0 and j 5 the moves are 5 to 4, then 4 to 3. The list is then laid out
                    // again for the next i.
                    list = rows();
                    break;
                }
            }
        }
    }

    /**
     * The search is scoped to answer_container so the EditText of the current answer fragment is
     * the one set.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(R.id.answer_container).findViewById(id)).setText(text);
    }

    /**
     * get(0) expects the question to have a saved row for this attempt; an upr_id missing from the
     * intent gives -1 and no row.
     */
    private String marked(long questionId) {
        long uprId = activity.getIntent().getLongExtra("upr_id", -1);
        return UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=? and question_id=?",
                String.valueOf(uprId), String.valueOf(questionId)).get(0).markedAnswers;
    }

    /**
     * Gets past the instructions screen and the first section's header before the first question
     * shows.
     */
    private void startPaper() {
        open(AssessmentSessionsFragmentTest.downloadAndPlay());
        assertEquals("Answer every question. You may go back to earlier questions.", text(R.id.instructions));
        click(R.id.start_test);
        assertEquals("Basics", text(R.id.section_header));
        assertEquals("Choose the right answers.", text(R.id.section_instructions));
        click(R.id.continue_section);
    }

    /**
     * The result dialog appears only after the upload and scoring finish, so this polls until the
     * latest dialog is a showing AlertDialog.
     */
    private Dialog waitForResult() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyQuestionTypeIsAnsweredSubmittedScoredAndRanked() throws Exception {
        startPaper();
        assertEquals("Question 1 of 3", text(R.id.question_number));
        assertEquals("Which of these are personal protective equipment?", text(R.id.question));
        // The first media button is labelled IMAGE, and clicking it puts an ImageView into
        // media_frame.
        ViewGroup media = activity.findViewById(R.id.media_buttons);
        assertEquals("IMAGE", ((TextView) media.getChildAt(0)).getText().toString());
        media.getChildAt(0).performClick();
        assertTrue(((ViewGroup) activity.findViewById(R.id.media_frame)).getChildAt(0) instanceof ImageView);
        tap(R.id.answer, "Hard hat", "Safety gloves");
        click(R.id.next);
        // The selection is saved when Next is pressed, as a JSON object holding one entry for each
        // chosen option.
        assertEquals("{\"4011\":4011,\"4012\":4012}", marked(401));

        // Two taps on a single-choice question leave only one id stored.
        tap(R.id.answer1, "Your best friend", "The site emergency line");
        click(R.id.next);
        assertEquals("{\"4021\":4021}", marked(402));

        assertEquals("True / False", text(R.id.question_type));
        tap(R.id.answer1, "False");
        // On the last question of a section Next reads Submit.
        assertEquals("Submit", text(R.id.next));
        // Going back and forward again keeps the earlier radio choices.
        click(R.id.prev);
        assertTrue(checked(R.id.answer1, "The site emergency line", R.id.radio));
        click(R.id.next);
        assertTrue(checked(R.id.answer1, "False", R.id.radio));
        click(R.id.next);
        assertEquals("{\"4032\":4032}", marked(403));

        // Submitting the last Basics question moves on to the Practice section's header.
        assertEquals("Practice", text(R.id.section_header));
        click(R.id.continue_section);
        assertEquals("Match the following", text(R.id.question_type));
        match(Arrays.asList("Fire", "Cut", "Chemical spill"), Arrays.asList("Extinguisher", "Bandage", "Absorbent pad"));
        RecyclerView pairs = rows();
        // The callback is built with no adapter, since only canDropOver is exercised; position 3
        // is the first right item.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(null);
        // A right item may not be dropped among the left ones, only further among the right.
        assertFalse(drag.canDropOver(pairs, pairs.findViewHolderForAdapterPosition(3), pairs.findViewHolderForAdapterPosition(2)));
        assertTrue(drag.canDropOver(pairs, pairs.findViewHolderForAdapterPosition(3), pairs.findViewHolderForAdapterPosition(4)));
        click(R.id.next);
        // Match answers are stored as a JSON array of three left/right id pairs.
        assertEquals(3, new JSONArray(marked(404)).length());
        assertTrue(marked(404).contains("\"left_id\":\"L4041\",\"right_id\":\"R4041\""));

        assertEquals("Always wear a ______ in the warehouse.", text(R.id.question));
        // Surrounding spaces are trimmed before the blank's answer is stored.
        type(R.id.fitbResponse, " hard hat ");
        click(R.id.next);
        assertEquals("{\"foo\":\"hard hat\"}", marked(405));

        type(R.id.descriptiveAnswer, "Walk to the nearest exit and wait at the assembly point.");
        click(R.id.next);
        // A descriptive answer is stored as plain text, not JSON.
        assertEquals("Walk to the nearest exit and wait at the assembly point.", marked(406));

        // Next on the last question submits the paper and scores it from the uploaded answers.
        AlertDialog result = (AlertDialog) waitForResult();
        String message = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Result: Passed\nScore: 10 / 10"));
        // The attempt's record carries status 4 once the result is shown.
        assertEquals(4, UserPaperRecord.findById(UserPaperRecord.class, activity.getIntent().getLongExtra("upr_id", -1)).status);

        // The neutral button opens the leaderboard. Its HttpIntentService is only recorded by
        // Robolectric, so runStartedServices must run it before the list has rows.
        result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent toLeaderboard = LmsTestSupport.nextStartedActivity(activity, LeaderboardActivity.class);
        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class, toLeaderboard).setup().get();
        assertEquals(HttpIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        LmsTestSupport.runStartedServices();
        assertEquals("Safety Quiz", ((TextView) leaderboard.findViewById(R.id.assessmentName)).getText().toString());
        ListView users = leaderboard.findViewById(R.id.leaderboardListView);
        assertEquals("Lena Learner", ((LeaderboardModel) users.getAdapter().getItem(0)).getUserName());
    }

    @Test
    public void pausedPaperResumesWhereItStoppedTimeRunsOutAndAFailedUploadIsSentAgain() {
        startPaper();
        // One of two answers is saved with Next, and then the test goes back to question 1.
        tap(R.id.answer, "Hard hat");
        click(R.id.next);
        assertEquals("Question 2 of 3", text(R.id.question_number));
        click(R.id.prev);
        Intent intent = activity.getIntent();
        // Tearing the activity down and reopening it with the same intent stands for leaving the
        // paper and returning.
        controller.pause().stop().destroy();

        open(intent);
        // A resumed attempt skips the instructions and restores the saved checkbox states.
        assertEquals(View.GONE, activity.findViewById(R.id.instructions_layout).getVisibility());
        click(R.id.continue_section);
        assertEquals("Question 1 of 3", text(R.id.question_number));
        assertTrue(checked(R.id.answer, "Hard hat", R.id.checkbox));
        assertFalse(checked(R.id.answer, "Safety gloves", R.id.checkbox));
        // This tap is not followed by Next, so only the timeout can save it.
        tap(R.id.answer, "Safety gloves");

        // instance_url is pointed at port 1 on the local host so the upload fails; the original
        // value is kept to put back.
        Preference domain = Preference.find(Preference.class, "variable=?", "instance_url").get(0);
        String url = domain.value;
        domain.value = "http://127.0.0.1:1/";
        domain.save();
        // Moving the main looper's clock forward 15 minutes lets the paper's time run out, which
        // saves the pending selection, as the marked answer with both ids shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals("{\"4011\":4011,\"4012\":4012}", marked(401));
        // The status layout shows at once; sync_again appears only after the failed upload, hence
        // the polling.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_layout).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.sync_again).getVisibility() == View.VISIBLE);

        domain.value = url;
        domain.save();
        // With the address restored, sync_again resends and the result arrives.
        click(R.id.sync_again);
        AlertDialog result = (AlertDialog) waitForResult();
        String message = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
        // Only question 1 was answered, so the score is 2 of 10 and the result is Failed.
        assertTrue(message, message.contains("Result: Failed\nScore: 2 / 10"));
    }
}
