/*
 * Caches the child views of one paper row in a RecyclerView list so they are resolved once rather
 * than on each bind. The constructor looks up most fields by resource id inside the item view
 * passed to the superclass. Getters expose the references, and setters, present for only some
 * fields, replace them. The leaderboard layout and the view-leaderboard text view are never looked
 * up, so they stay null until their setters are called.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

class TrainingObjectPaperViewHolder extends RecyclerView.ViewHolder {

    private RobotoTextView mAttemptTextView;
    private RobotoTextView mEndDateTextView;
    private RobotoTextView mNameTextView;
    private RobotoTextView mPreviousScoreTextView;
    private RobotoTextView mResultTextView;
    private RobotoTextView mStartTextView;
    private RobotoTextView mViewLeaderboardTextView;
    private RobotoTextView mDownloadStatusTextView;
    private RobotoTextView mPlayIconTextView;
    private ImageView mImageView;
    private LinearLayout mLeaderboardLayout;
    private LinearLayout mPaperLayout;

    /**
     * This group, and mAssessmentWarning below, has getters but no setters. Since the fields are
     * private, they keep the references the constructor found for the holder's whole life.
     */
    private RobotoTextView mStartDateTextView;
    private RobotoTextView mBestStatusTextView;
    private RobotoTextView mHigestScoreTextView;
    private RobotoTextView mPassingScoreTextView;
    private RobotoTextView mDurationTextView;
    private RobotoTextView mTotalAttemptTextView;

    private RobotoTextView mAssessmentWarning;

    public void setName(RobotoTextView mNameTextView) {
        this.mNameTextView = mNameTextView;
    }

    public void setImage(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    public void setEndDate(RobotoTextView mEndDateTextView) {
        this.mEndDateTextView = mEndDateTextView;
    }

    public void setAttempt(RobotoTextView mAttemptTextView) {
        this.mAttemptTextView = mAttemptTextView;
    }

    /**
     * The constructor never resolves this layout, so this setter is the only place the field gets
     * a non-null value. getLeaderboard returns null until it has been called.
     */
    public void setLeaderboard(LinearLayout mLeaderboardLayout) {
        this.mLeaderboardLayout = mLeaderboardLayout;
    }

    public void setPreviousScore(RobotoTextView mPreviousScoreTextView) {
        this.mPreviousScoreTextView = mPreviousScoreTextView;
    }

    public void setResult(RobotoTextView mResultTextView) {
        this.mResultTextView = mResultTextView;
    }

    public void setStart(RobotoTextView mStartTextView) {
        this.mStartTextView = mStartTextView;
    }

    /**
     * Like the leaderboard layout, this view is not looked up in the constructor, so
     * getViewLeaderboard returns null until this setter has run.
     */
    public void setViewLeaderboard(RobotoTextView mViewLeaderboardTextView) {
        this.mViewLeaderboardTextView = mViewLeaderboardTextView;
    }

    public void setPlayIcon(RobotoTextView mPlayIconTextView) {
        this.mPlayIconTextView = mPlayIconTextView;
    }

    /**
     * mPaperLayout has no setter and is assigned only in the constructor, so this always returns
     * the view found under R.id.paper_layout.
     */
    public LinearLayout getPaperLayout() {
        return mPaperLayout;
    }

    public RobotoTextView getName() {
        return mNameTextView;
    }

    public RobotoTextView getEndDate() {
        return mEndDateTextView;
    }

    public ImageView getImage() {
        return mImageView;
    }

    public LinearLayout getLeaderboard() {
        return mLeaderboardLayout;
    }

    public RobotoTextView getAttempt() {
        return mAttemptTextView;
    }

    /**
     * Package-private, so only classes in this package can reach the previous score view through
     * it.
     */
    RobotoTextView getPreviousScore() {
        return mPreviousScoreTextView;
    }

    public RobotoTextView getResult() {
        return mResultTextView;
    }

    public RobotoTextView getStart() {
        return mStartTextView;
    }

    public RobotoTextView getViewLeaderboard() {
        return mViewLeaderboardTextView;
    }

    /**
     * Stores the given view as the download status view even though the parameter is named
     * downloadProgress. getDownloadStatus returns the view last set here, or else the
     * R.id.downloadStatus view from the constructor.
     */
    public void setDownloadStatus(RobotoTextView downloadProgress) {
        this.mDownloadStatusTextView = downloadProgress;
    }

    public RobotoTextView getDownloadStatus(){
        return mDownloadStatusTextView;
    }

    //Constructor used to initialize view elements
    TrainingObjectPaperViewHolder(View itemView) {
        // super stores itemView for the RecyclerView, and each lookup below then searches only
        // this item's view tree.
        super(itemView);

        // A missing id leaves the field null, while a view of another type under that id throws
        // ClassCastException at the cast.
        mPaperLayout = (LinearLayout) itemView.findViewById(R.id.paper_layout);
        mImageView = (ImageView) itemView.findViewById(R.id.image);
        mNameTextView = (RobotoTextView) itemView.findViewById(R.id.name);
        mStartTextView = (RobotoTextView) itemView.findViewById(R.id.start);
        mAttemptTextView = (RobotoTextView) itemView.findViewById(R.id.attempt);
        mPreviousScoreTextView = (RobotoTextView) itemView.findViewById(R.id.previous_score);
        mResultTextView = (RobotoTextView) itemView.findViewById(R.id.result);
        mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
        mDownloadStatusTextView = (RobotoTextView) itemView.findViewById(R.id.downloadStatus);
        mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.playIcon);

        // The ids startDatePaper and totalAttemptsPaper differ from the startDate and
        // totalAttempts ids used by the course holder, while bestStatus and endDate are shared.
        // Each lookup is scoped to this item's own view tree, so shared ids do not mix up views
        // between rows.
        mStartDateTextView=(RobotoTextView) itemView.findViewById(R.id.startDatePaper);
        mBestStatusTextView=(RobotoTextView) itemView.findViewById(R.id.bestStatus);
        mHigestScoreTextView=(RobotoTextView) itemView.findViewById(R.id.highestScore);
        mPassingScoreTextView=(RobotoTextView) itemView.findViewById(R.id.passingScore);
        mDurationTextView=(RobotoTextView) itemView.findViewById(R.id.duration);
        mTotalAttemptTextView=(RobotoTextView) itemView.findViewById(R.id.totalAttemptsPaper);
        mAssessmentWarning=(RobotoTextView) itemView.findViewById(R.id.assessmentWarning);
    }

    public RobotoTextView getStartDateTextView() {
        return mStartDateTextView;
    }

    public RobotoTextView getBestStatusTextView() {
        return mBestStatusTextView;
    }

    public RobotoTextView getHigestScoreTextView() {
        return mHigestScoreTextView;
    }

    public RobotoTextView getPassingScoreTextView() {
        return mPassingScoreTextView;
    }

    public RobotoTextView getDurationTextView() {
        return mDurationTextView;
    }

    public RobotoTextView getTotalAttemptTextView() {
        return mTotalAttemptTextView;
    }

    /**
     * Returns the view found under R.id.playIcon, or the one last passed to setPlayIcon if that
     * was called.
     */
    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }

    public RobotoTextView getAssessmentWarning() {
        return mAssessmentWarning;
    }
}
