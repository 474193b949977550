/*
 * Presents one single-choice question. Options load from the database through McqSinglePresenter
 * into a list shared with AnswerModelAdapter, taps come back through selectAnswer, and getAnswer
 * turns the current flags into the answer string. The arguments from newInstance carry the
 * question and allocated paper ids: onCreate builds the presenter, and onViewCreated builds the
 * list and adapter and then fills them. Answers already stored on the allocated paper preselect
 * matching options, and once the view is set up the hosting AssessmentActivity is told to enable
 * its next control.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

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

public class McqSingleFragment extends BaseFragment implements AnswerModelAdapter.AnswerModelAdapterCallback, IAnswer {
    private final static String QUESTION_ID = "question_id";
    private final static String UPA_ID = "upa_id";

    private McqSinglePresenter mPresenter;
    private List<AnswerModel> mAnswerModelList;
    private AnswerModelAdapter mAnswerModelAdapter;
    private long mUpaId;

    public static McqSingleFragment newInstance(long questionId, long upaId) {
        McqSingleFragment fragment = new McqSingleFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_ID, questionId);
        args.putLong(UPA_ID, upaId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists only when arguments were set, as newInstance always does;
        // displayAnswers and getAnswer both need it.
        if (getArguments() != null) {
            long questionId = getArguments().getLong(QUESTION_ID);
            mUpaId = getArguments().getLong(UPA_ID);
            mPresenter = new McqSinglePresenter(questionId, mUpaId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mcq_single, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list and adapter must exist before displayAnswers, which appends to the list and
        // then notifies this adapter.
        mAnswerModelList = new ArrayList<>();
        mAnswerModelAdapter = new AnswerModelAdapter(mAnswerModelList);
        mAnswerModelAdapter.setCallback(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAnswerModelAdapter);

        displayAnswers();
        // The host must be an AssessmentActivity, since the call after this log casts it to one.
        Log.d("McqSingleFragment::onViewCreated", "enabling next");
        ((AssessmentActivity)getActivity()).isNextEnabled(true);
    }

    /**
     * Toggles the tapped option and clears every other one, so at most one stays selected, and
     * tapping the selected option leaves none. Example: with A selected, tapping B gives A false
     * and B true; tapping B again gives neither. Each row is notified so its radio button rebinds
     * to the new flag.
     */
    @Override
    public void selectAnswer(int position) {
        AnswerModel answerModel = mAnswerModelList.get(position);

        boolean oldSelected = answerModel.isSelected();
        answerModel.setSelected(!oldSelected);

        for (int i = 0; i < mAnswerModelList.size(); i++) {
            if (i != position) {
                mAnswerModelList.get(i).setSelected(false);
                mAnswerModelAdapter.notifyItemChanged(i);
            }
        }

        mAnswerModelAdapter.notifyItemChanged(position);
    }

    @Override
    public void displayAnswers() {
        List<Answer> answerList = mPresenter.getMCQRadioOptions();

        // With no options stored for the question, the list stays empty and no stored answer is
        // read.
        if(answerList.isEmpty()) {
            return;
        }

        // Looks up the allocated paper by mUpaId to read answers saved earlier. A null
        // markedAnswers means none, and every option then starts unselected.
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class, mUpaId);
        String existingAnswers = null;
        if(upa.markedAnswers != null) {
            Log.d("LMSAPP", "Answer found: " + upa.markedAnswers);
            existingAnswers = upa.markedAnswers;
        }

        for (Answer answer : answerList) {
            AnswerModel model = new AnswerModel();
            model.setId(answer.getId());
            model.setUpaId(mUpaId);
            model.setText(answer.text);

            // A stored string such as {"7":7} splits on runs of non-digits into number tokens, so
            // only the option with id 7 is preselected.
            if(existingAnswers != null) {
                // The id must stand alone as a number: id 1 does not match a stored 12.
                if(Arrays.asList(existingAnswers.split("\\D+")).contains(answer.getId().toString())) {
                    Log.d("LMSAPP", answer.text+" found in answers");
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
            } else {
                model.setSelected(false);
            }

            mAnswerModelList.add(model);
        }

        // One full refresh after all rows are added, rather than one per row.
        mAnswerModelAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the current list, with the flags selectAnswer left, to the presenter for encoding.
     */
    @Override
    public String getAnswer() {
        return mPresenter.getAnswer(mAnswerModelList);
    }
}
