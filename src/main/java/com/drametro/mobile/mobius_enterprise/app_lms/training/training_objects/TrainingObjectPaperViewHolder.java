/*
 * Caches the child views of one paper row in a RecyclerView list, so binding code can fetch them
 * through getters instead of searching the row each time it is reused. The constructor looks up
 * eleven views by resource id inside the row. The leaderboard layout and its link text are not
 * looked up there and stay null until setLeaderboard and setViewLeaderboard are called. Each
 * setter only replaces a cached reference.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

class TrainingObjectPaperViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout mPaperLayout;
    private ImageView mImageView;
    /**
     * All nine RobotoTextView fields declared here are filled by the constructor, unlike
     * mViewLeaderboardTextView below.
     */
    private RobotoTextView mNameTextView, mStartTextView, mStatusTextView, mAttemptTextView, mPreviousScoreTextView,
            mResultTextView, mEndDateTextView, mDownloadStatusTextView, mPlayIconTextView;
    /**
     * Left null by the constructor; getLeaderboard returns null until setLeaderboard supplies a
     * layout.
     */
    private LinearLayout mLeaderboardLayout;
    private RobotoTextView mViewLeaderboardTextView;

    /**
     * Package-private, so only code in this package can build a holder from an inflated row.
     */
    TrainingObjectPaperViewHolder(View itemView) {
        super(itemView);

        // Lookups are scoped to itemView, so ids also used in the course row, such as status and
        // endDate, resolve to this row's views. A missing id yields null, and a wrong view type
        // makes the cast throw ClassCastException.
        this.mPaperLayout = (RelativeLayout) itemView.findViewById(R.id.paper_layout);
        this.mImageView = (ImageView) itemView.findViewById(R.id.image);
        this.mNameTextView = (RobotoTextView) itemView.findViewById(R.id.name);
        this.mStartTextView = (RobotoTextView) itemView.findViewById(R.id.start);
        this.mStatusTextView = (RobotoTextView) itemView.findViewById(R.id.status);
        this.mAttemptTextView = (RobotoTextView) itemView.findViewById(R.id.attempt);
        this.mPreviousScoreTextView = (RobotoTextView) itemView.findViewById(R.id.previous_score);
        this.mResultTextView = (RobotoTextView) itemView.findViewById(R.id.result);
        this.mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
        this.mDownloadStatusTextView = (RobotoTextView) itemView.findViewById(R.id.downloadStatus);
        this.mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.playIcon);

    }

    public void setStatus(RobotoTextView statusTextView) {
        this.mStatusTextView = statusTextView;
    }

    public void setName(RobotoTextView nameTextView) {
        this.mNameTextView = nameTextView;
    }

    public void setImage(ImageView imageView) {
        this.mImageView = imageView;
    }

    public void setEndDate(RobotoTextView endDateTextView) {
        this.mEndDateTextView = endDateTextView;
    }

    public void setAttempt(RobotoTextView attemptTextView) {
        this.mAttemptTextView = attemptTextView;
    }

    /**
     * Storing a layout here does not attach it to the row; it only makes getLeaderboard return it.
     */
    public void setLeaderboard(LinearLayout leaderboardLayout) {
        this.mLeaderboardLayout = leaderboardLayout;
    }

    public void setPreviousScore(RobotoTextView previousScoreTextView) {
        this.mPreviousScoreTextView = previousScoreTextView;
    }

    public void setResult(RobotoTextView resultTextView) {
        this.mResultTextView = resultTextView;
    }

    public void setStart(RobotoTextView startTextView) {
        this.mStartTextView = startTextView;
    }

    public void setViewLeaderboard(RobotoTextView viewLeaderboardTextView) {
        this.mViewLeaderboardTextView = viewLeaderboardTextView;
    }

    public void setPlayIcon(RobotoTextView mPlayIconTextView) {
        this.mPlayIconTextView = mPlayIconTextView;
    }

    public RelativeLayout getPaperLayout() {
        return mPaperLayout;
    }

    public RobotoTextView getStatus() {
        return mStatusTextView;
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
     * The only package-private getter in this holder; the rest are public.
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
     * The parameter shadows the field, so the this qualifier is needed for the assignment to reach
     * it; setPlayIcon relies on the same qualifier.
     */
    public void setDownloadStatus(RobotoTextView mDownloadStatusTextView) {
        this.mDownloadStatusTextView = mDownloadStatusTextView;
    }

    public RobotoTextView getDownloadStatus() {
        return mDownloadStatusTextView;
    }

    /**
     * Returns the view the constructor found under playIcon unless setPlayIcon has since replaced
     * it.
     */
    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }
}
