/*
 * Shows a matching question's options as rows in a RecyclerView. Left options and right options
 * are drawn with swapped colours, and only right options start a drag on long press. A long press
 * calls back into the IOnStartDragListener, which the fragment uses to hand the holder to its
 * ItemTouchHelper. onItemMove swaps entries in place in the list passed to the constructor, so the
 * caller's list always holds the on-screen order that the answer is later read from.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.IItemTouchHelperAdapter;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.IItemTouchHelperViewHolder;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper.IOnStartDragListener;

import java.util.Collections;
import java.util.List;

public class MtfAdapter extends RecyclerView.Adapter<MtfAdapter.ItemViewHolder> implements IItemTouchHelperAdapter {

    private final IOnStartDragListener mDragStartListener;
    private List<MtfPairModel> mtfModels;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, not copied, and the application context is stored so that
     * colour lookups do not hold on to an Activity.
     */
    public MtfAdapter(Context context, List<MtfPairModel> mtf,IOnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        mContext = context.getApplicationContext();
        mtfModels = mtf;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_drag_and_drop_social, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(this.mtfModels.get(position).getText());
        // Right options get a white background with coloured text; left options get the reverse,
        // so the two halves can be told apart.
        if( mtfModels.get(position).isRightOption() ) {
            holder.background.setBackgroundColor(Color.WHITE);
            holder.icon.setTextColor(Color.WHITE);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.main_color_500));
        } else {
            holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_500));
            holder.icon.setTextColor(mContext.getResources().getColor(R.color.main_color_500));
            holder.textView.setTextColor(Color.WHITE);
        }

        // Holders are recycled, and a holder bound earlier to a right option keeps this listener
        // after being rebound to a left one, so the listener itself checks the item again.
        if( mtfModels.get(position).isRightOption() ) {
            holder.background.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    // The adapter position is read at click time because the bound position goes
                    // stale after a drag. NO_POSITION covers a holder that is being removed or is
                    // waiting for a layout pass.
                    if( currentPosition != RecyclerView.NO_POSITION && mtfModels.get(currentPosition).isRightOption() ) {
                        Log.d("RightOption:", String.valueOf(currentPosition));
                        mDragStartListener.onStartDrag(holder);
                    }

                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return this.mtfModels.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two given positions trade places. A move from 3 to 4 swaps items 3 and 4, and
        // the notification animates the same move.
        Collections.swap(this.mtfModels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Rows are never removed, so the list length stays fixed. MtfModel.getAnswer relies on this
     * when it splits the list into two halves.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements IItemTouchHelperViewHolder {
        public final TextView textView;
        public final LinearLayout background;
        public final TextView icon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            background = (LinearLayout) itemView.findViewById(R.id.background);
            icon = (TextView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
