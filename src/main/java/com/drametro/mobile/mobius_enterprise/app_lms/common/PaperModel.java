/*
 * Holds one assessment paper's identifiers, name and instructions, timing, attempt and score
 * figures, and download flags, set by the full constructor or by setters and read by getters. The
 * public fields multimediaData, upr_id and mediaDownloaded are written directly instead.
 * getAssessmentWarning is the only derived value: it steps back the paper's duration from its end
 * timestamp and formats the result as a date string. It implements Serializable, so its fields are
 * written by Java serialization.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PaperModel implements Serializable {
    /**
     * Not set by any constructor; stays null, 0 and false until assigned directly.
     */
    public JSONObject multimediaData;
    public long upr_id;
    public boolean mediaDownloaded;
    private long mId;
    private long mTrainingObjectId, mTrainingObjectPaperId;
    private int mImageResource;
    private String mName, mInstructions;
    private int mDuration;
    private String mEndDate;
    private long mEndTimeStamp;
    private boolean mDownloaded;
    /**
     * Separate from mDownloaded; it is set only through setPaperProgressStatus and starts false.
     */
    private boolean paperStatus;
    private int   mAttempt;
    private int   mScore;
    private String  mStatus, mResult;
    private  int  mMaxScore;
    private String  mDownloadStatus;
    private String mBestScore;
    private long  mMax_attempts;
    private double mPassingScore;
    private String mBestStatus;
    private String mStartDate;
    /**
     * Multiplier that turns the seconds value in getAssessmentWarning into the milliseconds that
     * Date expects.
     */
    private final static long LONG=1000;

    public PaperModel() {
    }

    /**
     * Arguments are positional and the order differs from the field order (max_attempts follows
     * name, imageResource follows duration). Adjacent int and long parameters, such as duration
     * and imageResource, compile even when swapped. mStartDate and paperStatus are not set here.
     */
    public PaperModel(long id, long trainingObjectId, long trainingObjectPaperId, String name,
                      long max_attempts,String instructions,int duration, int imageResource, long endTimeStamp,
                      String endDate, boolean downloaded, int attempt, int score,
                      String status, String result, int maxScore, double passing_score, String bestStatus, String downloadStatus) {
        this.mId = id;
        this.mTrainingObjectId = trainingObjectId;
        this.mTrainingObjectPaperId = trainingObjectPaperId;
        this.mImageResource = imageResource;
        this.mName = name;
        this.mInstructions=instructions;
        this.mDuration=duration;
        this.mEndDate=endDate;
        this.mEndTimeStamp = endTimeStamp;
        this.mDownloaded = downloaded;
        this.mAttempt=attempt;
        this.mScore=score;
        this.mStatus = status;
        this.mResult = result;
        this.mMaxScore=maxScore;
        this.mDownloadStatus=downloadStatus;
        this.mMax_attempts=max_attempts;
        this.mPassingScore=passing_score;
        this.mBestStatus=bestStatus;
        // The best score is not a constructor argument; it starts as the text "-" and holds that
        // until setBestScore replaces it.
        this.mBestScore="-";

    }

    public long getId() {
        return mId;
    }
    public String getBestScore() {
        return mBestScore;
    }
    public void setBestScore(String bs) {
        this.mBestScore= bs;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageResource(int imageResource) {
        this.mImageResource = imageResource;
    }

    public void setTrainingObjectId(long trainingObjectId) {
        this.mTrainingObjectId = trainingObjectId;
    }

    public long getTrainingObjectId() {
        return mTrainingObjectId;
    }

    public void setTrainingObjectPaperId(long trainingObjectPaperId) {
        this.mTrainingObjectPaperId = trainingObjectPaperId;
    }

    public long getTrainingObjectPaperId() {
        return mTrainingObjectPaperId;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }
    public int getDuration() {
        return mDuration;
    }
    public void setInstructions(String instructions) {
        this.mInstructions = instructions;
    }
    public String getInstructions() {
        return mInstructions;
    }


    public void setEndTimeStamp(long endTimeStamp) {
        this.mEndTimeStamp = endTimeStamp;
    }

    public long getEndTimeStamp() {
        return this.mEndTimeStamp;
    }
    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }
    public String getEndDate() {
        return mEndDate;
    }
    public void setDownloaded(boolean b) {
        this.mDownloaded=b;
    }
    public boolean isDownloaded() {
        return this.mDownloaded;
    }

    public void  setPaperProgressStatus(boolean isPaperProgress) {
        this.paperStatus = isPaperProgress;
    }

    public boolean getPaperProgressStatus() {
        return this.paperStatus;
    }

    public void setScore(int score) {
        this.mScore=score;
    }

    public int getScore() {
        return this.mScore;
    }

    public void setAttempt(int attempts) {
        this.mAttempt=attempts;
    }

    public int getAttempt() {
        return this.mAttempt;
    }
    public void setStatus(String status) {
        this.mStatus = status;
    }
    public String getStatus() {
        return mStatus;
    }

    public void setResult(String result) {
        this.mResult = result;
    }
    public String getResult() {
        return mResult;
    }

    public void  setMaxScore(int maxScore) {
        this.mMaxScore=maxScore;
    }

    public int getMaxScore() {
        return this.mMaxScore;
    }
    public void setDownloadStatus(String downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }
    public String getDownloadStatus() {
        return this.mDownloadStatus;
    }
    public void  setMaxAttempts(long maxAttempt) {
        this.mMax_attempts=maxAttempt ;
    }

    public long getMaxAttempts() {
        return this.mMax_attempts;
    }
    @Override
    public String toString() {
        return this.mName;
    }
    public void  setStartDate(String start_date) {
        this.mStartDate=start_date;
    }
    public String getStartDate() {
        return this.mStartDate;
    }
    /**
     * Takes a boxed Double that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setPassingScore(Double passingScore) {
        this.mPassingScore=passingScore;
    }
    public double getPassingScore() {
        return this.mPassingScore;
    }
    public void setBestStatus(String bestStatus) {
        this.mBestStatus=bestStatus;
    }
    public String getBestStatus() {
        return this.mBestStatus;
    }
    /**
     * Treats mEndTimeStamp as seconds and mDuration as minutes. For example, an end timestamp of
     * 1,000,000 and a duration of 30 give 1,000,000 - 1,800 = 998,200 seconds, which becomes
     * 998,200,000 milliseconds for the Date. The result is the latest moment a full-length attempt
     * could start and still finish by the end time.
     */
    public String getAssessmentWarning() {
        long assTimeStamp=(mEndTimeStamp-(mDuration*60));
        Date assessmentTimeStamp = new Date(assTimeStamp*LONG);
        // The pattern ends with a space that appears in the returned text. A new formatter is made
        // on each call, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm ");
        String formattedAssessDate = sdf.format(assessmentTimeStamp);
        return formattedAssessDate;

    }

}
