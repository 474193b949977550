/*
 * Binds a list of DiscussionModel items to RecyclerView rows, each showing a title and a
 * description. The adapter keeps the caller's own list object, so its rows follow whatever the
 * owner adds, but the owner must call notifyDataSetChanged after each change. onCreateViewHolder
 * inflates list_item_discussion and the holder looks up its two text views once. onBindViewHolder
 * then has the holder read the shared list at the given position.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.DiscussionModel;

import java.util.List;

/**
 * adapter class for managing and displaying data in discussion recycler view
 */
public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder>
{

    /**
     * Non-static inner class, so setData can read the adapter's list directly.
     */
    class DiscussionViewHolder extends RecyclerView.ViewHolder
    {
        private RobotoTextView mDiscussion_titleTextView, mDiscussion_descriptionTextView;


        DiscussionViewHolder(View discussionListItem)
        {
            super(discussionListItem);
            mDiscussion_titleTextView = (RobotoTextView) discussionListItem.findViewById(R.id.discussion_title);
            mDiscussion_descriptionTextView = (RobotoTextView) discussionListItem.findViewById(R.id.discussion_description);
        }


        /**
         * Position must be in 0..size-1 or List.get throws; the RecyclerView keeps it within the
         * count returned by getItemCount.
         */
        public void setData(int Position)
        {
            DiscussionModel mModel = mDiscussionModels.get(Position);
            mDiscussion_titleTextView.setText(mModel.getTitle());
            mDiscussion_descriptionTextView.setText(mModel.getDescription());
        }
    }


    public static final String LMSAPP = "LMSAPP";
    private List<DiscussionModel> mDiscussionModels;


    @Override
    public DiscussionViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built for it.
        View discussionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_discussion, parent, false);
        return new DiscussionViewHolder(discussionView);
    }


    @Override
    public void onBindViewHolder(DiscussionViewHolder mViewHolder, int Position)
    {
        mViewHolder.setData(Position);
    }


    @Override
    public int getItemCount()
    {
        // Logs the current size on every call.
        Log.d(LMSAPP, "discussion list size = " + mDiscussionModels.size());
        return mDiscussionModels.size();
    }


    public DiscussionAdapter(List<DiscussionModel> mDiscussionModels)
    {
        // A null list is accepted here and fails only later, in getItemCount.
        this.mDiscussionModels = mDiscussionModels;
    }
}
