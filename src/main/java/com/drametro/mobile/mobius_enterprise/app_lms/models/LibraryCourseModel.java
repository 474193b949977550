/*
 * Describes one library item. Gson fills the seven fields marked @SerializedName from the JSON
 * keys id, title, description, type, size, contentid and extension. Four more fields hold download
 * state and are filled by the constructor or the setters. getCourseCoverImage maps the file
 * extension to one of the app's cover drawables.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import com.google.gson.annotations.SerializedName;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.Tag;

public class LibraryCourseModel {

    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("type")
    private int mType;
    @SerializedName("size")
    private double mSize;
    @SerializedName("contentid")
    private int mContentId;
    @SerializedName("extension")
    private String mExtension;
    private boolean mDownloaded;
    /**
     * Download progress is held as text, not a number.
     */
    private String mDownloadProgress;
    private boolean mShowDownloadProgress;
    private boolean mUnderProgress;

    public  LibraryCourseModel(){

    }

    /**
     * Fills every field except mUnderProgress, which stays false until
     * setCourseDownloadProgressFlag changes it.
     */
    public LibraryCourseModel(int id,
                              String title,
                              String description,
                              int type,
                              double size,
                              int contentId,
                              String extension,
                              boolean downloaded,
                              String downloadProgress,
                              boolean showDownloadProgress){
        mId = id;
        mTitle = title;
        mDescription = description;
        mType = type;
        mSize = size;
        mContentId = contentId;
        mExtension = extension;
        mDownloaded = downloaded;
        mDownloadProgress = downloadProgress;
        mShowDownloadProgress = showDownloadProgress;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setSize(double size) {
        mSize = size;
    }

    public double getSize() {
        return mSize;
    }

    public void setContentId(int contentId) {
        mContentId = contentId;
    }

    public int getContentId() {
        return mContentId;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public String getExtension() {
        return mExtension;
    }

    /**
     * This getter and isCourseDownloadInProgress both return the same mUnderProgress flag.
     */
    public boolean getCourseDownloadProgressFlag(){
        return mUnderProgress;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloadProgress(String downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public String getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setShowDownloadProgress(boolean showDownloadProgress) {
        mShowDownloadProgress = showDownloadProgress;
    }

    public boolean isCourseDownloadInProgress() {
        return mUnderProgress;
    }

    public void setCourseDownloadProgressFlag(boolean courseInProgress) {
        mUnderProgress = courseInProgress;
    }

    public boolean isShowDownloadProgress() {
        return mShowDownloadProgress;
    }

    //Function to return image according to extension
    public int getCourseCoverImage() {
        // The checks run in a fixed order and ignore case, so "PDF" and "pdf" both give the PDF
        // cover and "PPTX" gives the slide cover. mExtension must not be null, or this first
        // equalsIgnoreCase throws NullPointerException.
        if (mExtension.equalsIgnoreCase("pdf")) {
            return R.drawable.cover_image_pdf;
        }

        if (mExtension.equalsIgnoreCase("ppt") || mExtension.equalsIgnoreCase("pptx") || mExtension.equalsIgnoreCase("pptm")) {
            return R.drawable.cover_image_ppt;
        }

        // A zip archive gets the SCORM cover.
        if (mExtension.equalsIgnoreCase("zip")) {
            return R.drawable.cover_image_scorm;
        }

        if (mExtension.equalsIgnoreCase("xlsx") || mExtension.equalsIgnoreCase("xls")) {
            return R.drawable.cover_image_xls;
        }

        if (mExtension.equalsIgnoreCase("docx") || mExtension.equalsIgnoreCase("doc")) {
            return R.drawable.cover_image_doc;
        }

        // Video formats come from Tag.VIDEO_EXTENSIONS, so adding a format there changes the
        // covers here too.
        for (String videoExtension : Tag.VIDEO_EXTENSIONS) {
            if (mExtension.equalsIgnoreCase(videoExtension)) {
                return R.drawable.cover_image_video;
            }
        }

        // Any extension that none of the checks above matched falls back to the default course
        // cover.
        return R.drawable.cover_image_course_default;
    }
}
