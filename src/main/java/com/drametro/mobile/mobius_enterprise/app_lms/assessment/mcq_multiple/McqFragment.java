/*
 * Multi-select multiple-choice answer screen. onCreate reads the question and allocation ids from
 * the arguments and builds the presenter. onViewCreated wires a RecyclerView to an adapter over
 * mAnswerModelList, then displayAnswers loads the question's options, pre-ticks those whose ids
 * appear in the allocation's stored marked answers, and fills the list. Taps return through
 * selectAnswer, which toggles one model and refreshes its row. getAnswer hands the current list to
 * the presenter, which returns JSON of the selected ids, or null when nothing is ticked.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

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

/**
 * @exclude
 * <p>
 * A simple {@link Fragment} subclass.
 * Use the {@link McqFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class McqFragment extends BaseFragment implements AnswerModelAdapter.AnswerModelAdapterCallback, IAnswer {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";

    private McqPresenter mPresenter;
    private AnswerModelAdapter mAnswerModelAdapter;
    /**
     * One entry per option, in the order the options are loaded; the same list object is shared
     * with the adapter.
     */
    private List<AnswerModel> mAnswerModelList;
    private long mUpaId;

    public McqFragment() {
        // Required empty public constructor
    }

    public static McqFragment newInstance(long questionId, long upaId) {
        McqFragment fragment = new McqFragment();
        Bundle bundle = new Bundle();

        bundle.putLong(QUESTION_ID, questionId);
        bundle.putLong(UPA_ID, upaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no presenter is built, and displayAnswers and getAnswer use mPresenter
        // unchecked, so this fragment must come from newInstance.
        if (getArguments() == null) {
            return;
        }
        long questionId = getArguments().getLong(QUESTION_ID);
        mUpaId = getArguments().getLong(UPA_ID);

        mPresenter = new McqPresenter(questionId, mUpaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mcq, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list is made each time the view is created, so a recreated view does not show
        // the options twice.
        mAnswerModelList = new ArrayList<>();
        mAnswerModelAdapter = new AnswerModelAdapter(mAnswerModelList);
        mAnswerModelAdapter.setCallback(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAnswerModelAdapter);
        // Turning off nested scrolling lets an enclosing scroll container move the list as one
        // block.
        recyclerView.setNestedScrollingEnabled(false);

        // Runs after the adapter is attached, so its final notifyDataSetChanged reaches the
        // RecyclerView.
        displayAnswers();
        Log.d("McqFragment::onViewCreated", "enabling next");
        ((AssessmentActivity) getActivity()).isNextEnabled(true);
    }

    @Override
    public void selectAnswer(int position) {
        // Flips just this option, for example unchecked to checked, then rebinds only that row;
        // other options keep their state, which allows several answers to be selected.
        AnswerModel answerModel = mAnswerModelList.get(position);
        answerModel.setSelected(!answerModel.isSelected());
        mAnswerModelAdapter.notifyItemChanged(position);
    }

    @Override
    public void displayAnswers() {
        List<Answer> answers = mPresenter.getMcqOptions();

        // With no options the list stays empty and the allocation is not queried.
        if (answers.isEmpty()) {
            return;
        }

        String markedAnswers = null;

        // The result is dereferenced without a check, so mUpaId must name an existing row.
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class,
                mUpaId);

        if (upa.markedAnswers != null) {
            Log.d("LMSAPP", "Answer found: " + upa.markedAnswers);
            markedAnswers = upa.markedAnswers;
        }

        for (Answer answer : answers) {

            AnswerModel answerModel = new AnswerModel();
            answerModel.setId(answer.getId());
            answerModel.setUpaId(mUpaId);
            answerModel.setText(answer.text);

            // For example a stored {"3":3,"12":12} splits on non-digits into "", "3", "3", "12",
            // "12", so options 3 and 12 are ticked.
            if (markedAnswers != null) {
                // The id is matched as a whole number in the raw JSON, so id 1 does not match a
                // stored "12" or "21".
                if (Arrays.asList(markedAnswers.split("\\D+")).contains(answer.getId().toString())) {
                    Log.d("LMSAPP", answer.text + " found in answers");
                    answerModel.setSelected(true);
                } else {
                    answerModel.setSelected(false);
                }
            } else {
                answerModel.setSelected(false);
            }


            mAnswerModelList.add(answerModel);
        }
        // One full refresh after all options are added, instead of one notification per item.
        mAnswerModelAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAnswer() {
        // May return null when no option is selected.
        return mPresenter.getAnswer(mAnswerModelList);
    }
}
