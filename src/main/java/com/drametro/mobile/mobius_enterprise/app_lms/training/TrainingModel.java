/*
 * Holds one training row for the list screen: identity, category, end time as a raw value and as
 * display text, an image resource, and name lists of courses and assessments. TrainingsModel fills
 * it through the setters, and TrainingsAdapter reads it through the getters and the two count
 * methods. Both lists start empty in either constructor, so the count methods work on a fresh
 * object.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import java.util.ArrayList;
import java.util.List;

public class TrainingModel {


    private long mId;
    private long mCategoryId;
    /**
     * Raw end value; TrainingsModel sets mEndDate from the same source, formatted, so change both
     * together.
     */
    private long mEndTimeStamp;
    private String mName, mDescription, mEndDate, mCategory;
    private int mImageResId;
    private List<String> mCourses;

    private List<String>mAssessments;


    public TrainingModel() {
        this.mCourses = new ArrayList();
        this.mAssessments=new ArrayList<>();
    }

    /**
     * Takes int ids and widens them to the long fields; unlike the setters, it fills every scalar
     * field in one call.
     */
    public TrainingModel(int id, int categoryId, long mEndTimeStamp, String mName, String mDescription, String mEndDate, String mCategory, int mImageResId) {
        this.mId = id;
        this.mCategoryId = categoryId;
        this.mEndTimeStamp = mEndTimeStamp;
        this.mName = mName;
        this.mDescription = mDescription;
        this.mEndDate = mEndDate;
        this.mCategory = mCategory;
        this.mImageResId = mImageResId;
        this.mCourses = new ArrayList();
        this.mAssessments=new ArrayList<>();
    }

    /**
     * Takes a boxed Long so TrainingsModel can pass the record id straight in; it is unboxed into
     * the primitive field.
     */
    public void setId(Long id) {
        this.mId = id;
    }
    public long getId() {
        return this.mId;
    }



    public void setCategoryId(long categoryId) { this.mCategoryId = categoryId; }
    public long getCategoryId() { return this.mCategoryId; }



    public void setEndTimeStamp(long timestamp) { this.mEndTimeStamp = timestamp; }
    public long getEndTimeStamp() { return this.mEndTimeStamp; }



    public void setName(String name) {
        this.mName = name;
    }
    public String getName() {
        return this.mName;
    }


    public void setDescription(String description) {
        this.mDescription = description;
    }
    public String getDescription() {
        return this.mDescription;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }
    public String getEndDate() {
        return this.mEndDate;
    }


    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }
    public String getCategory() {
        return this.mCategory;
    }

    public void setImageResId(int mImageResId) {
        this.mImageResId = mImageResId;
    }
    public int getImageResId() {
        return this.mImageResId;
    }


    /**
     * Keeps the given list itself, so later changes to it show in the getters and the count; a
     * null list makes getCoursesCount throw.
     */
    public void setCourses(List<String> mCourses) { this.mCourses = mCourses; }
    public List<String> getCourses() { return this.mCourses; }
    public int getCoursesCount() { return this.mCourses.size(); }

    public int getAssessmentsCount(){ return this.mAssessments.size();}

    /**
     * Same as setCourses: the list is kept by reference, and a null list makes getAssessmentsCount
     * throw.
     */
    public void setAssessments(List<String> mAssessments) { this.mAssessments=mAssessments;
    }
    public List<String> getAssessments()
    {
        return this.mAssessments;
    }
}
