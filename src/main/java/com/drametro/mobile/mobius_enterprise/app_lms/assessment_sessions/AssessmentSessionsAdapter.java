/*
 * Draws one card per PaperModel, showing its dates, duration, attempts, scores, result and
 * download state. For each paper it chooses between a Download label and a play icon. A static
 * flag on AssessmentSessionsFragment tells the card whether a media download is running. Taps go
 * to an IOnAssessmentListener with the row position, either to validateAssessment or to
 * openDownloadDialogForPaper. The list passed in is kept as it is, so the owner updates it and
 * then notifies the adapter.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

class AssessmentSessionsAdapter extends RecyclerView.Adapter<AssessmentSessionsAdapter.AssessmentViewHolder> {

    /**
     * Placed before each paper's own warning text, and the whole line is shown in red.
     */
    private static final String ASSESSMENT_WARNING = " Please Note : Assessment will not start after ";
    /**
     * Marker for a missing score: the highest-score view shows "-" instead of the number when the
     * score holds this value.
     */
    public static final int NO_SCORE = -9999;
    private List<PaperModel> mList;

    class AssessmentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mPaperLayout;
        ImageView mImageView;
        RobotoTextView mDurationTextView;
        RobotoTextView mNameTextView;
        RobotoTextView mStartTextView;
        RobotoTextView mAttemptTextView;
        RobotoTextView mTotalAttemptTextView;
        RobotoTextView mPreviousScoreTextView;
        RobotoTextView mStatusTextView;
        RobotoTextView mBestStatusTextView;
        RobotoTextView mEndDateTextView;
        RobotoTextView mResultTextView;
        RobotoTextView mHigestScoreTextView;
        RobotoTextView mPassingScoreTextView;
        RobotoTextView mStartDateTextView;
        RobotoTextView mDownloadStatusTextView;
        RobotoTextView mPlayIconTextView;
        RobotoTextView mAssessmentWarning;

        AssessmentViewHolder(View v) {
            super(v);
            mPaperLayout = (LinearLayout) v.findViewById(R.id.paper_layout);
            mImageView = (ImageView) v.findViewById(R.id.image);
            mNameTextView = (RobotoTextView) v.findViewById(R.id.name);
            mStartTextView = (RobotoTextView) v.findViewById(R.id.start);
            mAttemptTextView = (RobotoTextView) v.findViewById(R.id.attempt);
            mTotalAttemptTextView = (RobotoTextView) v.findViewById(R.id.totalAttemptsPaper);
            mPreviousScoreTextView = (RobotoTextView) v.findViewById(R.id.previous_score);
            mResultTextView = (RobotoTextView) v.findViewById(R.id.result);
            mBestStatusTextView = (RobotoTextView) v.findViewById(R.id.bestStatus);
            mHigestScoreTextView = (RobotoTextView) v.findViewById(R.id.highestScore);
            mPassingScoreTextView = (RobotoTextView) v.findViewById(R.id.passingScore);
            mDurationTextView = (RobotoTextView) v.findViewById(R.id.duration);
            mEndDateTextView = (RobotoTextView) v.findViewById(R.id.endDate);
            mStartDateTextView = (RobotoTextView) v.findViewById(R.id.startDatePaper);
            mDownloadStatusTextView = (RobotoTextView) v.findViewById(R.id.downloadStatus);
            mPlayIconTextView = (RobotoTextView) v.findViewById(R.id.playIcon);
            mAssessmentWarning = (RobotoTextView) v.findViewById(R.id.assessmentWarning);
        }

        /**
         * Sets the content and visibility of the views on each bind, because a recycled card still
         * shows the last paper that was bound to it.
         */
        public void setData(final int position) {

            final PaperModel paperModel = mList.get(position);
            // A null entry leaves the card as it was.
            if (paperModel == null) {
                return;
            }

            mImageView.setImageResource(R.drawable.cover_image_assessment);
            mNameTextView.setText(paperModel.getName());
            // For example, a duration of 30 is shown as "30 min.".
            mDurationTextView.setText(String.valueOf(paperModel.getDuration()) + " min.");
            mEndDateTextView.setText(paperModel.getEndDate());
            mStartDateTextView.setText(paperModel.getStartDate());
            mBestStatusTextView.setText(paperModel.getBestStatus());
            mAssessmentWarning.setText(ASSESSMENT_WARNING + paperModel.getAssessmentWarning());
            mAssessmentWarning.setTextColor(Color.RED);

            // A status of "Downloading..." in any letter case is shown as "Loading..."; any other
            // value, including null, is passed to the view unchanged.
            if (paperModel.getDownloadStatus() != null) {
                if (paperModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {
                    mDownloadStatusTextView.setText("Loading...");
                } else {
                    mDownloadStatusTextView.setText(paperModel.getDownloadStatus());
                }
            } else {
                mDownloadStatusTextView.setText(paperModel.getDownloadStatus());
            }
            Log.d("LMSAPP", "downloadStatus: " + paperModel.getDownloadStatus());

            // There are three states. If the progress status is true and media is downloaded, only
            // the play icon shows. If the progress status is true but media is missing, the play
            // icon is hidden and the card shows either "Loading..." while the static download flag
            // is set or a Download label otherwise. If the progress status is false, the card
            // always shows Download.
            if (paperModel.getPaperProgressStatus()) {
                if (paperModel.mediaDownloaded) {
                    Log.d("PaperDownloadStatus", "Play");
                    mStartTextView.setVisibility(View.GONE);
                    mPlayIconTextView.setVisibility(View.VISIBLE);
                } else {
                    Log.d("PaperDownloadStatus", "media not downloaded");
                    mPlayIconTextView.setVisibility(View.GONE);
                    // mediaDownloadRunning is a static field, so every card reads the same flag,
                    // and changes to it show only when cards are bound again.
                    if (AssessmentSessionsFragment.mediaDownloadRunning) {
                        Log.d("PaperDownloadStatus", "service running");
                        mStartTextView.setVisibility(View.GONE);
                        // Replaces the download status text set above for this case.
                        mDownloadStatusTextView.setText("Loading...");
                    } else {
                        Log.d("PaperDownloadStatus", "service not running");
                        mStartTextView.setVisibility(View.VISIBLE);
                        mStartTextView.setText("Download");
                    }
                }
            } else {
                mPlayIconTextView.setVisibility(View.GONE);
                mStartTextView.setVisibility(View.VISIBLE);
                mStartTextView.setText("Download");
            }

            // Zero attempts shows "-". A maximum above 999999 is shown as the unlimited string, so
            // 3 of 5 reads 3 and 5, while 3 of 1000000 reads 3 and unlimited.
            if (paperModel.getAttempt() == 0) {
                mAttemptTextView.setText("-");
            } else if (paperModel.getMaxAttempts() <= 999999) {
                mAttemptTextView.setText(String.valueOf(paperModel.getAttempt()));
                mTotalAttemptTextView.setText(String.valueOf(paperModel.getMaxAttempts()));
            } else {
                mAttemptTextView.setText(String.valueOf(paperModel.getAttempt()));
                mTotalAttemptTextView.setText(R.string.unlimited);
            }

            // A null best score is shown as 0 rather than the text null.
            if (paperModel.getBestScore() == null) {
                mPreviousScoreTextView.setText("0");
            } else {
                Log.d("ASP::setData:", "else" + paperModel.getBestScore());
                mPreviousScoreTextView.setText(String.valueOf(paperModel.getBestScore()));
            }

            if (paperModel.getMaxScore() == NO_SCORE) {
                mHigestScoreTextView.setText("-");
            } else {
                mHigestScoreTextView.setText(String.valueOf(paperModel.getMaxScore()));
            }

            // The same -9999 marker as NO_SCORE, compared as a double for the passing score.
            if (paperModel.getPassingScore() == -9999.0) {
                mPassingScoreTextView.setText("-");
            } else {
                mPassingScoreTextView.setText(String.valueOf(paperModel.getPassingScore()));
            }

            if (paperModel.getResult() != null) {
                // "Not Available" and "N/A", in any letter case, both show the not-started string;
                // a null result shows "-".
                if (paperModel.getResult().equalsIgnoreCase("Not Available") || paperModel.getResult().equalsIgnoreCase("N/A")) {
                    mResultTextView.setText(R.string.not_started);
                } else {
                    mResultTextView.setText(paperModel.getResult());
                }
            } else {
                mResultTextView.setText("-");
            }

            // This label leads to validateAssessment only when the progress status is true and
            // media is downloaded; otherwise it opens the download dialog for this position.
            mStartTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paperModel.getPaperProgressStatus() && paperModel.mediaDownloaded) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        // Download paper
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });

            // The play icon checks only the progress status, because this bind makes it visible
            // only when media is downloaded as well.
            mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paperModel.getPaperProgressStatus()) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        // Download paper
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });
        }
    }

    /**
     * Must be set before any card is tapped, because both click listeners call it directly.
     */
    private IOnAssessmentListener mOnAssessmentListener;

    void setCallback(IOnAssessmentListener onAssessmentListener) {
        mOnAssessmentListener = onAssessmentListener;
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_google_cards_papers, parent, false);
        return new AssessmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the caller's list itself, so getItemCount and binding follow its current contents.
     */
    AssessmentSessionsAdapter(List<PaperModel> list) {
        mList = list;
    }
}
