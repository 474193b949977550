/*
 * Reacts to drag-and-drop moves reported for an MtfAdapter list. It cancels a toast if one is held
 * and, when the item landed elsewhere, looks the item up by its original position.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

class MyOnItemMovedListener implements OnItemMovedListener {

    private final MtfAdapter mAdapter;

    private Toast mToast;

    MyOnItemMovedListener(final MtfAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onItemMoved(final int originalPosition, final int newPosition) {
        if (mToast != null) {
            mToast.cancel();
        }

        // A drop back on the starting slot reports equal positions and is skipped.
        if (originalPosition != newPosition) {
            final MtfPairModel item = (MtfPairModel) mAdapter.getItem(originalPosition);
        }
    }

}
