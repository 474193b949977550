/*
 * Shows a match-the-following question as one draggable list: every left-side item first, then
 * every right-side item, each taken from the question's stored match pairs. The user reorders rows
 * by long-pressing and dragging, which swaps entries in the list shared with MtfAdapter. getAnswer
 * then reads that order in consecutive pairs through MtfPresenter. The list and presenter are made
 * in onCreate from the newInstance arguments, and the adapter and list view are set up in
 * onViewCreated.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnItemLongClick;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.ArrayList;
import java.util.List;

public class MtfFragment extends BaseFragment implements IAnswer {
    private final static String QUESTION_ID = "question_id";

    /**
     * Filled by MtfFragment_ViewBinding, which also routes the list's long clicks to
     * onItemLongClick.
     */
    @BindView(R.id.dynamic_listview)
    DynamicListView mDynamicListView;

    private List<MtfPairModel> mtfModels;
    private MtfAdapter mtfAdapter;
    private MtfPresenter mPresenter;

    public static MtfFragment newInstance(long questionId) {
        MtfFragment fragment = new MtfFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_ID, questionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and presenter exist only when arguments were set, as newInstance always does;
        // onViewCreated needs both.
        if (getArguments() != null) {
            mtfModels = new ArrayList<>();
            long questionId = getArguments().getLong(QUESTION_ID);
            mPresenter = new MtfPresenter(questionId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mtf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An adapter must exist before displayAnswers, which ends by notifying it.
        mtfAdapter = new MtfAdapter(getActivity(), mtfModels);

        displayAnswers();

        Log.d("LMSAPP", "mtfModels: " + mtfModels);
        mtfAdapter = new MtfAdapter(getActivity(), mtfModels);

        mDynamicListView.setAdapter(mtfAdapter);
        // Drag and drop is switched on after the adapter is attached. A TouchViewDraggableManager
        // lets a drag start from a touch on a row's icon view.
        mDynamicListView.enableDragAndDrop();
        final TouchViewDraggableManager tvdm = new TouchViewDraggableManager(R.id.icon);
        mDynamicListView.setDraggableManager(tvdm);
        mDynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
    }

    /**
     * Starts dragging the long-pressed row. Returning true consumes the press so it does not also
     * count as a click.
     */
    @OnItemLongClick(R.id.dynamic_listview)
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {

            mDynamicListView.startDragging(position);

        return true;
    }


    @Override
    public void displayAnswers() {
        List<MatchPair> matchPairs = mPresenter.getMatchPairs();
        // Clearing first makes a repeat call rebuild the list rather than append to it. Example:
        // pairs (a, x) and (b, y) give [a, b, x, y]; submitted without any drag, that order pairs
        // a with b and x with y.
        mtfModels.clear();

        for (MatchPair matchPair : matchPairs) {
            MtfPairModel mtfPairModel = new MtfPairModel();
            mtfPairModel.setId(matchPair.leftId);
            mtfPairModel.setText(matchPair.answerLeft);
            mtfPairModel.setRightOption(false);
            mtfModels.add(mtfPairModel);
        }

        for (MatchPair matchPair : matchPairs) {
            MtfPairModel mtfPairModel = new MtfPairModel();
            mtfPairModel.setId(matchPair.rightId);
            mtfPairModel.setText(matchPair.answerRight);
            mtfPairModel.setRightOption(true);
            mtfModels.add(mtfPairModel);
        }

        mtfAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAnswer() {
        return mPresenter.getAnswer(mtfModels);
    }
}
