/*
 * A mutable pair of a title string and an integer tag for one drawer entry, both changeable after
 * construction.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

class DrawerItem {
    private String mTitle;
    private int mTag;

    DrawerItem(String title, int tag) {
        mTitle = title;
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

}
