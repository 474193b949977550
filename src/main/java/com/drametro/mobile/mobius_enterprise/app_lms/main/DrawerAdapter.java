package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.util.List;

/**
 * Rows of the navigation drawer: one title per DrawerItem. It wraps the activity's list by
 * reference, so refilling that list and calling notifyDataSetChanged updates the drawer.
 */
class DrawerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DrawerItem> mItems;

    /**
     * The third argument is what MainActivity passes (always true); nothing in the code tells what
     * it switched, so it is not used.
     */
    DrawerAdapter(Context context, List<DrawerItem> items, boolean flag) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ids are the items' tags, so list click callbacks receive the tag as id, not the position.
     */
    @Override
    public long getItemId(int position) {
        return mItems.get(position).getTag();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the title is set on every call, not only on inflation. Passing
        // parent with false applies its layout params without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(mItems.get(position).getTitle());
        return convertView;
    }
}
