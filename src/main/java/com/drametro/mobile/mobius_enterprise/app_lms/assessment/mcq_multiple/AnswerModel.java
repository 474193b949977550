package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import java.io.Serializable;

/**
 * Serializable holder for one multiple-choice option: its answer id, display text, owning
 * allocation id and whether it is currently ticked. McqFragment fills it through the no-argument
 * constructor and setters, the adapter reads the text and selection for display, and McqModel
 * writes the ids of selected options into the answer JSON.
 */
class AnswerModel implements Serializable {

    private long mId;
    private String mText;
    private long mUpaId;
    private boolean mSelected;

    AnswerModel() {

    }

    public AnswerModel(long mId, String mText, long mUpaId, boolean mSelected) {
        this.mId = mId;
        this.mText = mText;
        this.mUpaId = mUpaId;
        this.mSelected = mSelected;
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public long getUpaId() {
        return mUpaId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public void setUpaId(long mUpaId) {
        this.mUpaId = mUpaId;
    }

    void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    boolean isSelected() {
        return mSelected;
    }
}
