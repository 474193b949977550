/*
 * Holds one announcement as a plain mutable bean: its id, title, message and announcer name.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

public class AnnouncmentModel {

    private int mId;
    private String mTitle;
    private String mMessage;
    private String mAnnouncer;

    /**
     * Leaves the id at 0 and every text field null until the setters run.
     */
    public AnnouncmentModel(){

    }

    /**
     * Values are stored exactly as given; nothing is checked.
     */
    public AnnouncmentModel(int id, String title, String message, String announcer) {
        mId = id;
        mTitle = title;
        mMessage = message;
        mAnnouncer = announcer;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setAnnouncer(String announcer) {
        mAnnouncer = announcer;
    }

    public String getAnnouncer() {
        return mAnnouncer;
    }
}
