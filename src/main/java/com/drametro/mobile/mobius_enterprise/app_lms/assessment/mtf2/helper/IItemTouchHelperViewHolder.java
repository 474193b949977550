package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.helper;

/**
 * Row side of a drag: told when it is picked up and when it is dropped.
 */
public interface IItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
