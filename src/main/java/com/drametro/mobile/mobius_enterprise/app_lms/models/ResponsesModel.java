/*
 * Holds one query with its subject and a numeric status, and implements Serializable.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import java.io.Serializable;

public class ResponsesModel implements Serializable {
    private long mId;
    private String mSubject_query;
    private String mDescription;
    private String mEndDate;
    private int mStatus;

    public ResponsesModel() {}

    /**
     * The int id is widened into the long field; description and end date are not set here.
     */
    public ResponsesModel(int id, String subject_query, int status) {
        mId = id;
        mSubject_query = subject_query;
        mStatus = status;
    }

    public long getID() {
        return mId;
    }

    /**
     * Both setID overloads write the same long field, so callers with an int and callers with a
     * long share it.
     */
    public void setID(int id) {
        mId = id;
    }

    public void setID(long id) {
        this.mId = id;
    }

    public String getQuerySubject() {
        return mSubject_query;
    }

    public void setQuerySubject(String subject) {
        mSubject_query = subject;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }



}
