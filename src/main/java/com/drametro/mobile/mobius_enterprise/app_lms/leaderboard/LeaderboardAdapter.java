/*
 * Binds the activity's LeaderboardModel list to list_item_leaderboard rows. It holds the list by
 * reference, so rows change only after the owner changes the list and calls notifyDataSetChanged.
 * Inflated rows are reused through a ViewHolder stored as the view tag, so the five text views are
 * looked up once per row view.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LeaderboardModel;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private ArrayList<LeaderboardModel> leaderboardModels;

    /**
     * The context is used only to get the inflater; the list is stored as given, not copied.
     */
    public LeaderboardAdapter(Context context, ArrayList<LeaderboardModel> leaderboardModels) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.leaderboardModels = leaderboardModels;
    }

    @Override
    public int getCount() {
        return leaderboardModels.size();
    }

    @Override
    public Object getItem(int position) {
        return leaderboardModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the model's own id instead of the position, which hasStableIds relies on.
        return leaderboardModels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies its layout params without attaching the row;
            // the ListView attaches it.
            convertView = mInflater.inflate(R.layout.list_item_leaderboard, parent, false);

            holder = new ViewHolder();

            holder.userName = (RobotoTextView) convertView.findViewById(R.id.userName);
            holder.userEmail = (RobotoTextView) convertView.findViewById(R.id.userEmail);
            holder.userScore = (RobotoTextView) convertView.findViewById(R.id.userScore);
            holder.userAttempt = (RobotoTextView) convertView.findViewById(R.id.userAttempt);
            holder.attemptDate = (RobotoTextView) convertView.findViewById(R.id.attemptDate);

            // The tag lets a recycled row reuse its looked-up views in the else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind on every call so recycled rows show the current position's data
        LeaderboardModel model = leaderboardModels.get(position);
        holder.userName.setText(model.getUserName());
        holder.userEmail.setText(model.getUserEmail());
        holder.userScore.setText(model.getUserScore());
        holder.userAttempt.setText(model.getUserAttempt());
        holder.attemptDate.setText(model.getAttemptDate());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the ListView that an id from getItemId always names the same model, whatever its
        // position.
        return true;
    }

    /**
     * Caches the five text views of one inflated row.
     */
    private static class ViewHolder {
        RobotoTextView userName;
        RobotoTextView userEmail;
        RobotoTextView userScore;
        RobotoTextView userAttempt;
        RobotoTextView attemptDate;
    }

}
