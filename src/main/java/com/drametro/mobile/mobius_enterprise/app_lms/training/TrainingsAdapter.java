/*
 * Binds a list of TrainingModel rows into a RecyclerView: onCreateViewHolder inflates one item
 * layout per holder, and onBindViewHolder hands the position to the holder, which reads the model
 * from the adapter's list and fills the views. Courses and assessments are joined into
 * comma-separated text, and each of those two rows is hidden when its list is empty. A tap on the
 * play icon reports the row position to the listener set through setmOnTrainingOpenedListener,
 * which must be set before any row is tapped.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

class TrainingsAdapter extends RecyclerView.Adapter<TrainingsAdapter.TrainingViewHolder> {

    /**
     * Inner rather than static, so it reads the enclosing adapter's list and listener directly.
     */
    class TrainingViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRelativeLayout;
        ImageView mImageView;
        RobotoTextView mTrainingTitleTextView;
        RobotoTextView mTrainingDescriptionTextView;
        RobotoTextView mTrainingCategoryTextView;
        RobotoTextView mCoursesTextView;
        RobotoTextView mCourses1TextView;
        RobotoTextView mAssessmentsTextView;
        RobotoTextView mAssessments1TextView;
        RobotoTextView mEndDateTextView;
        RobotoTextView mPlayIcon;

        /**
         * Looks up every child view once, so binding only sets values; each cast assumes the
         * matching id in the item layout is a view of that type.
         */
        TrainingViewHolder(View itemView) {
            super(itemView);
            mRelativeLayout = (LinearLayout) itemView.findViewById(R.id.relativeLayout);
            mImageView = (ImageView) itemView.findViewById(R.id.coverImage);
            mTrainingTitleTextView = (RobotoTextView) itemView.findViewById(R.id.trainingTitle);
            mTrainingDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.trainingDescription);
            mTrainingCategoryTextView = (RobotoTextView) itemView.findViewById(R.id.trainingCatgeory);
            mCoursesTextView = (RobotoTextView) itemView.findViewById(R.id.coursesText);
            mCourses1TextView = (RobotoTextView) itemView.findViewById(R.id.courses);
            mAssessmentsTextView=(RobotoTextView) itemView.findViewById(R.id.assessmentsText);
            mAssessments1TextView=(RobotoTextView) itemView.findViewById(R.id.assessments);
            mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
            mPlayIcon = (RobotoTextView) itemView.findViewById(R.id.playIcon);
        }

        public void setView(final int position) {
            TrainingModel trainingModel = mTrainingModels.get(position);
            mTrainingTitleTextView.setText(trainingModel.getName());
            mTrainingDescriptionTextView.setText(trainingModel.getDescription());
            mTrainingCategoryTextView.setText(trainingModel.getCategory());
            // Every row gets the same cover drawable; the model's image resource id is not read
            // here.
            mImageView.setImageResource(R.drawable.cover_image_training);
            mEndDateTextView.setText(trainingModel.getEndDate());

            // A null result means the list was empty, and then the label and the value are both
            // hidden. Both branches set visibility because a recycled holder keeps whatever state
            // the previous row left on it.
            String courses = GetString(trainingModel.getCourses());
            if (courses == null) {
                mCoursesTextView.setVisibility(View.GONE);
                mCourses1TextView.setVisibility(View.GONE);
            } else {
                mCoursesTextView.setVisibility(View.VISIBLE);
                mCourses1TextView.setVisibility(View.VISIBLE);
                mCourses1TextView.setText(courses);
            }

            // Same handling for assessments; models built by TrainingsModel leave both lists
            // empty, so for them these rows stay hidden.
            String asssessments=GetString(trainingModel.getAssessments());
            if (asssessments==null)
            {
                mAssessmentsTextView.setVisibility(View.GONE);
                mAssessments1TextView.setVisibility(View.GONE);
            }
            else
            {
                mAssessmentsTextView.setVisibility(View.VISIBLE);
                mAssessments1TextView.setVisibility(View.VISIBLE);
                mAssessments1TextView.setText(asssessments);
            }


            // Each bind sets a new listener, replacing the one from the row this holder showed
            // before; it keeps the position passed at bind time.
            mPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTrainingOpenedListener.openTraining(position);
                }
            });
        }

        // Joins the entries with ", "; returns null for an empty list.
        private String GetString(List<String> value) {
            // A null list throws here; the model's constructors make both lists non-null.
            int size = value.size();
            if (size > 0) {
                if (size == 1) {
                    return value.get(0);
                } else {
                    // For example ["A", "B", "C"] builds "A, " and then "A, B, ", then adds "C"
                    // and breaks before another separator, giving "A, B, C".
                    String result = "";
                    for (int i = 0, j = value.size(); i < j; i++) {
                        result += value.get(i);
                        if (i == j - 1) break;
                        result += ", ";
                    }
                    return result;
                }
            } else return null;
        }
    }

    /**
     * Implemented by the screen that owns the adapter; it receives the adapter position and looks
     * up the model itself.
     */
    interface IOnTrainingOpenedListener {
        void openTraining(int position);
    }

    /**
     * Shared by reference with the caller, so getItemCount and setView read the caller's current
     * list.
     */
    private List<TrainingModel> mTrainingModels;
    private IOnTrainingOpenedListener mOnTrainingOpenedListener;

    TrainingsAdapter(List<TrainingModel> values) {
        mTrainingModels = values;
    }

    void setmOnTrainingOpenedListener(IOnTrainingOpenedListener onTrainingOpenedListener) {
        mOnTrainingOpenedListener = onTrainingOpenedListener;
    }

    @Override
    public TrainingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_training, parent, false);
        TrainingViewHolder trainingViewHolder = new TrainingViewHolder(v);
        return trainingViewHolder;
    }

    @Override
    public void onBindViewHolder(TrainingViewHolder holder, int position) {
        holder.setView(position);
    }


    @Override
    public int getItemCount() {
        return mTrainingModels.size();
    }
}
