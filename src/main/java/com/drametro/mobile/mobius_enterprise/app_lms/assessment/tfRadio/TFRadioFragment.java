/*
 * Shows the options of one question as a list where at most one of the first two rows is selected,
 * and hands the choice back as text. onCreate reads the question id and mUpaId from the arguments
 * and builds a TFRadioPresenter. onViewCreated then creates the list and adapter, loads the
 * options and restores any saved choice, so the presenter must exist before the view is created.
 * Taps come back through selectAnswer, which edits the shared answerModelList and redraws rows,
 * and getAnswer turns that same list into the answer string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TFRadioFragment extends BaseFragment implements AnswerModelAdapter.AnswerModelAdapterCallback, IAnswer {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";

    private List<AnswerModel> answerModelList;
    private AnswerModelAdapter answerModelAdapter;
    private TFRadioPresenter mPresenter;
    private long mUpaId;

    /**
     * The ids reach the fragment only through its arguments, so create it with this factory so
     * that onCreate finds them.
     */
    public static TFRadioFragment newInstance(long qId, long upaId) {
        TFRadioFragment fragment = new TFRadioFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_ID, qId);
        args.putLong(UPA_ID, upaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no presenter is built, and both ids keep their default of zero.
        if (getArguments() == null) {
            return;
        }

        long questionId = getArguments().getLong(QUESTION_ID);
        mUpaId = getArguments().getLong(UPA_ID);
        mPresenter = new TFRadioPresenter(questionId, mUpaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tf_radio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list is made each time the view is built, so rows from an earlier view are not
        // added a second time.
        answerModelList = new ArrayList<>();
        answerModelAdapter = new AnswerModelAdapter(answerModelList);
        answerModelAdapter.setCallback(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(answerModelAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        displayAnswers();
        enableNext();
    }

    @Override
    public void selectAnswer(int position) {
        // Toggles the tapped option and, when it becomes selected, clears the other of the first
        // two rows. Example: with row 0 on, tapping row 1 turns it on, clears row 0 and refreshes
        // both rows. Tapping row 1 again turns it off; toggleIndex stays -1 and only row 1 is
        // refreshed, so having no choice at all is also allowed.
        int toggleIndex = -1;
        AnswerModel selectedItem = answerModelList.get(position);
        selectedItem.setSelected(!selectedItem.isSelected());

        if (position == 0 && selectedItem.isSelected()) {
            toggleIndex = 1;
            answerModelList.get(toggleIndex).setSelected(false);
        } else if (position == 1 && selectedItem.isSelected()) {
            toggleIndex = 0;
            answerModelList.get(toggleIndex).setSelected(false);
        }

        answerModelAdapter.notifyItemChanged(position);
        if (toggleIndex != -1) answerModelAdapter.notifyItemChanged(toggleIndex);
    }

    private void enableNext() {
        Log.d("TFRadioFragment::onViewCreated", "enabling next");
        AssessmentActivity assessmentActivity = (AssessmentActivity) getActivity();
        assessmentActivity.isNextEnabled(true);
    }

    @Override
    public void displayAnswers() {
        List<Answer> answers = mPresenter.getTFRadioOptions();
        // With no options the list stays empty and the adapter is not notified.
        if (answers.isEmpty()) {
            return;
        }

        // Any saved choice is read from the markedAnswers text of the UserPaperAllocated record
        // whose id is mUpaId.
        UserPaperAllocated userPaperAllocated = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        String markedAnswers = null;
        if (userPaperAllocated.markedAnswers != null) {
            markedAnswers = userPaperAllocated.markedAnswers;
            Log.d("LMSAPP", "Answer found: " + markedAnswers);
        }

        for (Answer answer : answers) {
            AnswerModel answerModel = new AnswerModel();
            answerModel.setId(answer.getId());
            answerModel.setUpaId(mUpaId);
            answerModel.setText(answer.text);
            // With no saved text, every option starts unselected.
            if (markedAnswers != null) {
                // The saved text is split into its whole numbers, so id 1 does not match a saved id 12.
                if (Arrays.asList(markedAnswers.split("\\D+")).contains(answer.getId().toString())) {
                    Log.d("LMSAPP", answer.text + " found in answers");
                    answerModel.setSelected(true);
                } else {
                    answerModel.setSelected(false);
                }
            } else {
                answerModel.setSelected(false);
            }
            answerModelList.add(answerModel);
        }
        // A single full redraw runs after all rows are added, rather than one redraw per row.
        answerModelAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAnswer() {
        // Returns null when nothing is selected; otherwise it returns the ids of the selected rows
        // as JSON text built by TFRadioModel.
        return mPresenter.getAnswer(answerModelList);
    }
}
