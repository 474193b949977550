/*
 * Binds a list of dashboard card models to a RecyclerView grid: each row inflates the
 * dashboard_card layout, and its view holder fills in the card's colour, icon and title from the
 * model at its position. A tap on a card goes through the callback interface with the model's
 * cardId rather than the adapter position, so the host decides which screen to open. setCallback
 * must be called before any card is tapped.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.models.DashboardCardsModel;

import java.util.List;

public class DashboardCardsAdapter extends RecyclerView.Adapter<DashboardCardsAdapter.DashboardCardsViewHolder> {

    /**
     * Held by reference, not copied. getItemCount reads its size, so it must be non-null, and
     * later changes appear only after a notify call on the adapter.
     */
    List<DashboardCardsModel> mList;
    private DashboardAdapterCallback mDashboardAdapterCallback;

    public void setCallback(DashboardAdapterCallback mCallback) {
        this.mDashboardAdapterCallback = mCallback;
    }

    @Override
    public DashboardCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_card, parent, false);
        return new DashboardCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DashboardCardsViewHolder holder, int position) {
        // Binding is delegated to the holder, which looks up the model in mList itself.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    DashboardCardsAdapter(List<DashboardCardsModel> modelList) {
        this.mList = modelList;
    }

    public class DashboardCardsViewHolder extends RecyclerView.ViewHolder {

        CardView mCard;
        ImageView mCardIcon;
        TextView mCardTitle;

        public DashboardCardsViewHolder(View itemView) {
            super(itemView);

            mCard = (CardView) itemView.findViewById(R.id.dashboardCard);
            mCardIcon = (ImageView) itemView.findViewById(R.id.cardImage);
            mCardTitle = (TextView) itemView.findViewById(R.id.cardTitle);
        }


        /**
         * cardColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any other value
         * makes parseColor throw IllegalArgumentException during binding.
         */
        public void setData(int position) {
            final DashboardCardsModel model = mList.get(position);

            mCard.setCardBackgroundColor(Color.parseColor(model.cardColor));
            mCardIcon.setImageResource(model.imageResourceId);
            mCardTitle.setText(model.cardTitle);

            mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends model.cardId, not the position. The listener captures this bind's
                    // model, and a rebind of a recycled holder installs a new listener with the
                    // new model.
                    mDashboardAdapterCallback.openFragment(model.cardId);
                }
            });
        }
    }

    public interface DashboardAdapterCallback {
        void openFragment(int position);
    }
}
