package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * Custom ViewHolder
 * Store return and reuse views to enable smoother scrolling.
 * <p>
 * Each item in the list has its own ViewHolder object.
 * for category adapter
 */
public class CatgeoryViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout mCategoryLayout;
    private RobotoTextView mCategoryTitleTextView;

    /**
     * Looks up both views once, so binding does not repeat the search for every item.
     */
    public CatgeoryViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the id is not in the item layout, and the getters then
        // return null.
        mCategoryLayout = (LinearLayout) itemView.findViewById(R.id.category_layout);
        mCategoryTitleTextView = (RobotoTextView) itemView.findViewById(R.id.category_title);
    }

    /**
     * Replaces only the cached reference. The view hierarchy of itemView is left unchanged.
     */
    public void setCategoryLayout(LinearLayout categoryLayout) {
        mCategoryLayout = categoryLayout;
    }

    public LinearLayout getCategoryLayout() {
        return mCategoryLayout;
    }

    public void setCategoryTitle(RobotoTextView categoryTitle) {
        mCategoryTitleTextView = categoryTitle;
    }

    public RobotoTextView getCategoryTitle() {
        return mCategoryTitleTextView;
    }
}
