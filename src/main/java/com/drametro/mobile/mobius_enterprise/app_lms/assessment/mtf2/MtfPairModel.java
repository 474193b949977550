/*
 * Holds one selectable option: its id, the text shown, and whether it belongs to the right-hand
 * column.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2;

class MtfPairModel {

    /**
     * This flag decides the row colours, whether a long press can start a drag, and which half of
     * the list the option is placed in.
     */
    private boolean mIsRightOption;

    private String mId;

    private String mText;

    MtfPairModel() {
    }

    public MtfPairModel(boolean isRightOption, String id, String text) {
        mIsRightOption = isRightOption;
        mId = id;
        mText = text;
    }

    void setRightOption(boolean rightOption) {
        mIsRightOption = rightOption;
    }

    boolean isRightOption() {
        return mIsRightOption;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
