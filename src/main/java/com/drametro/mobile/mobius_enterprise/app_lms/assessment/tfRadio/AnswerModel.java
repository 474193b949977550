/*
 * Holds one answer option as a mutable record: its id, display text, mUpaId and a selection flag.
 * The fragment builds instances with the empty constructor and setters, and the adapter reads the
 * text and flag to draw each row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

import java.io.Serializable;

class AnswerModel implements Serializable {
    private long mId;
    private String mText;
    private boolean mSelected;

    AnswerModel() {
    }

    private long mUpaId;

    @SuppressWarnings("SameParameterValue")
    public AnswerModel(long id, String text, long upaId, boolean selected) {
        mId = id;
        mText = text;
        mUpaId = upaId;
        mSelected = selected;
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

    public void setId(long id) {
        mId = id;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUpaId(long upaId) {
        this.mUpaId = upaId;
    }

    /**
     * Package-private, so only code in this package, such as the fragment and the adapter, can
     * change the selection.
     */
    void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    boolean isSelected() {
        return mSelected;
    }
}
