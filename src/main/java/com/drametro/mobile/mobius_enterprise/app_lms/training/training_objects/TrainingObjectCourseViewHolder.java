/*
 * Holds direct references to the child views of one course row in a RecyclerView list, so binding
 * code can reach them through getters instead of searching the row each time it is reused. The
 * constructor looks up every view once by resource id inside the row, and each setter only
 * replaces one of those cached references.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * The class and its constructor are package-private, so only code in this package can create a
 * holder.
 */
class TrainingObjectCourseViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout mCourseLayout;
    private ImageView mImageView;
    /**
     * Nine text fields share this declaration; the constructor casts each lookup to
     * RobotoTextView, so it throws ClassCastException if the layout puts another view type under
     * the matching id.
     */
    private RobotoTextView mNameTextView, mDescriptionTextView, mOperationButtonTextView,
            mStatusTextView, mScoreTextView, mEndDateTextView, mAttemptsTextView, mDownloadProgressTextView,
            mPlayIconTextView;

    TrainingObjectCourseViewHolder(View itemView) {
        super(itemView);

        // Each lookup searches only inside itemView, so shared ids such as status or endDate
        // resolve to this row's own views; if the layout lacks an id, findViewById returns null
        // and the matching getter later returns null.
        this.mCourseLayout = (RelativeLayout) itemView.findViewById(R.id.courseLayout);
        this.mImageView = (ImageView) itemView.findViewById(R.id.coverImage);
        this.mNameTextView = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
        this.mDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
        this.mOperationButtonTextView = (RobotoTextView) itemView.findViewById(R.id.operationButton);
        this.mStatusTextView = (RobotoTextView) itemView.findViewById(R.id.status);
        this.mScoreTextView = (RobotoTextView) itemView.findViewById(R.id.score);
        this.mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
        this.mAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.attempts);
        this.mDownloadProgressTextView = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
        this.mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.play_icon_course);
    }

    /**
     * This and every other setter swap only the cached reference: the view found earlier stays in
     * the row and keeps showing, while later getters return the replacement.
     */
    public void setStatus(RobotoTextView statusTextView) {
        this.mStatusTextView = statusTextView;
    }

    public void setScore(RobotoTextView scoreTextView) {
        this.mScoreTextView = scoreTextView;
    }

    public void setDescription(RobotoTextView descriptionTextView) {
        this.mDescriptionTextView = descriptionTextView;
    }

    public void setDownloadProgress(RobotoTextView downloadProgressTextView) {
        this.mDownloadProgressTextView = downloadProgressTextView;
    }

    public void setCourseLayout(RelativeLayout courseLayout) {
        this.mCourseLayout = courseLayout;
    }

    public void setEndDate(RobotoTextView endDateTextView) {
        this.mEndDateTextView = endDateTextView;
    }

    public void setAttempts(RobotoTextView attemptsTextView) {
        this.mAttemptsTextView = attemptsTextView;
    }

    public void setImage(ImageView imageView) {
        this.mImageView = imageView;
    }

    public void setName(RobotoTextView nameTextView) {
        this.mNameTextView = nameTextView;
    }

    public void setOperationButton(RobotoTextView operationButtonTextView) {
        this.mOperationButtonTextView = operationButtonTextView;
    }

    /**
     * Package-private like getCourseLayout and getOperationButton, so these three views are
     * reachable only from code in this package.
     */
    RobotoTextView getDownloadProgress() {
        return this.mDownloadProgressTextView;
    }

    public ImageView getImage() {
        return this.mImageView;
    }

    RelativeLayout getCourseLayout() {
        return this.mCourseLayout;
    }

    public RobotoTextView getDescription() {
        return this.mDescriptionTextView;
    }

    public RobotoTextView getEndDate() {
        return this.mEndDateTextView;
    }

    public RobotoTextView getName() {
        return this.mNameTextView;
    }

    RobotoTextView getOperationButton() {
        return this.mOperationButtonTextView;
    }

    public RobotoTextView getScore() {
        return this.mScoreTextView;
    }

    public RobotoTextView getStatus() {
        return this.mStatusTextView;
    }

    public RobotoTextView getAttempts() {
        return this.mAttemptsTextView;
    }

    /**
     * The parameter name shadows the field, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setPlayIcon(RobotoTextView mPlayIconTextView) {
        this.mPlayIconTextView = mPlayIconTextView;
    }

    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }

}
