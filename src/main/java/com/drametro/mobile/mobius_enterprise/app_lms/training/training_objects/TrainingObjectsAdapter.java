/*
 * Binds a mixed list of course and paper (assessment) models into two kinds of card, choosing the
 * card from the runtime type of each element. getItemViewType maps CourseModel to 0 and PaperModel
 * to 1, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back and fills it from the element at that position. Card and button clicks call the
 * course listener or the assessment listener, choosing the action from the model's download state
 * and passing the bound position. Both listeners are set after construction through the setters
 * and are read at bind and click time.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;

import java.util.List;

/**
 * Adapter class for training object which may vary as, Course or Assessment (Paper). This class creates 
 * the holder corresponding the viewholder type. 
 */
class TrainingObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A max-attempts value at or below this is shown as a limit, e.g. maxAttempts 3 with record
     * attempt 2 gives "2 (Out of 3)"; a larger value such as 1000000 shows only "2".
     */
    public static final int MAX_LIMITED_ATTEMPTS = 999999;
    public static final int NO_SCORE = -9999;
    /**
     * Label put on a paper card's start button when the paper is not downloaded.
     */
    public static final String REFRESH_STATUS = "Refresh Status";
    /**
     * Stored as given, not copied; positions index straight into it, so the owner changes it and
     * then notifies the adapter.
     */
    private List<Object> mTrainingObjects;
    private IOnCourseListener mOnCourseListener;
    private IOnAssessmentListener mOnAssessmentListener;
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; any
     * other element type maps to -1.
     */
    private final int COURSE = 0, ASSESSMENT = 1;

    TrainingObjectsAdapter(List<Object> trainingObjects) {
        mTrainingObjects = trainingObjects;
    }

    void setOnAssessmentListener(IOnAssessmentListener onAssessmentListener) {
        mOnAssessmentListener = onAssessmentListener;
    }
    void setOnCourseListener(IOnCourseListener onCourseListener) {
        mOnCourseListener = onCourseListener;
    }
    /**
     * An element that is neither a CourseModel nor a PaperModel yields -1, for which
     * onCreateViewHolder returns null.
     */
    @Override public int getItemViewType(int position) {
        Object object = mTrainingObjects.get(position);
        if(object instanceof CourseModel) return COURSE;
        if(object instanceof PaperModel) return ASSESSMENT;
        return -1;
    }
    /**
     * The inflater takes the parent's context so the cards get its theme; attachToRoot is false
     * because RecyclerView adds the view itself.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch(viewType){
            case COURSE:
                view = inflater.inflate(R.layout.list_item_google_cards_travel, parent, false);
                viewHolder = new TrainingObjectCourseViewHolder(view);
                break;
            case ASSESSMENT:
                view = inflater.inflate(R.layout.list_item_google_cards_papers, parent, false);
                viewHolder = new TrainingObjectPaperViewHolder(view);
                break;
            default: return null;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, so the cast below matches the holder class
        // created for that type.
        switch (holder.getItemViewType()) {
            case COURSE: {
                TrainingObjectCourseViewHolder tocviewHolder = (TrainingObjectCourseViewHolder) holder;
                ConfigureTrainingObjectCourseViewHolder(tocviewHolder, position);
                break;
            }
            case ASSESSMENT: {
                TrainingObjectPaperViewHolder topviewHolder = (TrainingObjectPaperViewHolder) holder;
                ConfigureTrainingObjectPaperViewHolder(topviewHolder, position);
                break;
            }
            default:
                break;
        }
    }
    /**
     * The position is captured by the click listeners as it was at bind time. A null list element
     * binds nothing, so a recycled holder keeps its previous text.
     */
    private void ConfigureTrainingObjectCourseViewHolder(TrainingObjectCourseViewHolder viewHolder, final int position) {
        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        if(courseModel !=  null) {
            // Needs mOnCourseListener set before the first bind; a null record shows "-" as the
            // attempts text.
            CourseScormRecord csr = CourseScormRecord.getRecordForUserByTrainingObject(mOnCourseListener.getUserID(), courseModel.getTrainingObjectId());

            Log.d("LMSAPP", "extension: " + courseModel.getExtension());
            viewHolder.getImage().setImageResource(courseModel.getCourseCoverImage());
            viewHolder.getName().setText(courseModel.getName());
            viewHolder.getDescription().setText(courseModel.getDescription());
            viewHolder.getEndDate().setText(courseModel.getEndDate());
            viewHolder.getScore().setText(courseModel.getScore());
            viewHolder.getStatus().setText(courseModel.getStatus());
            viewHolder.getDownloadProgress().setText(courseModel.getDownloadProgress());

            // Without a record the attempts view shows "-".
            if (csr != null) {
                // Worked case: with a record at attempt 1 and maxAttempts 999999 the text is "1
                // (Out of 999999)"; only values above the limit drop the "Out of" part.
                if (courseModel.getMaxAttempts() <= TrainingObjectsAdapter.MAX_LIMITED_ATTEMPTS)
                    viewHolder.getAttempts().setText(csr.attempt + " (Out of " + courseModel.getMaxAttempts() + ")");
                else
                    viewHolder.getAttempts().setText(String.valueOf(csr.attempt));
            } else {
                viewHolder.getAttempts().setText("-");
            }

            // GONE rather than INVISIBLE so the hidden progress text takes no space in the card.
            if(courseModel.isShowDownloadProgress())
                viewHolder.getDownloadProgress().setVisibility(View.VISIBLE);
            else
                viewHolder.getDownloadProgress().setVisibility(View.GONE);

            // Downloaded courses show the play icon; the operation button offers Delete only when
            // the status is neither "Not Started" nor "In Progress", compared ignoring case.
            // Courses not downloaded always show Download.
            if(courseModel.isDownloaded()) {
                viewHolder.getPlayIcon().setVisibility(View.VISIBLE);

                // getStatus must be non-null here, since equalsIgnoreCase is called on it.
                if(courseModel.getStatus().equalsIgnoreCase("Not Started") || courseModel.getStatus().equalsIgnoreCase("In Progress"))
                    viewHolder.getOperationButton().setVisibility(View.GONE);
                else {
                    viewHolder.getOperationButton().setVisibility(View.VISIBLE);
                    viewHolder.getOperationButton().setText(R.string.delete);
                }

            } else {
                viewHolder.getPlayIcon().setVisibility(View.GONE);
                viewHolder.getOperationButton().setVisibility(View.VISIBLE);
                viewHolder.getOperationButton().setText(R.string.download);
            }

            // Tapping the whole card starts a downloaded course or asks to download one that is
            // not.
            viewHolder.getCourseLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (courseModel.isDownloaded()) {
                        mOnCourseListener.startCourse(position);
                    } else {
                        mOnCourseListener.openDownloadDialog(position);
                    }
                }
            });

            // isDownloaded is read when the click happens, from the same model object bound here,
            // so the action follows that object's current state even before a rebind.
            viewHolder.getOperationButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(courseModel.isDownloaded()) {
                        mOnCourseListener.openDeleteDialog(position);
                    } else {
                        mOnCourseListener.openDownloadDialog(position);
                    }
                }
            });
        }
    }
    /**
     * Fills an assessment card; the paper's fields are shown with "-" standing in for zero, null
     * or "Not Available" values.
     */
    private void ConfigureTrainingObjectPaperViewHolder(TrainingObjectPaperViewHolder viewHolder, final int position){
        final PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);
        if(paperModel != null) {
            // Every assessment card uses the same cover drawable regardless of the paper.
            viewHolder.getImage().setImageResource(R.drawable.cover_image_assessment);
            viewHolder.getName().setText(paperModel.getName());
            // A status of "Downloading..." (any case) is shown as "Loading..."; other values,
            // including null, go to the TextView as they are.
            if(paperModel.getDownloadStatus() != null) {
                if(paperModel.getDownloadStatus().equalsIgnoreCase("Downloading..."))
                    viewHolder.getDownloadStatus().setText("Loading...");
                else
                    viewHolder.getDownloadStatus().setText(paperModel.getDownloadStatus());
            } else {
                viewHolder.getDownloadStatus().setText(paperModel.getDownloadStatus());
            }

            // Zero attempts are shown as "-", e.g. attempt 0 gives "-", attempt 2 gives "2".
            int attempt = paperModel.getAttempt();
            if(attempt == 0) viewHolder.getAttempt().setText("-");
            else  viewHolder.getAttempt().setText(String.valueOf(attempt));
            // getBestScore returns an object type, so null means no score yet and shows "-".
            if(paperModel.getBestScore() == null) viewHolder.getPreviousScore().setText("-");
            else viewHolder.getPreviousScore().setText(String.valueOf(paperModel.getBestScore()));
            viewHolder.getEndDate().setText(paperModel.getEndDate());
            // getStatus must be non-null here; "Not Available" in any case is shown as "-".
            if(!paperModel.getStatus().equalsIgnoreCase("Not Available"))
                viewHolder.getStatus().setText(paperModel.getStatus());
            else viewHolder.getStatus().setText("-");
            // Both a null result and "Not Available" show "-".
            if(paperModel.getResult() != null) {
                if(!paperModel.getResult().equalsIgnoreCase("Not Available"))
                    viewHolder.getResult().setText(paperModel.getResult());
                else viewHolder.getResult().setText("-");
            }
            else viewHolder.getResult().setText("-");

            // Downloaded papers show the play icon and hide the start button; otherwise the start
            // button shows REFRESH_STATUS.
            if(paperModel.isDownloaded()) {
                viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                viewHolder.getStart().setVisibility(View.GONE);
                viewHolder.getPlayIcon().setBackgroundResource(R.drawable.play_icon);
            } else {
                viewHolder.getPlayIcon().setVisibility(View.GONE);
                viewHolder.getStart().setVisibility(View.VISIBLE);
                viewHolder.getStart().setText(REFRESH_STATUS);
            }

            // Same rule as the card click below: a downloaded paper is validated, any other is
            // downloaded.
            viewHolder.getStart().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (paperModel.isDownloaded()) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        mOnAssessmentListener.downloadAssessment(position);
                    }
                }
            });

            // Tapping the card follows the same download-state rule as the start button.
            viewHolder.getPaperLayout().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (paperModel.isDownloaded()) {
                        mOnAssessmentListener.validateAssessment(position);
                    } else {
                        mOnAssessmentListener.downloadAssessment(position);
                    }
                }
            });

        }
    }
    /**
     * Counts every element, whatever its type.
     */
    @Override public int getItemCount() {
        return mTrainingObjects.size();
    }
}
