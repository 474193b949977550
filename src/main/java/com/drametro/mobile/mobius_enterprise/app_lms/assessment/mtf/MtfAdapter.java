/*
 * Feeds match-the-following items to a drag-and-drop list and reorders them on request. It stores
 * the caller's list itself, so swapItems, which the drag list calls as rows move, reorders the
 * very list the fragment later reads to build its answer. Rows are colored by column: left items
 * show a main-colored background with white text, and right items show the reverse.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nhaarman.listviewanimations.util.Swappable;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.Collections;
import java.util.List;

class MtfAdapter extends BaseAdapter implements Swappable {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MtfPairModel> mtfModels;

    MtfAdapter(Context context, List<MtfPairModel> mtfPairList) {
        // Keeps the application context, which is used only to inflate rows and read colors.
        mContext = context.getApplicationContext();
        mtfModels = mtfPairList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewHolder {
        RobotoTextView text;
        LinearLayout background;
    }

    @Override
    public long getItemId(int position) {
        // Each row reports an id tied to its item object, so the id follows the item when rows move.
        return System.identityHashCode(mtfModels.get(position));
    }

    /**
     * Stable ids let the drag list follow each item across swaps; they rely on the identity-based
     * ids above.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return mtfModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mtfModels.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate and cache the row's views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_drag_and_drop_social, parent, false);
            holder = new MtfAdapter.ViewHolder();
            holder.background = (LinearLayout) convertView.findViewById(R.id.background);
            holder.text = (RobotoTextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MtfPairModel model = mtfModels.get(position);
        holder.text.setText(model.getText());
        // Both branches set background and text color, because a recycled row may still carry the
        // other column's colors.
        if (model.isRightOption()) {
            holder.background.setBackgroundColor(Color.WHITE);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.main_color_500));
        } else {
            holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_500));
            holder.text.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(mtfModels, positionOne, positionTwo);
    }
}
