/*
 * Holds the details of one scheduled training: its name, trainer, location, start and end dates as
 * text, a numeric type, and a training name. It implements Serializable, and every field is a
 * String or an int.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import java.io.Serializable;

public class CalendarTrainingModel implements Serializable {

    private String mName;
    private String mEndDate;
    private String mTrainer;
    private String mLocation;
    private String mStartDate;
    private int mType;
    private String mTname;
    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public CalendarTrainingModel() {}

    /**
     * The parameter order differs from the field order: type comes before endDate, and tname is
     * last. tname can only be set here, since it has no setter.
     */
    public CalendarTrainingModel(String name, String trainer, String location, String startDate, int type,String endDate,String tname) {
        mName = name;
        mTrainer = trainer;
        mLocation = location;
        mStartDate = startDate;
        mType = type;
        mTname=tname;
        setEndDate(endDate);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setTrainer(String trainer) {
        mTrainer = trainer;
    }

    public String getTrainer() {
        return mTrainer;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
    public String getTrainingName()
    {
        return  mTname;
    }
}
