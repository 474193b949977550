/*
 * Starts a drag in a DynamicListView when one of its rows is long-pressed.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final DynamicListView LISTVIEW;

    MyOnItemLongClickListener(final DynamicListView listView) {
        LISTVIEW = listView;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {
        if (LISTVIEW != null) {
            // The click position is turned into an item index by subtracting header rows: with one
            // header, a press at position 3 drags item 2. Returning true consumes the press.
            final int positionFixed = position - LISTVIEW.getHeaderViewsCount();
            LISTVIEW.startDragging(positionFixed);
        }
        return true;
    }
}
