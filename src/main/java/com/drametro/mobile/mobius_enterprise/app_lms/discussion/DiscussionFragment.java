/*
 * Shows discussions in a vertical RecyclerView and offers a floating button that opens
 * CreateDiscussionActivity. onViewCreated builds one ArrayList and an adapter that shares it, so
 * later additions only need notifyDataSetChanged. onActivityCreated runs after onViewCreated and
 * fills an empty list with six hard-coded sample discussions. The button is disabled on tap and
 * enabled again in onResume. recyclerViewDiscussions and fab are assigned by
 * DiscussionFragment_ViewBinding and must be set before onViewCreated runs.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.models.DiscussionModel;

import java.util.ArrayList;
import java.util.List;

public class DiscussionFragment extends BaseFragment
{
    /**
     * Returns a fresh fragment with no argument Bundle.
     */
    public static Fragment newInstance() {
        return new DiscussionFragment();
    }

    public static final String LMSAPP = "LMSAPP";

    /**
     * Both fields stay null until DiscussionFragment_ViewBinding fills them from the inflated
     * layout, and are null again after unbind.
     */
    @BindView(R.id.recycler_view_dashboard)
    RecyclerView recyclerViewDiscussions;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private List<DiscussionModel> mDiscussions;
    private DiscussionAdapter mDiscussionAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list and adapter are made each time the view is created, so a recreated view
        // starts with an empty list.
        mDiscussions = new ArrayList<>();
        mDiscussionAdapter = new DiscussionAdapter(mDiscussions);
        // A LinearLayoutManager with default settings lays rows out vertically, one per
        // discussion.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewDiscussions.setLayoutManager(mLayoutManager);
        recyclerViewDiscussions.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDiscussions.setAdapter(mDiscussionAdapter);
    }

@Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, when the button has not yet been disabled.
        fab.setEnabled(true);
    }

@OnClick(R.id.fab)
public void onClick(View view) {
    // The button is disabled before launching, so repeated taps start only one
    // CreateDiscussionActivity; onResume enables it again.
    if (fab.isEnabled()) {
        fab.setEnabled(false);
        Intent createDiscussionIntent = new Intent(getActivity(), CreateDiscussionActivity.class);
        getActivity().startActivity(createDiscussionIntent);
    }
}

@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // mDiscussions was set in onViewCreated, which runs before this callback, so it is
        // non-null here; samples are added only when the list is empty, to avoid duplicate rows.
        if (mDiscussions.size() == 0)
        {
            Log.d(LMSAPP, "creating dummy discussions");
            CreateDummyDiscussions();
        }
    }


    /**
     * Builds sample discussions from two parallel arrays and uses each array index as the
     * discussion id.
     */
    private void CreateDummyDiscussions()
    {
        String[] titles = new String[]{"What Great Managers Do Differently",
                "An Overall New Approach to Human Resource Development",
                "The Four Vital Jobs for Great Managers",
                "Select People Based on Talent",
                "The Most Important Management Secrets",
                "6 Steps To Coach Employees Effectively"
        };
        String[] descriptions = new String[]{
                "Great managers break every rule perceived as conventional wisdom, when dealing with the selection, motivation, and development of staff.",
                "People don’t change that much. Don’t waste time trying to put in what was left out. Try to draw out what was left in. That is hard enough.",
                "Buckingham and Coffman identify four twists on conventional approaches which further define the differences in tactics espoused by great managers.",
                "Gallup defined talents by studying the talents needed to achieve in 150 distinct roles.",
                "Your expectations of employees and their expectations of themselves are the key factors in how well people perform at work.",
                "The first step in any effort to improve employee performance is counseling or coaching."
        };

        // The loop bound is titles.length, so descriptions must be at least as long; with six
        // entries in each array, this adds ids 0 to 5 and the list size becomes 6.
        for (int i = 0; i < titles.length; i += 1)
        {
            DiscussionModel model;
            model = new DiscussionModel(i, titles[i], descriptions[i]);
            mDiscussions.add(model);
        }

        Log.d(LMSAPP, "discussion list size = " + mDiscussions.size());

        // Needed because the adapter holds this same list and is not told about additions
        // otherwise; without it the RecyclerView may keep showing the old empty list.
        mDiscussionAdapter.notifyDataSetChanged();
    }

}
