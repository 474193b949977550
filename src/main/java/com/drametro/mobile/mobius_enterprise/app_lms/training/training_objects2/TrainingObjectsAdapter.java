/*
 * Renders a mixed list of course and assessment entries as cards in a RecyclerView, choosing one
 * of two layouts by each item's runtime class. getItemViewType maps CourseModel to 0 and
 * PaperModel to 1, onCreateViewHolder inflates the matching card, and onBindViewHolder sends the
 * holder to the configure method for that type. Binding reads persisted attempt records, the app
 * preference ONLINE_COURSE_PLAY and static download flags on TrainingObjectsFragment, so what a
 * card shows reflects those values at bind time. Taps are forwarded to the course or assessment
 * listener with the bound position, and the course listener must be set before any course row
 * binds, since binding calls its getUserID.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;

import java.util.List;

class TrainingObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String REFRESH_STATUS = "Refresh Status";
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTION = "Please Check Your Internet Connection";
    public static final String LOADING = "Loading...";
    /**
     * Attempt caps at or below this value are treated as finite and printed as numbers, while
     * larger caps are shown with the unlimited string resource, so 999999 itself still prints as a
     * number.
     */
    public static final int MAX_LIMITED_ATTEMPTS = 999999;
    /**
     * Sentinel for an assessment's maximum or passing score meaning no value, which binding shows
     * as "-".
     */
    public static final int NO_SCORE = -9999;
    /**
     * These must equal the literals 0 and 1 that getItemViewType returns, because both switch
     * statements match on them.
     */
    private final int COURSE = 0, ASSESSMENT = 1;
    /**
     * Prefixed to the assessment's own warning text, which is appended directly after the trailing
     * space.
     */
    private static final String ASSESSMENT_WARNING = "Please Note : Assessment will not start after ";
    private IOnCourseListener mOnCourseListener;
    private IOnAssessmentListener mOnAssessmentListener;
    /**
     * Held by reference, so positions passed to listeners index into the same list the caller
     * owns.
     */
    private List<Object> mTrainingObjects;

    TrainingObjectsAdapter(List<Object> mTrainingObjects) {
        this.mTrainingObjects = mTrainingObjects;
    }

    void setOnAssessmentListener(IOnAssessmentListener mOnAssessmentListener) {
        this.mOnAssessmentListener = mOnAssessmentListener;
    }

    void setOnCourseListener(IOnCourseListener mOnCourseListener) {
        this.mOnCourseListener = mOnCourseListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mTrainingObjects.get(position);
        if (object instanceof CourseModel) {
            return 0;
        }
        if (object instanceof PaperModel) {
            return 1;
        }
        // Any other item class yields -1, which matches no case in onCreateViewHolder or
        // onBindViewHolder.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case COURSE:
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                View courseView = inflater.inflate(R.layout.list_item_google_cards_travel, parent, false);
                holder = new TrainingObjectCourseViewHolder(courseView);
                break;
            case ASSESSMENT:
                View assessmentView = inflater.inflate(R.layout.list_item_google_cards_papers, parent, false);
                holder = new TrainingObjectPaperViewHolder(assessmentView);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's view type rather than re-checking the item, which keeps the
        // cast valid because the holder was created for that type.
        switch (holder.getItemViewType()) {
            case COURSE:
                TrainingObjectCourseViewHolder courseViewHolder = (TrainingObjectCourseViewHolder) holder;
                ConfigureTrainingObjectCourseViewHolder(courseViewHolder, position);
                break;
            case ASSESSMENT:
                TrainingObjectPaperViewHolder assessmentViewHolder = (TrainingObjectPaperViewHolder) holder;
                ConfigureTrainingObjectPaperViewHolder(assessmentViewHolder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a course card from the CourseModel at this position: attempt count from the user's
     * stored record, attempt cap, text fields, score visibility, play icon and operation button
     * state, and the online play link, then attaches click handlers that capture this model and
     * position.
     */
    private void ConfigureTrainingObjectCourseViewHolder(final TrainingObjectCourseViewHolder courseViewHolder, final int position) {
        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        Course course = Course.findById(Course.class, Long.valueOf(courseModel.getId()));
        // Stays 0 when no record exists for the user, and is later compared with the attempt cap
        // to decide whether the operation button is hidden.
        int attempt = 0;

        Log.d("DownloadedCourse:", String.valueOf(courseModel));

        if (courseModel != null) {
            // Type 1 courses are SCORM packages and keep their own attempt records
            if (courseModel.getType() == 1) {
                CourseScormRecord courseScormRecord = CourseScormRecord.getRecordForUserByTrainingObject(mOnCourseListener.getUserID(), courseModel.getTrainingObjectId());
                if (courseScormRecord != null) {
                    attempt = courseScormRecord.attempt;

                    // SCORM rows show the cap inline when it is finite, for example "2 (Out of
                    // 3)". Above MAX_LIMITED_ATTEMPTS, only the raw attempt count is shown.
                    if (courseModel.getMaxAttempts() <= MAX_LIMITED_ATTEMPTS) {
                        courseViewHolder.getAttempts().setText(courseScormRecord.attempt + " (Out of " + courseModel.getMaxAttempts() + ")");
                    } else {
                        courseViewHolder.getAttempts().setText(String.valueOf(courseScormRecord.attempt));
                    }
                } else {
                    courseViewHolder.getAttempts().setText("-");
                }
            } else {
                // Non-SCORM records show only the plain attempt count with no cap, even when the
                // cap is finite.
                CourseOtherRecord courseRecord = CourseOtherRecord.getRecordForUserByTrainingObject(mOnCourseListener.getUserID(), courseModel.getTrainingObjectId());
                if (courseRecord != null) {
                    attempt = courseRecord.attempt;
                    courseViewHolder.getAttempts().setText(String.valueOf(courseRecord.attempt));
                } else {
                    courseViewHolder.getAttempts().setText("-");
                }
            }

            // For example a cap of 3 prints "3", while a cap of 1000000 exceeds
            // MAX_LIMITED_ATTEMPTS and prints the unlimited label.
            if (courseModel.getMaxAttempts() <= MAX_LIMITED_ATTEMPTS) {
                courseViewHolder.getMaxAttempts().setText(String.valueOf(courseModel.getMaxAttempts()));
            } else {
                courseViewHolder.getMaxAttempts().setText(R.string.unlimited);
            }
            courseViewHolder.getImage().setImageResource(courseModel.getCourseCoverImage());
            courseViewHolder.getName().setText(courseModel.getName());
            courseViewHolder.getDescription().setText(courseModel.getDescription());
            courseViewHolder.getEndDate().setText(courseModel.getEndDate());
            courseViewHolder.getStartDate().setText(courseModel.getStartDate());
            courseViewHolder.getBestStatus().setText(courseModel.getBestStatus());
            courseViewHolder.getStatus().setText(courseModel.getStatus());
            courseViewHolder.getDownloadProgress().setText(courseModel.getDownloadProgress());

            // Only SCORM courses report a score. For other types the whole score layout is hidden.
            // Holders are recycled, so the SCORM branch sets the layout back to VISIBLE.
            if (courseModel.getType() == 1) {
                courseViewHolder.getScoreLayout().setVisibility(View.VISIBLE);
                courseViewHolder.getScore().setText(courseModel.getScore());
            } else {
                courseViewHolder.getScoreLayout().setVisibility(View.GONE);
            }

            // The progress text was set above regardless, and only its visibility depends on this
            // flag, so a recycled holder cannot keep a stale visible state.
            if (courseModel.isShowDownloadProgress()) {
                courseViewHolder.getDownloadProgress().setVisibility(View.VISIBLE);
            } else {
                courseViewHolder.getDownloadProgress().setVisibility(View.GONE);
            }

            // A downloaded course gets the play icon and a red delete button; otherwise the play
            // icon is hidden and the button depends on attempts used and download state.
            if (courseModel.isDownloaded()) {
                courseViewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                courseViewHolder.getOperationButton().setVisibility(View.VISIBLE);
                courseViewHolder.getOperationButton().setText(R.string.delete);
                courseViewHolder.getOperationButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_24dp, 0, 0, 0);
                courseViewHolder.getOperationButton().setTextColor(Color.parseColor("#CC0000"));
            } else {
                courseViewHolder.getPlayIcon().setVisibility(View.GONE);

                // Only exact equality hides the button, for example attempt 3 with a cap of 3;
                // with no record, attempt 0 also hides it when the cap is 0.
                if (attempt == courseModel.getMaxAttempts()) {
                    courseViewHolder.getOperationButton().setVisibility(View.GONE);
                } else {
                    if (courseModel.isCourseDownloadInProgress()) {
                        courseViewHolder.getPlayIcon().setVisibility(View.GONE);
                        // The fragment's static flag is read only while binding, so a change to it
                        // shows on this card only after the row is bound again.
                        if (!TrainingObjectsFragment.downloadServiceRunning) {
                            courseViewHolder.getOperationButton().setVisibility(View.VISIBLE);
                            courseViewHolder.getOperationButton().setText(R.string.download);
                            courseViewHolder.getOperationButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_24dp, 0, 0, 0);
                            courseViewHolder.getOperationButton().setTextColor(Color.parseColor("#777777"));
                        } else {
                            courseViewHolder.getOperationButton().setVisibility(View.GONE);
                        }
                    } else {
                        courseViewHolder.getOperationButton().setVisibility(View.VISIBLE);
                        courseViewHolder.getOperationButton().setText(R.string.download);
                        courseViewHolder.getOperationButton().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_24dp, 0, 0, 0);
                        courseViewHolder.getOperationButton().setTextColor(Color.parseColor("#777777"));
                    }
                }
            }

            // The null check runs first so equals is never called on null, and only the exact
            // string "1" enables online play.
            if (LMP.getInstance().getPreference("ONLINE_COURSE_PLAY") != null && LMP.getInstance().getPreference("ONLINE_COURSE_PLAY").equals(String.valueOf(1))) {
                Log.d("mPlayOnlineTextView", "visible");
                courseViewHolder.getmPlayOnlineTextView().setVisibility(View.VISIBLE);

                // A new listener is attached on each bind, replacing whatever a recycled holder
                // carried from its previous item.
                courseViewHolder.getmPlayOnlineTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnCourseListener.playCourseOnline(courseModel.courseOnlineUrl);
                    }
                });
            } else {
                courseViewHolder.getmPlayOnlineTextView().setVisibility(View.GONE);
            }


            // Starts the course when downloaded, otherwise opens the download dialog, and does
            // nothing while a download for this course is in progress.
            courseViewHolder.getPlayIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("getCourseLayout:", "inside");
                    if (courseModel.isDownloaded()) {
                        Log.d("getCourseLayout:", "downloaded");
                        mOnCourseListener.startCourse(position);
                    } else {
                        if (!courseModel.isCourseDownloadInProgress()) {
                            Log.d("getCourseLayout:", "openDialog");
                            mOnCourseListener.openDownloadDialog(position);
                        }
                    }
                }
            });

            // Whether to ask for delete or download is decided at tap time from the captured
            // model, so it follows the model's current downloaded state even if the card has not
            // been rebound.
            courseViewHolder.getOperationButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("operations:", "inside");
                    if (courseModel.isDownloaded()) {
                        Log.d("operations:", "downloaded");
                        mOnCourseListener.openDeleteDialog(position);
                    } else {
                        Log.d("operations:", "openDialog");
                        mOnCourseListener.openDownloadDialog(position);
                    }
                }
            });
        }
    }

    /**
     * Fills an assessment card from the PaperModel at this position: fixed cover image, warning,
     * status, attempt and score fields, then one of three button states from the paper progress
     * status and media download state, plus click handlers capturing this model and position.
     */
    private void ConfigureTrainingObjectPaperViewHolder(final TrainingObjectPaperViewHolder paperViewHolder, final int position) {
        final PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);

        if (paperModel != null) {
            paperViewHolder.getImage().setImageResource(R.drawable.cover_image_assessment);
            paperViewHolder.getName().setText(paperModel.getName());

            paperViewHolder.getAssessmentWarning().setText(ASSESSMENT_WARNING + paperModel.getAssessmentWarning());
            paperViewHolder.getAssessmentWarning().setTextColor(Color.RED);

            // A status of "Downloading..." in any letter case is shown as LOADING, other values as
            // given, and null is passed straight to setText; the media branch below may overwrite
            // this text.
            if (paperModel.getDownloadStatus() != null) {
                if (paperModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {
                    paperViewHolder.getDownloadStatus().setText(LOADING);
                } else {
                    paperViewHolder.getDownloadStatus().setText(paperModel.getDownloadStatus());
                }
            } else {
                paperViewHolder.getDownloadStatus().setText(paperModel.getDownloadStatus());
            }

            int attempt = paperModel.getAttempt();
            // Zero attempts are shown as "-" rather than "0".
            if (attempt == 0) {
                paperViewHolder.getAttempt().setText("-");
            } else {
                paperViewHolder.getAttempt().setText(String.valueOf(attempt));
            }

            // A missing best score is shown as "0", unlike missing maximum or passing scores,
            // which show "-".
            if (paperModel.getBestScore() == null) {
                paperViewHolder.getPreviousScore().setText("0");
            } else {
                paperViewHolder.getPreviousScore().setText(String.valueOf(paperModel.getBestScore()));
            }

            if (paperModel.getMaxAttempts() <= MAX_LIMITED_ATTEMPTS) {
                paperViewHolder.getTotalAttemptTextView().setText(String.valueOf(paperModel.getMaxAttempts()));
            } else {
                paperViewHolder.getTotalAttemptTextView().setText(R.string.unlimited);
            }


            paperViewHolder.getEndDate().setText(paperModel.getEndDate());
            paperViewHolder.getStartDateTextView().setText(paperModel.getStartDate());
            paperViewHolder.getBestStatusTextView().setText(paperModel.getBestStatus());
            // For example a duration of 30 is shown as "30 min.".
            paperViewHolder.getDurationTextView().setText(String.valueOf(paperModel.getDuration()) + " min.");

            if (paperModel.getMaxScore() != NO_SCORE) {
                paperViewHolder.getHigestScoreTextView().setText(String.valueOf(paperModel.getMaxScore()));
            } else {
                paperViewHolder.getHigestScoreTextView().setText("-");
            }

            if (paperModel.getPassingScore() != NO_SCORE) {
                paperViewHolder.getPassingScoreTextView().setText(String.valueOf(paperModel.getPassingScore()));
            } else {
                paperViewHolder.getPassingScoreTextView().setText("-");
            }

            // "Not Available" and "N/A", compared ignoring case, both become "Not Started", while
            // a null result shows "-".
            if (paperModel.getResult() != null) {
                if (paperModel.getResult().equalsIgnoreCase("Not Available") || paperModel.getResult().equalsIgnoreCase("N/A")) {
                    paperViewHolder.getResult().setText("Not Started");
                } else {
                    paperViewHolder.getResult().setText(paperModel.getResult());
                }
            } else {
                paperViewHolder.getResult().setText("-");
            }

            // With progress status true and media downloaded, only the play icon is shown; with
            // media not yet downloaded, the card shows LOADING while the fragment's media download
            // flag is set, or a Download button when it is not; with progress status false, the
            // Download button is always shown.
            if (paperModel.getPaperProgressStatus()) {
                if (paperModel.mediaDownloaded) {
                    Log.d("PaperStatus", "media downloaded");
                    paperViewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                    paperViewHolder.getStart().setVisibility(View.GONE);
                    paperViewHolder.getStart().setText(R.string.start);
                    paperViewHolder.getStart().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow_24dp, 0, 0, 0);
                    paperViewHolder.getStart().setTextColor(Color.parseColor("#00CC00"));
                } else {
                    Log.d("PaperStatus", "media not downloaded");
                    Log.d("PaperStatus", String.valueOf(paperModel.multimediaData));
                    paperViewHolder.getPlayIcon().setVisibility(View.GONE);

                    if (TrainingObjectsFragment.mediaDownloadRunning) {
                        Log.d("PaperStatus", "Service running");
                        paperViewHolder.getStart().setVisibility(View.GONE);
                        // This overrides the download status text set earlier in this method for
                        // the same card.
                        paperViewHolder.getDownloadStatus().setText(LOADING);
                    } else {
                        Log.d("PaperStatus", "Service not running");
                        // The status is cleared so the Download button is the only cue that media
                        // is still needed.
                        paperViewHolder.getDownloadStatus().setText("");
                        paperViewHolder.getStart().setVisibility(View.VISIBLE);
                        paperViewHolder.getStart().setText("Download");
                        paperViewHolder.getStart().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_24dp, 0, 0, 0);
                        paperViewHolder.getStart().setTextColor(Color.parseColor("#777777"));
                    }
                }
            } else {
                Log.d("PaperStatus", "nothing downloaded");
                paperViewHolder.getPlayIcon().setVisibility(View.GONE);
                paperViewHolder.getStart().setVisibility(View.VISIBLE);
                paperViewHolder.getStart().setText("Download");
                paperViewHolder.getStart().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_24dp, 0, 0, 0);
                paperViewHolder.getStart().setTextColor(Color.parseColor("#777777"));
            }

            // The Start button validates the assessment only when both the progress status and the
            // media download flag are true, and otherwise opens the paper download dialog.
            paperViewHolder.getStart().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paperModel.getPaperProgressStatus() && paperModel.mediaDownloaded) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });

            // Unlike the Start button, the play icon checks only the progress status, not the
            // media download flag, before validating the assessment.
            paperViewHolder.getPlayIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paperModel.getPaperProgressStatus()) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so a caller that changes the list must notify the
        // adapter for the count and bindings to match.
        return mTrainingObjects.size();
    }
}
