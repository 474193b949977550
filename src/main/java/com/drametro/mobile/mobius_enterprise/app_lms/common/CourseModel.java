/*
 * Holds one course entry's identifiers, content metadata, download flags, attempt limit and status
 * strings, filled either by the full constructor or by the individual setters and read back
 * through getters. Two methods derive values instead of returning a field: getCourseCoverImage
 * maps the content extension to a drawable resource id, and isCourseDownloadUnderProgress loads
 * the stored Course record with the same id and combines its on-device presence, a
 * background-download preference and its downloaded flag. The in-memory mUnderProgress flag is
 * separate from that stored-state check. It implements Serializable, so its fields are written by
 * Java serialization.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.Tag;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;

import java.io.Serializable;

public class CourseModel implements Serializable {
    /**
     * Defaults to 0 with the no-argument constructor; isCourseDownloadUnderProgress uses this
     * value as the key to load the stored Course, so it must be set first.
     */
    private long mId=0;
    /**
     * Public and not assigned by either constructor, so it stays null until a caller writes it
     * directly.
     */
    public String courseOnlineUrl;
    private String mImagePath;
    private int mType;
    /**
     * In-memory flag only; both isCourseDownloadInProgress and getCourseDownloadProgressFlag read
     * it, and the full constructor leaves it false.
     */
    private boolean mUnderProgress;
    private String mDownloadProgress, mName, mDescription,
            mEndDate,mStartDate, mContentSize, mExtension;
    private long mTrainingObjectId, mContentId, mMaxAttempts, mTrainingObjectCourseId,mEndTimeStamp;
    private boolean mDownloaded, mShowDownloadProgress;
    public String mStatus;
    private String mScore, mBestStatus;
    public CourseModel() {
    }
    /**
     * Arguments are positional, and several neighbouring ones share a type (trainingObjectId,
     * trainingObjectCourseId and contentId are all long), so a swapped argument still compiles.
     * Image path, download progress text, courseOnlineUrl and the progress flag are not set here
     * and keep their defaults.
     */
    public CourseModel(long id, int type,long trainingObjectId,
                       long trainingObjectCourseId, long contentId, String contentSize,
                       String name, String description, String extension, String endDate, String startDate,
                       boolean downloaded, boolean showDownloadProgress, long maxAttempts, String status,String bestStatus, String score, long endTimeStamp) {
        mId = id;
        mType = type;
        mTrainingObjectId = trainingObjectId;
        mTrainingObjectCourseId =trainingObjectCourseId;
        mContentId = contentId;
        mContentSize = contentSize;
        mName = name;
        mDescription = description;
        mExtension = extension;
        this.mEndDate = endDate;
        this.mStartDate = startDate;
        this.mDownloaded = downloaded;
        this.mShowDownloadProgress = showDownloadProgress;
        mMaxAttempts=maxAttempts;
        mStatus=status;
        this.mBestStatus =bestStatus;
        mScore=score;
        this.mEndTimeStamp =endTimeStamp;
    }
    public boolean isCourseDownloadInProgress() {
        return mUnderProgress;
    }
    public void setCourseDownloadProgressFlag(boolean isDownloadInProgress) {
        this.mUnderProgress = isDownloadInProgress;
    }
    public boolean getCourseDownloadProgressFlag() {
        return mUnderProgress;
    }
    public void setId(long mId) {
        this.mId = mId;
    }
    public long getId() {
        return mId;
    }
    public String getImagePath() {
        return mImagePath;
    }
    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }
    public String getEndDate() {
        return mEndDate;
    }
    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }
    public void setTrainingObjectId(long trainingObjectId) {
        this.mTrainingObjectId = trainingObjectId;
    }
    /**
     * Extension comparisons ignore case, so "PPTX" and "pptx" both give the ppt cover. mExtension
     * must be non-null, because the first equalsIgnoreCase call is made on it.
     */
    public  int getCourseCoverImage(){
        int image=0;
        String fileExtension=mExtension;

        if (fileExtension.equalsIgnoreCase("pdf"))
            image = R.drawable.cover_image_pdf;
        else if (fileExtension.equalsIgnoreCase("ppt")||
                fileExtension.equalsIgnoreCase("pptx")||
                fileExtension.equalsIgnoreCase("pptm"))
            image = R.drawable.cover_image_ppt;
        else if (fileExtension.equalsIgnoreCase("zip"))
            image = R.drawable.cover_image_scorm;
        else if (fileExtension.equalsIgnoreCase("xlsx")||
                fileExtension.equalsIgnoreCase("xls"))
            image = R.drawable.cover_image_xls;
        else if (fileExtension.equalsIgnoreCase("docx")||
                fileExtension.equalsIgnoreCase("doc"))
            image = R.drawable.cover_image_doc;
        else {

            // Only reached when no document or archive type matched; the loop does not stop at a
            // match, but any match sets the video cover.
            for(String extension: Tag.VIDEO_EXTENSIONS){
                if(fileExtension.equalsIgnoreCase(extension))
                    image = R.drawable.cover_image_video;
            }
            // 0 marks that nothing matched, so an extension such as "txt" that is in no list gets
            // the default cover.
            if(image==0)  image = R.drawable.cover_image_course_default;
        }
        return image;
    }
    public long getTrainingObjectId() {
        return mTrainingObjectId;
    }
    public void setTrainingObjectCourseId(long ossId) {
        this.mTrainingObjectCourseId = ossId;
    }
    public long getTrainingObjectCourseId() {
        return mTrainingObjectCourseId;
    }
    public void setType(int type) {
        this.mType = type;
    }
    public int getType() {
        return this.mType;
    }
    public void setDownloadProgress(String downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }
    public String getDownloadProgress() {
        return mDownloadProgress;
    }
    public void setContentId(long contentId) {
        this.mContentId = contentId;
    }
    public long getContentId() {
        return mContentId;
    }
    public void setContentSize(String contentSize) {
        this.mContentSize = contentSize;
    }
    public String getContentSize() {
        return mContentSize;
    }
    public void setExtension(String e) {
        this.mExtension = e;
    }
    public String getExtension() {
        return mExtension;
    }
    public void setDownloaded(boolean b) {
        this.mDownloaded = b;
    }
    public boolean isDownloaded() {
        return this.mDownloaded;
    }
    public void setShowDownloadProgress(boolean b) {
        this.mShowDownloadProgress = b;
    }
    public boolean isShowDownloadProgress() {
        return this.mShowDownloadProgress;
    }
    public void setMaxAttempts(long maxAttempts) {
        this.mMaxAttempts = maxAttempts;
    }
    public long getMaxAttempts() {
        return this.mMaxAttempts;
    }
    public void setStatus(String s) {
        this.mStatus = s;
    }
    public String getStatus() {
        return this.mStatus;
    }
    public void setScore(String status) {
        this.mScore = status;
    }

    public String getScore() {
        return mScore;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.mEndTimeStamp = endTimeStamp;
    }

    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    @Override
    public String toString() {
        return this.mName;
    }

    public void setStartDate(String s){
        this.mStartDate =s;
    }
    public  String getStartDate(){
        return this.mStartDate;
    }
    public void setBestStatus(String bs){
        this.mBestStatus =bs;
    }
    public  String getBestStatus(){
        return this.mBestStatus;
    }

    /**
     * Unlike isCourseDownloadInProgress, this ignores the in-memory flag and works from stored
     * state and preferences, so the two can disagree.
     */
    public boolean isCourseDownloadUnderProgress(Context context){
        boolean downloadStatus =false;
        // A stored Course with id mId is expected here, since its isDownloaded field is read
        // directly two lines below.
        Course course = Course.findById(Course.class, mId);
        boolean coursePresentInDevice = CourseUtils.isCoursePresentInDevice(course, context);
        boolean isDownloaded = course.isDownloaded;
        boolean isCourseDownloadingInBackground = CourseUtils.isCourseCourseDownloadingPreferencePresent(context, course);
        // Not on the device gives false; a present course gives true if a background download
        // preference exists, otherwise true only while it is not yet downloaded.
        if (!coursePresentInDevice) {
            downloadStatus = false;
        } else if (isCourseDownloadingInBackground) {
            downloadStatus = true;
        } else downloadStatus = !isDownloaded;
        return downloadStatus;
    }
}
