/*
 * Turns a list of CourseModel rows into course cards, doing all binding in
 * CourseViewHolder.setData. Each bind reads the user's attempt count from a record keyed by the
 * listener's user id and the row's training object id. It fills the text views, then decides which
 * of the play icon, download/delete button, progress text and play-online button to show. That
 * choice depends on course type, downloaded state, download progress, an LMP preference and the
 * static downloadServiceRunning flag on CourseSessionsFragment. Clicks go to IOnCourseListener
 * with the bound position, so setCallback must be called before the first row binds.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;

import java.util.List;

/**
 * Adapts the list of courses into {@link RecyclerView}
 */
class CourseSessionsAdapter extends
        RecyclerView.Adapter<CourseSessionsAdapter.CourseViewHolder> {

    /**
     * Maximum attempts shown as a number; anything above is shown as unlimited
     */
    public static final int MAX_LIMITED_ATTEMPTS = 999999;
    /**
     * This is the caller's own list, kept by reference and not copied, so getItemCount and setData
     * read it live; changes to it need an adapter notify call before they show.
     */
    private List<CourseModel> mList;
    /**
     * Set only through setCallback; setData and every click handler call it with no null check, so
     * it must be set before the first bind.
     */
    private IOnCourseListener onCourseListener;

    /**
     * Sets call back
     *
     * @param onCourseListener Callback
     */
    void setCallback(IOnCourseListener onCourseListener) {
        this.onCourseListener = onCourseListener;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the card's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_google_cards_travel, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // The holder does all the binding; the click listeners set there capture this position, so
        // it must be rebound if rows move.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so that list must not
        // be null.
        return mList.size();
    }

    /**
     * Holds the given list as is; the listener is supplied later through setCallback.
     */
    CourseSessionsAdapter(List<CourseModel> list) {
        mList = list;
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mCourseLayout;
        ImageView mImageView;
        RobotoTextView mNameTextView;
        RobotoTextView mDescriptionTextView;
        RobotoTextView mOperationButtonTextView;
        RobotoTextView mStatusTextView;
        RobotoTextView mBestStatusTextView;
        RobotoTextView mScoreTextView;
        RobotoTextView mEndDateTextView;
        RobotoTextView mStartDateTextView;
        RobotoTextView mAttemptsTextView;
        RobotoTextView mTotalAttemptsTextView;
        RobotoTextView mDownloadProgressTextView;
        RobotoTextView mPlayIconTextView;
        LinearLayout mScoreLayout;
        RobotoTextView mPlayOnlineTextView;
        /**
         * Read once when the holder is built, so a later change to LMP's setting reaches only
         * holders created after it.
         */
        private boolean isScormDownloadable;

        CourseViewHolder(View itemView) {
            super(itemView);
            mCourseLayout = (LinearLayout) itemView.findViewById(R.id.courseLayout);
            mImageView = (ImageView) itemView.findViewById(R.id.coverImage);
            mNameTextView = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
            mDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
            mOperationButtonTextView = (RobotoTextView) itemView.findViewById(R.id.operationButton);
            mStatusTextView = (RobotoTextView) itemView.findViewById(R.id.status);
            mBestStatusTextView = (RobotoTextView) itemView.findViewById(R.id.bestStatus);
            mScoreTextView = (RobotoTextView) itemView.findViewById(R.id.score);
            mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
            mStartDateTextView = (RobotoTextView) itemView.findViewById(R.id.startDate);
            mAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.attempts);
            mTotalAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.totalAttempts);
            mDownloadProgressTextView = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
            mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.play_icon_course);
            mScoreLayout = (LinearLayout) itemView.findViewById(R.id.scoreLayout);
            mPlayOnlineTextView = (RobotoTextView) itemView.findViewById(R.id.playOnlineButton);
            isScormDownloadable = LMP.getInstance().isScormDownloadable();
        }

        /**
         * Binds {@link CourseModel} object into {@link RecyclerView}
         *
         * @param position Position in the list
         */
        public void setData(final int position) {
            // The row is looked up by position at bind time; the Course record is loaded by the
            // model's id, parsed with Long.valueOf.
            final CourseModel courseModel = mList.get(position);
            final Course course = Course.findById(Course.class, Long.valueOf(courseModel.getId()));

            if (courseModel == null) {
                return;
            }
            // Stays 0 when the user has no record for this training object, and is used both for
            // the attempts text and for the download limit check below.
            int attempt = 0;
            // Type 1 rows show the score and read attempts from CourseScormRecord; every other
            // type hides the score and reads attempts from CourseOtherRecord.
            if(courseModel.getType() == 1){
                mScoreLayout.setVisibility(View.VISIBLE);
                mScoreTextView.setText(courseModel.getScore());
                CourseScormRecord record = CourseScormRecord.getRecordForUserByTrainingObject(
                        onCourseListener.getUserID(), courseModel.getTrainingObjectId());
                if(record != null){
                    attempt = record.attempt;
                }
            }else {
                // Hidden for non-type-1 rows; the type-1 branch shows it again when a holder is
                // reused.
                mScoreLayout.setVisibility(View.GONE);
                CourseOtherRecord record = CourseOtherRecord.getRecordForUserByTrainingObject(
                        onCourseListener.getUserID(), courseModel.getTrainingObjectId());
                if(record != null){
                    attempt = record.attempt;
                }
            }
            // Every bind sets both views, so a recycled holder shows 0 attempts without a record.
            // Limits up to MAX_LIMITED_ATTEMPTS are shown as a number, for example "2 / 3";
            // anything above shows the unlimited label.
            mAttemptsTextView.setText(String.valueOf(attempt));
            if(courseModel.getMaxAttempts() <= MAX_LIMITED_ATTEMPTS){
                mTotalAttemptsTextView.setText(String.valueOf(courseModel.getMaxAttempts()));
            }else{
                mTotalAttemptsTextView.setText(R.string.unlimited);
            }

            // The play-online button shows only when the preference equals the string "1"; a
            // missing (null) preference or any other value hides it. Type 2 rows hide it again
            // further down, whatever the preference says.
            if(LMP.getInstance().getPreference("ONLINE_COURSE_PLAY") != null &&
                    LMP.getInstance().getPreference("ONLINE_COURSE_PLAY").equals(String.valueOf(1))){
                Log.d("mPlayOnlineTextView", "visible");
                mPlayOnlineTextView.setVisibility(View.VISIBLE);
            }else{
                mPlayOnlineTextView.setVisibility(View.GONE);
            }
            // The cover is an image resource id taken from the model, not a file path.
            mImageView.setImageResource(courseModel.getCourseCoverImage());
            mNameTextView.setText(courseModel.getName());
            mDescriptionTextView.setText(courseModel.getDescription());
            mStatusTextView.setText(courseModel.getStatus());
            mBestStatusTextView.setText(courseModel.getBestStatus());
            mEndDateTextView.setText(courseModel.getEndDate());
            mStartDateTextView.setText(courseModel.getStartDate());

            // Type 2 rows always get the download controls. Other types get the same controls only
            // when this holder's isScormDownloadable is true; otherwise the play icon, operation
            // button and progress text are all hidden.
            if (courseModel.getType() == 2) {
                mPlayOnlineTextView.setVisibility(View.GONE);
                // A downloaded course shows the play icon and a red delete button with a delete
                // icon.
                if (courseModel.isDownloaded()) {
                    Log.d("sessionsAdapter:", "downloaded");
                    mPlayIconTextView.setVisibility(View.VISIBLE);
                    mOperationButtonTextView.setVisibility(View.VISIBLE);
                    mOperationButtonTextView.setText(R.string.delete);
                    mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.ic_delete_24dp, 0, 0,
                                    0);
                    mOperationButtonTextView.setTextColor(Color.parseColor("#CC0000"));
                } else {
                    Log.d("sessionsAdapter:", "not sownloaded");
                    mPlayIconTextView.setVisibility(View.GONE);
                    // Once the attempts used equal the maximum, no download is offered; for
                    // example, 3 attempts with a maximum of 3 hides the button. Only equality is
                    // tested, so 4 attempts against a maximum of 3 goes on to the branches below.
                    if(attempt == courseModel.getMaxAttempts())
                        mOperationButtonTextView.setVisibility(View.GONE);
                    else if (courseModel.isCourseDownloadInProgress()) {
                        mPlayIconTextView.setVisibility(View.GONE);
                        if (!CourseSessionsFragment.downloadServiceRunning) {
                            mOperationButtonTextView.setVisibility(View.VISIBLE);
                            mOperationButtonTextView.setText(R.string.download);
                            mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                                    (R.drawable.ic_file_download_24dp, 0, 0,
                                            0);
                            mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                        } else {
                            // A download is already running, so no download button is offered
                            mOperationButtonTextView.setVisibility(View.GONE);
                        }
                    } else {
                        // Not downloaded and not in progress: a grey download button with a
                        // download icon.
                        mOperationButtonTextView.setVisibility(View.VISIBLE);
                        mOperationButtonTextView.setText(R.string.download);
                        mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                                (R.drawable.ic_file_download_24dp, 0, 0,
                                        0);
                        mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                    }
                }
                // The progress text is set on every bind in this branch, even when it is hidden,
                // so a recycled holder never shows another row's progress.
                mDownloadProgressTextView.setText(courseModel.getDownloadProgress());
                if (courseModel.isShowDownloadProgress())
                    mDownloadProgressTextView.setVisibility(View.VISIBLE);
                else
                    mDownloadProgressTextView.setVisibility(View.GONE);
                // isDownloaded is read when the click happens, on the model captured at bind time,
                // so the listener gets the delete dialog for a downloaded course and the download
                // dialog otherwise, with the bound position.
                mOperationButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseModel.isDownloaded()) {
                            onCourseListener.openDeleteDialog(position);
                        } else {
                            onCourseListener.openDownloadDialog(position);
                        }
                    }
                });

                // A downloaded course starts through the listener. If no download is in progress,
                // the download dialog opens instead; while a download is in progress, the tap does
                // nothing but log.
                mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("getCourseLayout:", "inside");
                        if (courseModel.isDownloaded()) {
                            Log.d("getCourseLayout:", "downloaded");
                            onCourseListener.startCourse(position);
                            return;
                        } else if (!courseModel.isCourseDownloadInProgress()) {
                            Log.d("getCourseLayout:", "openDialog");
                            onCourseListener.openDownloadDialog(position);
                        }
                        Log.d("getCourseLayout:", "nothing");
                    }
                });


            } else if (isScormDownloadable) {
                if (courseModel.isDownloaded()) {
                    Log.d("sessionsAdapter:", "downloaded");
                    mPlayIconTextView.setVisibility(View.VISIBLE);
                    mOperationButtonTextView.setVisibility(View.VISIBLE);
                    mOperationButtonTextView.setText(R.string.delete);
                    mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.ic_delete_24dp, 0, 0,
                                    0);
                    mOperationButtonTextView.setTextColor(Color.parseColor("#CC0000"));
                } else {
                    Log.d("sessionsAdapter:", "not sownloaded");
                    mPlayIconTextView.setVisibility(View.GONE);
                    // Same attempt limit rule as the type 2 branch: equal counts hide the
                    // operation button.
                    if(attempt == courseModel.getMaxAttempts())
                        mOperationButtonTextView.setVisibility(View.GONE);
                    else if (courseModel.isCourseDownloadInProgress()) {
                        mPlayIconTextView.setVisibility(View.GONE);
                        // Reads the same static fragment flag as the type 2 branch, so its value
                        // at bind time decides whether the button is shown.
                        if (!CourseSessionsFragment.downloadServiceRunning) {
                            mOperationButtonTextView.setVisibility(View.VISIBLE);
                            mOperationButtonTextView.setText(R.string.download);
                            mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                                    (R.drawable.ic_file_download_24dp, 0, 0,
                                            0);
                            mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                        } else {
                            // A download is already running, so no download button is offered
                            mOperationButtonTextView.setVisibility(View.GONE);
                        }
                    } else {
                        mOperationButtonTextView.setVisibility(View.VISIBLE);
                        mOperationButtonTextView.setText(R.string.download);
                        mOperationButtonTextView.setCompoundDrawablesWithIntrinsicBounds
                                (R.drawable.ic_file_download_24dp, 0, 0,
                                        0);
                        mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                    }
                }
                mDownloadProgressTextView.setText(courseModel.getDownloadProgress());
                if (courseModel.isShowDownloadProgress())
                    mDownloadProgressTextView.setVisibility(View.VISIBLE);
                else
                    mDownloadProgressTextView.setVisibility(View.GONE);
                // Chooses between the delete and download dialogs at click time from the captured
                // model, as in the type 2 branch.
                mOperationButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseModel.isDownloaded()) {
                            onCourseListener.openDeleteDialog(position);
                        } else {
                            onCourseListener.openDownloadDialog(position);
                        }
                    }
                });

                // Starts a downloaded course, or opens the download dialog when no download is in
                // progress, passing the bound position.
                mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("getCourseLayout:", "inside");
                        if (courseModel.isDownloaded()) {
                            Log.d("getCourseLayout:", "downloaded");
                            onCourseListener.startCourse(position);
                            return;
                        } else if (!courseModel.isCourseDownloadInProgress()) {
                            Log.d("getCourseLayout:", "openDialog");
                            onCourseListener.openDownloadDialog(position);
                        }
                        Log.d("getCourseLayout:", "nothing");
                    }
                });
            } else {
                // With no local download allowed, only the play-online button can remain, and only
                // when the preference showed it. Listeners set on these views by an earlier bind
                // stay attached while they are hidden.
                mPlayIconTextView.setVisibility(View.GONE);
                mOperationButtonTextView.setVisibility(View.GONE);
                mDownloadProgressTextView.setVisibility(View.GONE);
            }
            // Set on every bind whether or not the button is visible; it passes the model's
            // courseOnlineUrl field straight to the listener, with no position.
            mPlayOnlineTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCourseListener.playCourseOnline(courseModel.courseOnlineUrl);
                }
            });

        }

    }
}
