package com.drametro.mobile.mobius_enterprise.app_lms.models;

/**
 * A library category as listed by jxGetLibrary: id and title.
 */
public class LibraryCategoryModel {

    private int mId;
    private String mTitle;

    /**
     * Filled by the setters afterwards; until then id is 0 and title is null.
     */
    public LibraryCategoryModel() {

    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
