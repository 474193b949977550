/*
 * One row of the match list: an id and text taken from either side of a stored match pair, plus a
 * flag for the right-hand side that MtfAdapter uses to pick the row's colors.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

class MtfPairModel {
    private boolean mIsRightOption;
    private String mId;
    private String mText;

    MtfPairModel() {}

    public MtfPairModel(boolean isRightOption, String id, String text) {
        this.mIsRightOption = isRightOption;
        this.mId = id;
        this.mText = text;
    }

    public void setId(String id) { this.mId = id; }

    void setRightOption(boolean rightOption) {
        mIsRightOption = rightOption;
    }

    public void setText(String text) { this.mText = text; }

    public String getId() { return mId; }
    public String getText() { return mText; }

    boolean isRightOption() {
        return mIsRightOption;
    }
}
