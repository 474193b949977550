/*
 * Walks from the drawer's training list into one training's objects, downloads its assessment and
 * starts it. A helper lays out a RecyclerView before each row read, so rows are bound to current
 * data. After the download is confirmed, the test keeps running started services and re-reading
 * the row until the play icon appears. It then checks what was stored: one attempt record, its
 * allocated questions with answers and match pairs, and the question's media file. Finally the
 * play icon's intent is used to build AssessmentActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import static com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The assessment of training 21 (object 1013, paper 201) downloaded from its object list and started. */
@RunWith(RobolectricTestRunner.class)
public class TrainingObjectsFragmentTest {

    /**
     * Drawer tag of the Training entry.
     */
    private static final int TRAINING_TAG = 13;
    /**
     * Adapter position of the assessment, the third of the three objects.
     */
    private static final int PAPER_ROW = 2;

    /** A view of a row of the list as laid out now. */
    private static TextView row(RecyclerView list, int position, int id) {
        // Measuring and laying out the list on each call binds view holders for the current data;
        // without a layout, findViewHolderForAdapterPosition can return null. The 10000-pixel
        // height leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void assessmentOfATrainingIsDownloadedWithItsMediaAndStarted() throws Exception {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // drawer → Training → training 21
        assertTrue(LmsTestSupport.openDrawerEntry(main, TRAINING_TAG) instanceof TrainingsFragment);
        RecyclerView trainings = main.findViewById(R.id.recyclerViewTrainings);
        assertEquals("New Starter Induction", row(trainings, 0, R.id.trainingTitle).getText().toString());
        row(trainings, 0, R.id.playIcon).performClick();
        // The click switches fragments through queued main-looper work, which must run before the
        // shown fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LmsTestSupport.shown(main) instanceof TrainingObjectsFragment);
        RecyclerView objects = main.findViewById(R.id.recyclerViewTrainingObjects);

        assertEquals(3, objects.getAdapter().getItemCount());
        assertEquals("Safety Quiz", row(objects, PAPER_ROW, R.id.name).getText().toString());
        assertEquals("Download", row(objects, PAPER_ROW, R.id.start).getText().toString());
        // Before the download, the row offers Download and hides its play icon.
        assertEquals(View.GONE, row(objects, PAPER_ROW, R.id.playIcon).getVisibility());

        // Download → Yes: the paper comes from the stand-in, then its media through DownloadFileService
        row(objects, PAPER_ROW, R.id.start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll runs any services started since the previous one, so work queued after the
        // first check is also carried out.
        waitUntil(() -> {
            LmsTestSupport.runStartedServices();
            return row(objects, PAPER_ROW, R.id.playIcon).getVisibility() == View.VISIBLE;
        });
        // After the download, the start button is hidden even though its text has switched to the
        // start label, and the status text is cleared.
        assertEquals(View.GONE, row(objects, PAPER_ROW, R.id.start).getVisibility());
        assertEquals(main.getString(R.string.start), row(objects, PAPER_ROW, R.id.start).getText().toString());
        assertEquals("", row(objects, PAPER_ROW, R.id.downloadStatus).getText().toString());

        // stored: the attempt record of object 1013, its six allocated questions with answers and match pairs
        List<UserPaperRecord> records = UserPaperRecord.find(UserPaperRecord.class, "training_object_id=?", "1013");
        assertEquals(1, records.size());
        UserPaperRecord record = records.get(0);
        List<Long> questionIds = new ArrayList<>();
        for (UserPaperAllocated upa : UserPaperAllocated.find(UserPaperAllocated.class, "upr_id=?",
                String.valueOf(record.uprId))) {
            questionIds.add(upa.questionId);
        }
        // List equality also checks the order in which the allocations come back.
        assertEquals(List.of(401L, 402L, 403L, 404L, 405L, 406L), questionIds);
        assertEquals("Which of these are personal protective equipment?",
                Question.findById(Question.class, 401L).text);
        // Question 404 has type 3, and it is the one whose match pairs are counted below.
        assertEquals(3, Question.findById(Question.class, 404L).type);
        assertEquals(3, Answer.find(Answer.class, "question_id=?", "401").size());
        assertEquals(2, Answer.find(Answer.class, "question_id=?", "403").size());
        assertEquals(3, MatchPair.find(MatchPair.class, "question_id=?", "404").size());

        // the media of question 401: document 601 in the user's mobile_repos, a real PNG
        File image = new File(main.getDir(LmsTestSupport.USER, Context.MODE_PRIVATE), "mobile_repos/601/ppe.png");
        assertTrue(image.isFile());
        byte[] signature = new byte[4];
        try (InputStream in = new FileInputStream(image)) {
            // Reading all four bytes proves the file is at least that long before its signature is
            // compared.
            assertEquals(4, in.read(signature));
        }
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, signature);

        // its play icon starts the assessment with the extras AssessmentActivity reads
        row(objects, PAPER_ROW, R.id.playIcon).performClick();
        Intent start = LmsTestSupport.nextStartedActivity(main, AssessmentActivity.class);
        // The paper id travels as a long and the user id as an int; reading either with another
        // type would return the default instead.
        assertEquals(201, start.getLongExtra("paper_id", -1));
        assertEquals(record.getId().longValue(), start.getLongExtra("upr_id", -1));
        assertEquals(record.userId, start.getIntExtra("user_id", -1));
        assertEquals("Safety Quiz", start.getStringExtra("paper_name"));

        AssessmentActivity assessment = Robolectric.buildActivity(AssessmentActivity.class, start).setup().get();
        // The built assessment shows the paper's name as its title, along with the paper's
        // instructions text.
        assertEquals("Safety Quiz", assessment.getTitle().toString());
        assertEquals("Answer every question. You may go back to earlier questions.",
                ((TextView) assessment.findViewById(R.id.instructions)).getText().toString());
    }
}
