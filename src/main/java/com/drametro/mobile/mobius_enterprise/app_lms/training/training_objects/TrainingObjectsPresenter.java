/*
 * Sits between the training-objects screen and its model: it implements the model's callback
 * interface, sending toasts to the view and launch requests to the course or assessment listener
 * given at construction. Data queries and actions from the screen pass straight through to the
 * model, whose checks decide whether a launch callback comes back. The view must be a
 * TrainingObjectsActivity, as its application context is taken by casting it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

/**
 * Presenter for training objects; forwards model callbacks to the view and the course/assessment listeners.
 * Also, this class communicates with TrainingObjectsModel for model validations
 */

class TrainingObjectsPresenter implements TrainingObjectsModel.IOnTrainingObjectListener {

    private ITrainingObjectsView mView;
    private TrainingObjectsModel mModel;
    private IOnCourseListener mCourseListener;
    private IOnAssessmentListener mAssessmentListener;

    TrainingObjectsPresenter(ITrainingObjectsView view, IOnCourseListener courseListener, IOnAssessmentListener assessmentListener) {
        mView = view;
        mCourseListener = courseListener;
        mAssessmentListener = assessmentListener;
        // The model receives this presenter as its listener; the cast throws ClassCastException
        // for any other view type.
        mModel = new TrainingObjectsModel(this, ((TrainingObjectsActivity) view).getApplicationContext());
    }

    List<TrainingObject> getTrainingObjects(long mTrainingID) {
        return mModel.getTrainingObjects(mTrainingID);
    }

    CourseModel getCourseModel(long trainingObjectID) {
        return mModel.getCourseModel(trainingObjectID);
    }

    PaperModel getPaperModel(long trainingObjectID) {
        return mModel.getPaperModel(trainingObjectID);
    }

    /**
     * Refusal messages from the model's checks reach the screen through here.
     */
    @Override public void showToast(String message) {
        mView.showToast(message);
    }

    /**
     * Course launches go to the course listener; assessment launches go to the assessment listener
     * below.
     */
    @Override public void launchScormContent(int position, long id, long csrId) {
        mCourseListener.launchScormContent(position, id, csrId);
    }

    @Override
    public void launchFlashContent(String mimeType, String extension, String trainingObjectId, String csrId) {
        mCourseListener.launchFlashContent(mimeType, extension, trainingObjectId, csrId);
    }

    void deleteCourse(CourseModel model) {
        mModel.deleteCourse(model);
    }

    /**
     * The listener given here, not the one held by this presenter, receives the download results.
     */
    void downloadAssessment(IOnAssessmentListener assessmentListener, int position, PaperModel model) {
        mModel.downloadAssessment(assessmentListener, position, model);
    }

    void downloadCourse(CourseModel model, int position) {
        mModel.downloadCourse(model, position);
    }

    void runCourse(CourseModel courseModel, int position) {
        mModel.runCourse(courseModel, position);
    }

    void validateAssessment(int position, long trainingObjectID) {
        mModel.validateAssessment(position, trainingObjectID);
    }

    @Override public void launchAssessment(int position, long uprID) {
        mAssessmentListener.launchAssessment(position, uprID);
    }

    /**
     * The model's callback is answered by the model's own end-time check.
     */
    @Override public long validateEndTime(long trainingObjectId) {
        return mModel.validateEndTime(trainingObjectId);
    }

    /**
     * Returns the user id the model read from preferences when it was created.
     */
    public int getUserID() {
        return mModel.getUserID();
    }

    public int getThemeColor() {
        return mModel.getThemeColor();
    }
}
