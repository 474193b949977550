/*
 * Holds one answer option of a single-choice question: its answer id, display text, the allocated
 * paper id it belongs to, and whether it is chosen. It is Serializable and has setters, so
 * McqSingleFragment can build each instance field by field.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import java.io.Serializable;

class AnswerModel implements Serializable {
    private long mId;
    private String mText;
    private long mUpaId;
    private boolean mSelected;

    AnswerModel() {}

    public AnswerModel(long id, String text, long upaId, boolean selected) {
        this.mId = id;
        this.mText = text;
        this.mUpaId = upaId;
        this.mSelected = selected;
    }

    public long getId() { return mId; }
    public String getText() { return mText; }
    public long getUpaId() { return mUpaId; }

    public void setId(long id) { this.mId = id; }
    public void setText(String text) { this.mText = text; }
    public void setUpaId(long upaId) { this.mUpaId = upaId; }


    /**
     * Only code in this package can change the selection. McqSingleFragment sets it when loading
     * stored answers and on each tap.
     */
    void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    boolean isSelected() {
        return mSelected;
    }
}
