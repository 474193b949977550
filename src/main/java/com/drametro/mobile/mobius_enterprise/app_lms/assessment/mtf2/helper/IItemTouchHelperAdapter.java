package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper;

/**
 * Adapter side of a drag: told when a row is moved over another one.
 */
public interface IItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
