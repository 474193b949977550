/*
 * Caches the child views of one course row in a RecyclerView list so that each view is looked up
 * once, not on every bind. The constructor resolves each view by its resource id inside the item
 * view passed to the superclass and stores it in a field. Getters hand those references out, and
 * setters replace them. The holder's only state is these view references, all tied to that one
 * item view.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

class TrainingObjectCourseViewHolder extends RecyclerView.ViewHolder {

    private RobotoTextView mAttemptsTextView;
    private RobotoTextView mDownloadProgressTextView;
    private RobotoTextView mDescriptionTextView;
    private RobotoTextView mEndDateTextView;
    private RobotoTextView mNameTextView;
    private RobotoTextView mOperationButtonTextView;
    private RobotoTextView mPlayIconTextView;
    private RobotoTextView mScoreTextView;
    private RobotoTextView mStatusTextView;
    private ImageView mImage;
    private LinearLayout mCourseLayout;


    /**
     * The constructor has already filled this field, so a caller needs this setter only to point
     * the holder at a different view. Each later getStatus call then returns that view. The other
     * setters in this class work the same way for their fields.
     */
    public void setStatus(RobotoTextView mStatusTextView) {
        this.mStatusTextView = mStatusTextView;
    }

    public void setScore(RobotoTextView mScoreTextView) {
        this.mScoreTextView = mScoreTextView;
    }

    public void setDescription(RobotoTextView mDescriptionTextView) {
        this.mDescriptionTextView = mDescriptionTextView;
    }

    public void setDownloadProgress(RobotoTextView mDownloadProgressTextView) {
        this.mDownloadProgressTextView = mDownloadProgressTextView;
    }

    public void setCourseLayout(LinearLayout courseLayout) {
        this.mCourseLayout = courseLayout;
    }

    public void setEndDate(RobotoTextView mEndDateTextView) {
        this.mEndDateTextView = mEndDateTextView;
    }

    public void setAttempts(RobotoTextView mAttemptsTextView) {
        this.mAttemptsTextView = mAttemptsTextView;
    }

    public void setImage(ImageView mImage) {
        this.mImage = mImage;
    }

    public void setName(RobotoTextView mNameTextView) {
        this.mNameTextView = mNameTextView;
    }

    public void setOperationButton(RobotoTextView mOperationButtonTextView) {
        this.mOperationButtonTextView = mOperationButtonTextView;
    }

    public void setPlayIcon(RobotoTextView mPlayIconTextView) {
        this.mPlayIconTextView = mPlayIconTextView;
    }

    public RobotoTextView getAttempts() {
        return mAttemptsTextView;
    }

    public RobotoTextView getDescription() {
        return mDescriptionTextView;
    }

    /**
     * Package-private, unlike most getters here, so only classes in this package can reach the
     * download progress view through it.
     */
    RobotoTextView getDownloadProgress() {
        return mDownloadProgressTextView;
    }

    public ImageView getImage() {
        return mImage;
    }

    LinearLayout getCourseLayout() {
        return mCourseLayout;
    }

    public RobotoTextView getEndDate() {
        return mEndDateTextView;
    }

    public RobotoTextView getName() {
        return mNameTextView;
    }

    RobotoTextView getOperationButton() {
        return mOperationButtonTextView;
    }

    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }

    public RobotoTextView getScore() {
        return mScoreTextView;
    }

    public RobotoTextView getStatus() {
        return mStatusTextView;
    }

    //Constructor
    TrainingObjectCourseViewHolder(View itemView) {
        // super must run first; it stores itemView for the RecyclerView, and every lookup below
        // searches only within that item's own view tree.
        super(itemView);

        // findViewById returns null when the layout has no view with that id, and casting null
        // simply leaves the field null. A view of another type under that id would throw
        // ClassCastException at this cast instead.
        mCourseLayout = (LinearLayout) itemView.findViewById(R.id.courseLayout);
        mImage = (ImageView) itemView.findViewById(R.id.coverImage);
        mNameTextView = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
        mDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
        mOperationButtonTextView = (RobotoTextView) itemView.findViewById(R.id.operationButton);
        mStatusTextView = (RobotoTextView) itemView.findViewById(R.id.status);
        mScoreTextView = (RobotoTextView) itemView.findViewById(R.id.score);
        mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
        mAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.attempts);
        mDownloadProgressTextView = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
        mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.play_icon_course);
        // These last five fields are declared below the constructor. Java lets the constructor
        // assign them whatever their textual order is. They have getters but no setters.
        mTotalAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.totalAttempts);
        mStartDateTextView = (RobotoTextView) itemView.findViewById(R.id.startDate);
        mBestStatusTextView = (RobotoTextView) itemView.findViewById(R.id.bestStatus);
        mScoreLayout= (LinearLayout) itemView.findViewById(R.id.scoreLayout);
        mPlayOnlineTextView=(RobotoTextView) itemView.findViewById(R.id.playOnlineButton);

    }

    /**
     * Holds the view found under R.id.playOnlineButton; it is private with no setter, so only the
     * constructor assigns it.
     */
    private RobotoTextView mPlayOnlineTextView;
    public RobotoTextView getmPlayOnlineTextView() {
        return mPlayOnlineTextView;
    }

    /**
     * These four fields are package-private rather than private, so classes in this package can
     * read or reassign them directly, bypassing the getters.
     */
    RobotoTextView mStartDateTextView;
    RobotoTextView mBestStatusTextView;
    LinearLayout mScoreLayout;
    RobotoTextView mTotalAttemptsTextView;
    public RobotoTextView getStartDate() {
        return mStartDateTextView;
    }

    public RobotoTextView getBestStatus() {
        return mBestStatusTextView;
    }
    /**
     * Returns the view found under R.id.totalAttempts, the reference held in
     * mTotalAttemptsTextView; nothing in this class reassigns it after the constructor.
     */
    public RobotoTextView getMaxAttempts() {
        return mTotalAttemptsTextView;
    }
    public LinearLayout getScoreLayout() {
        return mScoreLayout;
    }
}
