/*
 * Holds one discussion's id, title and description, fixed in the constructor; there are no
 * setters.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

/**
 * One discussion row: its id, title and description.
 */
public class DiscussionModel {

    private int mId;
    private String mTitle;
    private String mDescription;

    public DiscussionModel(int id, String title, String description) {
        mId = id;
        mTitle = title;
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
