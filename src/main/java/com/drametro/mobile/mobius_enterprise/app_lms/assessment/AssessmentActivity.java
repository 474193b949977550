/*
 * Runs one paper on screen and hands the work to AssessmentPresenter, which calls back through
 * IAssessmentView to fill the views, post or remove the one-second tick and report the end of a
 * section. onCreate reads the saved section and question offsets from the PaperState rows,
 * creating them at 0 when absent, and passes them to AssessmentModel. The screen moves through
 * paper instructions, section instructions, then the question layout with its answer fragment and
 * navigation. Next and Prev save the shown answer before each fetch; running out of time and
 * finishing the last section both end in testCompleted.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.multimedia.MultimediaModel;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.leaderboard.LeaderboardActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Documents;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes one paper: instructions, then each section's instructions and its questions one by one,
 * under a countdown; at the end (or when time runs out) the paper is closed, uploaded and its
 * result shown. Started with extras paper_id, upr_id (local record row), user_id and paper_name.
 * The question position lives in the PaperState rows of the record, so a running paper resumes
 * where it stopped.
 */
public class AssessmentActivity extends BaseActivity implements IAssessmentView {

    /**
     * Built in onCreate with its model attached; the tick, the buttons and the view callbacks all
     * reach the paper through it.
     */
    private AssessmentPresenter mPresenter;
    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * mTick runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * One step of the countdown. Nothing here posts it again after it runs, so the clock keeps
     * going only through further callDecrementAtDelay calls; removeCallback cancels a pending one.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPresenter.decrementTime();
        }
    };
    /**
     * Player for audio media; non-null only while an audio file is loaded, and released and
     * cleared by removeMediaFrame.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Attempt id looked up from the local upr_id; the PaperState rows, the presenter and the model
     * are all keyed by it.
     */
    private long mWebUprId;
    /**
     * Index of the current section, starting at the saved section_offset; sectionCompleted moves
     * it on and compares it with the presenter's section count.
     */
    private int mSectionCount;
    /**
     * Set by the first testCompleted, so the time-out path and the last-section path cannot both
     * end and sync the paper.
     */
    private boolean mEnded;

    private TextView mTimerTextView, mInstructionsTextView, mSectionHeaderTextView,
            mSectionInstructionsTextView, mSectionNameTextView, mQuestionNumberTextView,
            mQuestionTypeTextView, mQuestionTextView, mQuestionTypeInstructionTextView,
            mStatusTextView;
    /**
     * The four screens, swapped by visibility: instructions, section instructions, question, and
     * the status shown after the end. The navigation row is shown only together with the question
     * layout.
     */
    private View mInstructionsLayout, mSectionLayout, mQuestionLayout, mStatusLayout,
            mNavigationLayout;
    private LinearLayout mMediaButtonsLayout;
    private FrameLayout mMediaFrame;
    private Button mPrevButton, mNextButton, mSyncAgainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment);
        findViews();

        // upr_id falls back to -1 when the extra is missing.
        Intent intent = getIntent();
        long uprId = intent.getLongExtra("upr_id", -1);
        mWebUprId = PaperUtils.fetchWebUprId(uprId);
        // First opening of this attempt: the state starts at section 0, question 0, so the two
        // parses below always find stored values.
        if (!PaperUtils.isPaperStatePresent(mWebUprId)) {
            PaperUtils.InitializePaperState(mWebUprId, "0", "0");
        }
        // Both offsets are stored as strings; Integer.parseInt throws NumberFormatException if a
        // stored value is not a whole number.
        mSectionCount = Integer.parseInt(PaperUtils.getPaperStateParameter(mWebUprId, "section_offset"));
        int offset = Integer.parseInt(PaperUtils.getPaperStateParameter(mWebUprId, "question_offset"));

        // The model takes the presenter in its constructor, so the presenter is built first and
        // the model is attached through setModel.
        mPresenter = new AssessmentPresenter(this, intent, 0, mWebUprId);
        mPresenter.setModel(new AssessmentModel(mPresenter, this, intent, mSectionCount, offset, mWebUprId));
        setTitle(mPresenter.getPaperName());
        mTimerTextView.setBackgroundColor(mPresenter.getThemeColor());

        // Uses the local id, unlike the state calls above. A running paper skips the paper
        // instructions and resumes from the saved offsets.
        if (PaperUtils.isPaperInRunningStatus(uprId)) {
            startTest();
        } else {
            mPresenter.setInstructions();
            mInstructionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        mTimerTextView = (TextView) findViewById(R.id.timer);
        mInstructionsLayout = findViewById(R.id.instructions_layout);
        mInstructionsTextView = (TextView) findViewById(R.id.instructions);
        mSectionLayout = findViewById(R.id.section_layout);
        mSectionHeaderTextView = (TextView) findViewById(R.id.section_header);
        mSectionInstructionsTextView = (TextView) findViewById(R.id.section_instructions);
        mQuestionLayout = findViewById(R.id.question_layout);
        mSectionNameTextView = (TextView) findViewById(R.id.section_name);
        mQuestionNumberTextView = (TextView) findViewById(R.id.question_number);
        mQuestionTypeTextView = (TextView) findViewById(R.id.question_type);
        mQuestionTextView = (TextView) findViewById(R.id.question);
        mQuestionTypeInstructionTextView = (TextView) findViewById(R.id.question_type_instruction);
        mMediaButtonsLayout = (LinearLayout) findViewById(R.id.media_buttons);
        mMediaFrame = (FrameLayout) findViewById(R.id.media_frame);
        mStatusLayout = findViewById(R.id.status_layout);
        mStatusTextView = (TextView) findViewById(R.id.status);
        mSyncAgainButton = (Button) findViewById(R.id.sync_again);
        mNavigationLayout = findViewById(R.id.navigation_layout);
        mPrevButton = (Button) findViewById(R.id.prev);
        mNextButton = (Button) findViewById(R.id.next);

        findViewById(R.id.start_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        // Leaves the section instructions for that section's questions.
        findViewById(R.id.continue_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSectionsLoop();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check of the answer fragment cancels the move and keeps the current
                // question on screen.
                if (!saveCurrentAnswer())
                    return;
                mPresenter.fetchQuestion();
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saveCurrentAnswer())
                    return;
                mPresenter.fetchPrevQuestion();
            }
        });
        // The retry button hides itself while the sync runs again; setSyncAgain is what shows it.
        mSyncAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSyncAgainButton.setVisibility(View.GONE);
                mPresenter.forwardSync();
            }
        });
    }

    /**
     * The fragment inside answer_container, or null when displayAnswers removed it for a question
     * type without one.
     */
    private Fragment currentAnswerFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.answer_container);
    }

    /**
     * The answer is saved against the question fetched last, so this runs before every fetch.
     */
    private boolean saveCurrentAnswer() {
        Fragment fragment = currentAnswerFragment();
        // The cast below runs only after the presenter accepts the fragment, so any fragment that
        // passes must implement IAnswer or the cast throws.
        if (!mPresenter.validateFragment(fragment))
            return false;
        mPresenter.saveAnswer(((IAnswer) fragment).getAnswer());
        return true;
    }

    /**
     * Called by every answer fragment once its view is ready.
     */
    public void isNextEnabled(boolean enabled) {
        // Answer fragments call this once their view is ready. It forwards to setNextEnable and
        // undoes the disable that displayAnswers applies before each new fragment.
        setNextEnable(enabled);
    }

    @Override
    public void startTest() {
        mInstructionsLayout.setVisibility(View.GONE);
        mPresenter.startTest();
        // initTimer gives the remaining time in milliseconds; zero or less ends the paper at once,
        // before any question is shown.
        long millis = mPresenter.initTimer();
        if (millis <= 0) {
            timeOver();
            return;
        }
        // Split into hours, minutes and seconds for the presenter: 3725000 ms gives 3725 s, which
        // is 1 h, 125 % ... i.e. 3725 % 3600 = 125 s, so 2 min and 5 s.
        long seconds = millis / 1000;
        mPresenter.setHours((int) (seconds / 3600));
        mPresenter.setMinutes((int) (seconds % 3600 / 60));
        mPresenter.setSeconds((int) (seconds % 60));
        // The first tick comes one second from now.
        callDecrementAtDelay(1000);
        // Questions wait until the section instructions are dismissed with continue_section.
        showSectionInstructions();
    }

    @Override
    public void showSectionInstructions() {
        // Used at the start and between sections; the question layout and navigation are hidden
        // while the instructions show.
        mQuestionLayout.setVisibility(View.GONE);
        mNavigationLayout.setVisibility(View.GONE);
        mPresenter.setSectionInstructions();
        mSectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the section instructions for the section's questions.
     */
    @Override
    public void setSectionsLoop() {
        mSectionLayout.setVisibility(View.GONE);
        mQuestionLayout.setVisibility(View.VISIBLE);
        mNavigationLayout.setVisibility(View.VISIBLE);
        // Clears the presenter's last-question flag before the section's first fetch.
        mPresenter.setWasLastQuestion(false);
        mPresenter.fetchQuestion();
    }

    @Override
    public void setTimer(String text) {
        mTimerTextView.setText(text);
    }

    @Override
    public void callDecrementAtDelay(int duration) {
        mHandler.postDelayed(mTick, duration);
    }

    @Override
    public void removeCallback() {
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public void timeOver() {
        // The shown answer is saved only while the question screen is up, and without the check
        // Next uses, since the paper ends either way.
        showToast("Time is over. Your answers are being submitted.", -1);
        Fragment fragment = currentAnswerFragment();
        if (fragment != null && mQuestionLayout.getVisibility() == View.VISIBLE) {
            mPresenter.saveAnswer(((IAnswer) fragment).getAnswer());
        }
        testCompleted();
    }

    @Override
    public void setNext(String text) {
        mNextButton.setText(text);
    }

    @Override
    public void setQuestion(String text) {
        mQuestionTextView.setText(text);
    }

    @Override
    public void setQuestionType(String typeName) {
        mQuestionTypeTextView.setText(typeName);
    }

    @Override
    public void setQuestionNumber(String text) {
        // The presenter's total is appended, e.g. "3" with 10 questions in total shows "3 of 10".
        mQuestionNumberTextView.setText(text + " of " + mPresenter.getTotalQuestion());
    }

    @Override
    public void setQuestionTypeSpecificInstruction(String instructions) {
        mQuestionTypeInstructionTextView.setText(instructions);
    }

    @Override
    public void setNextEnable(boolean enable) {
        mNextButton.setEnabled(enable);
    }

    @Override
    public void setPrevEnable(boolean enable) {
        mPrevButton.setEnabled(enable);
    }

    @Override
    public void hidePrev(boolean hide) {
        // Prev shows only if the caller does not hide it and the paper's prev preference allows
        // it; INVISIBLE keeps its space in the layout.
        mPrevButton.setVisibility(hide || !mPresenter.getPrevPreference() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showToast(String text, int length) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setInstructions(String instructions) {
        mInstructionsTextView.setText(instructions);
    }

    /**
     * The model passes the instructions first and the section name second.
     */
    @Override
    public void setSectionInstructions(String instructions, String sectionName) {
        mSectionHeaderTextView.setText(sectionName);
        mSectionInstructionsTextView.setText(instructions);
    }

    @Override
    public void setSectionName(String sectionName) {
        mSectionNameTextView.setText(sectionName);
    }

    @Override
    public void displayAnswers(int questionType, long questionId, long upaId) {
        // Next stays disabled until the new fragment calls isNextEnabled.
        mNextButton.setEnabled(false);
        Fragment fragment = (Fragment) new FragmentFactory().create(questionType, questionId, upaId);
        Fragment old = currentAnswerFragment();
        // A question type with no fragment removes the old one, so the previous question's answer
        // view does not stay under the new question.
        if (fragment == null) {
            if (old != null)
                getSupportFragmentManager().beginTransaction().remove(old).commitNow();
            return;
        }
        // commitNow makes the new fragment the one currentAnswerFragment returns straight away,
        // before the next save.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.answer_container, fragment, (String) new FragmentTagFactory().create(questionType))
                .commitNow();
    }

    /**
     * One button per media file of the question; the argument is the question id.
     */
    @Override
    public void displayMediaButtons(long questionId) {
        // Clears the previous question's buttons before this question's are added.
        mMediaButtonsLayout.removeAllViews();
        List<MultimediaModel> media = PaperUtils.getMultimediaData(questionId);
        for (final MultimediaModel model : media) {
            Button button = new Button(this);
            button.setText(model.getTitle());
            button.setTextColor(Color.WHITE);
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
            button.setBackgroundColor(Color.parseColor(model.getColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever media is showing is stopped and dropped first, so only one item
                    // plays or shows at a time.
                    removeMediaFrame();
                    renderMediaFrame(model.getIconType(), model.getDocumentId());
                }
            });
            mMediaButtonsLayout.addView(button);
        }
    }

    /**
     * Plays or shows a downloaded media file: 1 video, 2 audio, anything else an image.
     */
    @Override
    public void renderMediaFrame(int frameType, long documentId) {
        List<Documents> documents = Documents.find(Documents.class, "document_id=?", String.valueOf(documentId));
        String loginId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        // The Documents row, a stored login id and the file on disk are all needed; if any is
        // missing the user is asked to download again.
        if (documents.isEmpty() || loginId == null || !FileUtils.isDocumentPresent(documentId)) {
            showToast("Media not downloaded. Download the assessment again.", -1);
            return;
        }
        // Path is user folder, then mobile_repos, then the document id, then the stored filename,
        // e.g. .../mobile_repos/42/clip.mp4.
        File file = new File(new File(new File(FileUtils.getUserFolder(this, loginId), "mobile_repos"),
                String.valueOf(documentId)), documents.get(0).filename);
        if (frameType == 1) {
            VideoView videoView = new VideoView(this);
            // The video fills the width at a fixed height of 600 pixels.
            mMediaFrame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 600));
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
        } else if (frameType == 2) {
            // Audio has no view; the player is kept in the field so removeMediaFrame can release
            // it later.
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(file.getAbsolutePath());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                // Any failure to set, prepare or start the player is reported by file name and the
                // player is left for removeMediaFrame.
                showToast("Cannot play " + documents.get(0).filename, -1);
            }
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the image
            // view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            mMediaFrame.addView(imageView);
        }
    }

    @Override
    public void removeMediaFrame() {
        // Drops the video or image views, then releases the audio player if one exists.
        mMediaFrame.removeAllViews();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The model has moved its own section counter on; the activity keeps its own to know whether a
     * section is left.
     */
    @Override
    public void sectionCompleted() {
        // With 3 sections, finishing the last one takes the count from 2 to 3, which is not below
        // 3, so the paper ends.
        mSectionCount++;
        if (mSectionCount < mPresenter.getSectionsCount()) {
            // The next section starts again from its first question.
            mPresenter.resetQuestionOffset();
            showSectionInstructions();
        } else {
            testCompleted();
        }
    }

    /**
     * Ends the paper and uploads it; the result follows through showAssessmentResultDialog.
     */
    @Override
    public void testCompleted() {
        if (mEnded)
            return;
        mEnded = true;
        // Stops the countdown so no tick arrives after the end.
        removeCallback();
        removeMediaFrame();
        Fragment fragment = currentAnswerFragment();
        // Removing the answer fragment means currentAnswerFragment returns null from here on.
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        mInstructionsLayout.setVisibility(View.GONE);
        mSectionLayout.setVisibility(View.GONE);
        mQuestionLayout.setVisibility(View.GONE);
        mNavigationLayout.setVisibility(View.GONE);
        mStatusLayout.setVisibility(View.VISIBLE);
        // The paper is closed before forwardSync starts the upload.
        mPresenter.endPaper();
        mPresenter.forwardSync();
    }

    @Override
    public void setStatus(String text, int resid) {
        // A text wins; a null text shows the string resource resid instead.
        if (text != null)
            mStatusTextView.setText(text);
        else
            mStatusTextView.setText(resid);
    }

    @Override
    public void setSyncAgain(boolean syncAgain) {
        mSyncAgainButton.setVisibility(syncAgain ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAssessmentResultDialog(long webUprId) {
        // No dialog once the activity is finishing.
        if (isFinishing())
            return;
        JSONObject result = PaperUtils.getAttemptResult(webUprId);
        // Each missing field shows as "-", e.g. a result holding only result Pass and score 7
        // gives "Score: 7 / -".
        String message = "Result: " + result.optString("result", "-")
                + "\nScore: " + result.optString("score", "-") + " / " + result.optString("maxScore", "-")
                + "\nPassing score: " + result.optString("passingScore", "-");
        new AlertDialog.Builder(this)
                .setTitle(mPresenter.getPaperName())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNeutralButton("Leaderboard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AssessmentActivity.this, LeaderboardActivity.class);
                        // The leaderboard reads the training object id as an int, so the long is
                        // narrowed here.
                        intent.putExtra("training_object_id", (int) mPresenter.getModel().getTrainingObjectId());
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Stops the tick and releases media so neither outlives the activity.
        removeCallback();
        removeMediaFrame();
        super.onDestroy();
    }
}
