package com.drametro.mobile.mobius_enterprise.app_lms.assessment.multimedia;

/**
 * One media file of a question, shown as a button: the server document id, the button colour and
 * title, and the icon type (1 video, 2 audio, 3 image).
 */
public class MultimediaModel {

    private long mDocumentId;
    private String mColor;
    private String mTitle;
    private int mIconType;

    public MultimediaModel(long documentId, String color, String title, int iconType) {
        mDocumentId = documentId;
        mColor = color;
        mTitle = title;
        mIconType = iconType;
    }

    public long getDocumentId() {
        return mDocumentId;
    }

    public String getColor() {
        return mColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconType() {
        return mIconType;
    }
}
