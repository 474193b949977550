package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Starts a drag by hand, for a row the user long-pressed.
 */
public interface IOnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
