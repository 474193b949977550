/*
 * Sits between the fragment view and TrainingObjectsModel. It builds the model with itself as the
 * listener, so every message and launch request from the model comes back here. Toasts go to the
 * view, SCORM and flash launches go to the course listener, and assessment launches go to the
 * assessment listener. All other methods pass straight through to the model and return its result
 * unchanged.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

class TrainingObjectsPresenter implements TrainingObjectsModel.IOnTrainingObjectListener {

    private ITrainingObjectsView mView;
    private TrainingObjectsModel mModel;

    private IOnCourseListener mCourseListener;
    private IOnAssessmentListener mAssessmentListener;

    TrainingObjectsPresenter(ITrainingObjectsView view, IOnCourseListener courseListener, IOnAssessmentListener assessmentListener) {
        mView = view;
        mCourseListener = courseListener;
        mAssessmentListener = assessmentListener;
        // The cast needs the view to be a TrainingObjectsFragment, and getActivity() must be
        // non-null, so the presenter has to be created while the fragment is attached. The model
        // receives the application context rather than the activity.
        mModel = new TrainingObjectsModel(this, ((TrainingObjectsFragment) mView).getActivity().getApplicationContext());
    }

    List<TrainingObject> getTrainingObjects(long trainingId) {
        return mModel.getTrainingObjects(trainingId);
    }

    CourseModel getCourseModel(long trainingObjectCourseId) {
        return mModel.getCourseModel(trainingObjectCourseId);
    }

    PaperModel getPaperModel(long trainingObjectId) {
        return mModel.getPaperModel(trainingObjectId);
    }

    /**
     * Every validation message from the model, including expiry, dependency, space and attempt
     * errors, reaches the user through this forward to the view.
     */
    @Override
    public void showToast(String message) {
        mView.showToast(message);
    }

    public boolean isCourseDownloaded(Context context, CourseModel courseModel) {
        return mModel.isCourseDownloaded(context, courseModel);
    }

    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        return mModel.isCourseDownloadUnderProgress(courseModel);
    }

    @Override
    public void launchScormContent(int position, long id, long scormCSRId) {
        mCourseListener.launchScormContent(position, id, scormCSRId);
    }

    @Override
    public void launchFlashContent(String mimeType, String extension, String emailId, String id) {
        mCourseListener.launchFlashContent(mimeType, extension, emailId, id);
    }

    void deleteCourse(CourseModel courseModel) {
        mModel.deleteCourse(courseModel);
    }

    void downloadAssessment(IOnAssessmentListener assessmentListener, int position, PaperModel paperModel) {
        mModel.downloadAssessment(assessmentListener, position, paperModel);
    }

    void downloadCourse(CourseModel courseModel, int position, String assetName) {
        mModel.downloadCourse(courseModel, position, assetName);
    }

    /**
     * The model may stop at a failed check and only show a toast; a successful run comes back
     * through launchScormContent or launchFlashContent.
     */
    void runCourse(CourseModel courseModel, int position) {
        mModel.runCourse(courseModel, position);
    }

    /**
     * A successful validation returns through launchAssessment with the updated record id; any
     * failure only produces a toast or nothing.
     */
    void validateAssessment(int position, long trainingObjectId) {
        mModel.validateAssessment(position, trainingObjectId);
    }

    @Override
    public void launchAssessment(int position, long uprId) {
        mAssessmentListener.launchAssessment(position, uprId);
    }

    /**
     * Meets the listener contract by delegating to the model, returning 3 when there is no paper,
     * 1 when the paper is still open, or the past end time.
     */
    @Override
    public long validateEndTime(long trainingObjectId) {
        return mModel.validateEndTime(trainingObjectId);
    }

    public int getUserID() {
        return mModel.getUserID();
    }

    public int getThemeColor() {
        return mModel.getThemeColor();
    }

    public boolean TimeCheckAssessment(long trainingObjectId) {
        return mModel.TimeCheckAssessment(trainingObjectId);
    }

    public boolean TimeCheckCourse(CourseModel courseModel, int position) {
        return mModel.TimeCheckCourse(courseModel, position);
    }
}
