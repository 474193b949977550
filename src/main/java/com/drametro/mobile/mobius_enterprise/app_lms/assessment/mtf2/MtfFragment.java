/*
 * Shows one match-the-following question as a reorderable list and reports the learner's pairing
 * as the answer. onCreate reads the question and allocation ids and builds the presenter.
 * onViewCreated then wraps mtfModels in an adapter, fills the list through displayAnswers if it is
 * empty, attaches an ItemTouchHelper and enables Next on the hosting AssessmentActivity. The list
 * always holds all left options first and then all right options, so with n pairs, row i is
 * matched to row i+n. Dragging right rows changes those matches, and getAnswer reads them back
 * from the same list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.IOnStartDragListener;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.SimpleItemTouchHelperCallback;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MtfFragment extends BaseFragment implements IAnswer, IOnStartDragListener {

    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";
    private long mUpaId;
    private MtfAdapter mAdapter;
    private List<MtfPairModel> mtfModels;
    private ItemTouchHelper mItemTouchHelper;
    private MtfPresenter mPresenter;
    /**
     * Static, so one value is shared by every instance. It is written by setModelListSize and only
     * logged here.
     */
    public static int sizeOfMtfModelsList;

    public MtfFragment() {
        // Required empty public constructor
    }

    public static MtfFragment newInstance(long questionId, long upaId) {
        MtfFragment fragment = new MtfFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_ID, questionId);
        args.putLong(UPA_ID, upaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        // The list is created once per fragment instance and shared with the adapter, so later
        // additions show up after a notify call.
        mtfModels = new ArrayList<MtfPairModel>();
        long questionId = getArguments().getLong(QUESTION_ID);
        mUpaId = getArguments().getLong(UPA_ID);
        mPresenter = new MtfPresenter(questionId);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The whole view is a bare RecyclerView, which onViewCreated casts back to that type.
            return new RecyclerView(container.getContext());

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new MtfAdapter(getActivity(), mtfModels, this);
        // The list is only filled when it is empty, so when the view is recreated the learner's
        // current order is kept and no second copy is appended.
        if (mtfModels.isEmpty())
            displayAnswers();
        RecyclerView recyclerview = (RecyclerView) view;
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(mAdapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.setNestedScrollingEnabled(false);

        Log.d("MtfFragment","sending size of models "+ sizeOfMtfModelsList);

        ItemTouchHelper.Callback helperCallback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(helperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerview);

        // The cast requires the hosting activity to be an AssessmentActivity.
        Log.d("MtfFragment::onViewCreated","enabling next");
        ((AssessmentActivity)getActivity()).isNextEnabled(true);

    }


    @Override
    public String getAnswer() {
        return mPresenter.getAnswer(mtfModels);
    }


    @Override
    public void displayAnswers() {

        List<MatchPair> matchPairs = mPresenter.getMatchPairs();

        // If the allocation record already has marked answers, the saved pairing is rebuilt
        // instead of dealing a fresh shuffle.
        final UserPaperAllocated userPaperAllocated = UserPaperAllocated.findById(UserPaperAllocated.class,mUpaId);

        if(userPaperAllocated.markedAnswers!= null) {
            Log.d("LMSAPP","Answer found: "+userPaperAllocated.markedAnswers);
            String answer = userPaperAllocated.markedAnswers;

            if( answer != null ) {
                DisplayAttemptedAnswers(matchPairs, answer);
                return;
            }
        }


        // Both shuffles use the same seed, and the second one runs on the already shuffled list.
        // It repeats the same swaps, so the right column gets that permutation twice. If one
        // shuffle turns A,B,C into B,C,A, the left column shows B,C,A and the right shows C,A,B,
        // which in general differs from the left order.
        long seed = System.nanoTime();
        Collections.shuffle(matchPairs, new Random(seed));
        List<String> tempHolder = new ArrayList<String>();

        for( MatchPair item: matchPairs ) {
            MtfPairModel mtf = new MtfPairModel();
            mtf.setId(item.leftId);
            mtf.setText(item.answerLeft);
            mtf.setRightOption(false);
            mtfModels.add(mtf);
        }

        Collections.shuffle(matchPairs,new Random(seed));

        for( MatchPair item: matchPairs ) {
            MtfPairModel mtf = new MtfPairModel();
            mtf.setId(item.rightId);
            mtf.setText(item.answerRight);
            mtf.setRightOption(true);
            mtfModels.add(mtf);
        }
        // The size is recorded only on this fresh-shuffle path and not when saved answers are
        // restored.
        setModelListSize(mtfModels.size());
        mAdapter.notifyDataSetChanged();

    }

    private void setModelListSize(int size) {
        Log.d("MtfFragment","set size to "+size);
        sizeOfMtfModelsList = size;
    }

    /**
     * The saved answer is a JSON array of objects with left_id and right_id, as written by
     * getAnswer. All left rows are added in saved order, then all right rows in saved order, which
     * puts each saved pair back at rows i and i+n. Ids are compared ignoring case, and an id with
     * no matching pair adds no row.
     */
    private void DisplayAttemptedAnswers(List<MatchPair> matchPairs, String answer) {
        try {
            JSONArray jsonArray = new JSONArray(answer);
            Log.d("MtfFragment",String.valueOf(jsonArray));

            for( int i=0; i<jsonArray.length(); i++ ) {
                String left_id = jsonArray.getJSONObject(i).getString("left_id");
                for( MatchPair pair: matchPairs ) {
                    if( pair.leftId.equalsIgnoreCase(left_id) ) {
                        MtfPairModel mtf = new MtfPairModel();
                        mtf.setId(pair.leftId);
                        mtf.setText(pair.answerLeft);
                        mtf.setRightOption(false);
                        mtfModels.add(mtf);
                        break;
                    }
                }

            }

            for( int i=0; i<jsonArray.length(); i++ ) {
                String right_id = jsonArray.getJSONObject(i).getString("right_id");
                for( MatchPair pair: matchPairs ) {
                    if( pair.rightId.equalsIgnoreCase(right_id) ) {
                        MtfPairModel mtf = new MtfPairModel();
                        mtf.setId(pair.rightId);
                        mtf.setText(pair.answerRight);
                        mtf.setRightOption(true);
                        mtfModels.add(mtf);
                        break;
                    }
                }

            }
            // The adapter is only notified when parsing succeeds. After an exception, rows added
            // before the failure stay in the list, and the error is only logged.
            mAdapter.notifyDataSetChanged();
        } catch( JSONException e ) {
            Log.d("LMSAPP","Invalid Json found in answer.");
            e.printStackTrace();
        } catch( Exception e ) {
            Log.d("LMSAPP","Unknown Exception found in MTFFragment while retrieving answer.");
        }
    }


    /**
     * Called by the adapter when a right row is long-pressed. It needs mItemTouchHelper, which is
     * set in onViewCreated.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

}
