package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssessmentSessionsFragmentTest {

    /**
     * The standalone paper of the seed (paper 201, every question type, one image), at most three
     * attempts on the stand-in: the tests that download it also submit it, so that each starts
     * from no open attempt.
     */
    public static final long PAPER_TRAINING_OBJECT = 1003;

    /**
     * Drawer entry tag passed to openDrawerEntry for the Assessments list.
     */
    private static final int ASSESSMENTS_TAG = 2;

    /** Signs in, opens the drawer's Assessments and returns the main screen. */
    public static MainActivity openAssessments() {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LmsTestSupport.openDrawerEntry(main, ASSESSMENTS_TAG);
        return main;
    }

    /**
     * Lays the list out so row 0 has a holder; the paper is expected in the first card.
     */
    public static TextView card(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.recyclerViewAssessments);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** Downloads the paper and its media from its card, as the user does. */
    public static void download(MainActivity main) {
        // The download asks for confirmation, and the positive button starts it.
        card(main, R.id.start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Downloads run as started services that Robolectric does not run on its own, so they are
        // run on every poll until the play icon shows.
        waitUntil(() -> {
            LmsTestSupport.runStartedServices();
            return card(main, R.id.playIcon).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Downloads the paper with its media from the Assessments list, presses Play and returns the
     * intent that starts the assessment.
     */
    public static Intent downloadAndPlay() {
        MainActivity main = openAssessments();
        assertEquals("Safety Quiz", card(main, R.id.name).getText().toString());
        assertEquals("Download", card(main, R.id.start).getText().toString());
        download(main);
        // The paper's media file must be on disk before the paper is played.
        assertTrue(FileUtils.isDocumentPresent(601));

        card(main, R.id.playIcon).performClick();
        Intent intent = LmsTestSupport.nextStartedActivity(main, AssessmentActivity.class);
        // The intent carries the seed's paper id and name for the assessment screen.
        assertEquals(201, intent.getLongExtra("paper_id", -1));
        assertEquals("Safety Quiz", intent.getStringExtra("paper_name"));
        return intent;
    }

    @Test
    public void paperPastItsEndTimeDoesNotStart() {
        MainActivity main = openAssessments();
        TrainingObjectPaper top = TrainingObjectPaper.find(TrainingObjectPaper.class, "training_object_id=?",
                String.valueOf(PAPER_TRAINING_OBJECT)).get(0);
        // End time is in epoch seconds; setting it one minute back makes the paper expired.
        top.endTime = System.currentTimeMillis() / 1000 - 60;
        top.save();

        card(main, R.id.start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This assessment has expired.", ShadowToast.getTextOfLatestToast());
        // An expired paper shows a toast and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
