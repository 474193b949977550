/*
 * Shows the signed-in user's expert queries as a card list and opens the posting screen from a
 * button. The presenter is built in onCreate. onViewCreated reads the user id from shared
 * preferences, builds an adapter and loads the list once, and onResume sets the title and reloads
 * only while the static flag is set. Loading first asks the presenter for a count: with none it
 * shows a toast and stops, otherwise it fills the adapter with up to 20 entries in reverse order.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post.AskExpertPost;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.util.ArrayList;

import org.json.JSONException;

import static com.drametro.mobile.mobius_enterprise.app_lms.app.Config.PERMISSION_ASK_EXPERT;

/**
 * Acts as both the view and the listener handed to its own presenter.
 */
public class AskExpertFragment extends BaseFragment implements IAskExpertView, IAskExpertListener {

    private AskExpertPresenter mPresenter;
    /**
     * Static, so it outlives this fragment instance. It starts false, and onResume reloads the
     * list only while it is true.
     */
    public static Boolean onResumeFlag = false;

    Context mThisContext;
    int mUserID;
    ListView mListView;
    ArrayList<ResponsesModel> mResponsesModelList;
    GoogleCardsResponsesAdapter mGoogleCardsResponsesAdapter;

    SharedPreferenceManager mSharedPreferenceManager;

    public AskExpertFragment() {
    }

    public static Fragment newInstance() {
        return new AskExpertFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so the presenter and its model exist once the view is
        // built; the presenter takes its context from this fragment.
        mPresenter = new AskExpertPresenter(this, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onCreateView: askexpert");
        return inflater.inflate(R.layout.fragment_askexpert, container, false);
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        Log.d("LMSAPP", "onViewCreated: askexpert");
        super.onViewCreated(v, savedInstanceState);
        mThisContext = getActivity();
        mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
        // This user id keys every presenter query below.
        mUserID = mSharedPreferenceManager.getUserID();
        mListView = (ListView) v.findViewById(R.id.listView);
        mResponsesModelList = new ArrayList<>();
        // The adapter wraps this first list, so its later clear and add calls change that list,
        // not the one the presenter returns.
        mGoogleCardsResponsesAdapter = new GoogleCardsResponsesAdapter(mThisContext, mResponsesModelList);

        Log.d("LMS/app", "came from on create");
        DisplayResponseList();
    }

    @OnClick(R.id.askYourQuery)
    public void onAskQueryClick(View v) {
        startActivity(new Intent(getActivity(), AskExpertPost.class));
    }

    private void DisplayResponseList() {
        // With no stored replies the toast is shown and the adapter is never attached, so on first
        // load the list stays empty.
        if (mPresenter.getRepliesSize(mUserID) == 0) {
            Toast.makeText(mThisContext, "Please Ask a Query or Sync the Data",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mResponsesModelList = mPresenter.getResponseList(mUserID);
        mGoogleCardsResponsesAdapter.clear();
        // show at most the 20 latest queries, newest first
        for (int i = mResponsesModelList.size()-1; i >= mResponsesModelList.size() - 20 && i >= 0; i--) {
            mGoogleCardsResponsesAdapter.add(mResponsesModelList.get(i));
        }
        // Reattached on each load so the list view shows the refilled adapter.
        mListView.setAdapter(mGoogleCardsResponsesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The title comes from the preference label stored for the Ask Expert permission; if
            // the lookup throws JSONException, the reload below is skipped too.
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel(PERMISSION_ASK_EXPERT));
            if (onResumeFlag)
                DisplayResponseList();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
