/*
 * Pairs a date, kept as unparsed text, with a training id; both can be changed after construction.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

public class CalendarObject {

    private String mDate;
    private int mTrainingID;

    public void setDate(String date) {
        mDate = date;
    }

    public void setTrainingID(int trainingID) {
        mTrainingID = trainingID;
    }

    /**
     * There is no no-argument constructor, so both values must be given.
     */
    public CalendarObject(String date, int trainingID) {
        mDate = date;
        mTrainingID = trainingID;
    }

    public int getTrainingID() {
        return mTrainingID;
    }

    public String getDate() {
        return mDate;
    }
}
