/*
 * Sits between the course sessions view and CourseSessionsModel, forwarding the view's requests to
 * the model and acting as the model's listener. When the model calls back, toast messages go to
 * the view, while SCORM and flash launch requests go to the IOnCourseListener given at
 * construction. The model is built in the constructor using this presenter and the view's context,
 * so one presenter owns exactly one model.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnTrainingObjectListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.List;

class CourseSessionsPresenter implements IOnTrainingObjectListener {

    private ITrainingObjectsView mView;
    private CourseSessionsModel mModel;
    private IOnCourseListener mListener;

    /**
     * Responsible for creating an instance of CourseSessionsModel
     *
     * @param view holds an instance of CourseSessionsFragment
     */
    CourseSessionsPresenter(ITrainingObjectsView view, IOnCourseListener listener) {
        this.mView = view;
        this.mListener = listener;
        // The view is cast to CourseSessionsFragment to get its Context, so passing any other
        // ITrainingObjectsView throws ClassCastException here.
        this.mModel = new CourseSessionsModel(this, ((CourseSessionsFragment) mView).getContext());
    }

    /**
     * Retrieves  Course Training Objects from Sugar orm
     *
     * @return list of training objects
     */

    List<TrainingObject> getCourseTrainingObjects() {
        return mModel.getCourseTrainingObjects();
    }

    /**
     * Gets the single model for the given course id
     *
     * @param id training object id
     * @return CourseModel
     */
    CourseModel getCourseModel(long id) {
        return mModel.getCourseModel(id);
    }

    void downloadCourse(CourseModel model, int pos) {
        mModel.downloadCourse(model, pos);
    }

    @Override
    public void showToast(String message) {
        // Model messages reach the user through the view.
        mView.showToast(message);
    }

    @Override
    public void launchScormContent(int userId, long assignId, long fileLTOSaveName) {

        // Launch requests from the model bypass the view and go to the course listener.
        mListener.launchScormContent(userId, assignId, fileLTOSaveName);
    }

    @Override
    public void launchFlashContent(String mimeType, String extension, String emailId,
                                   String pathRelative) {
        mListener.launchFlashContent(mimeType, extension, emailId, pathRelative);
    }

    @Override
    public void launchAssessment(int userId, long assessmentId) {

    }

    @Override
    public long validateEndTime(long endTimeStamp) {
        return 0;
    }

    public boolean isCourseDownloaded(Context context, CourseModel model) {
        return mModel.isCourseDownloaded(context, model);
    }

    void runCourse(CourseModel model) {
        mModel.runCourse(model);
    }

    public boolean isCourseDownloadUnderProgress(CourseModel model) {
        return mModel.isCourseDownloadUnderProgress(model);
    }

    int getUserID() {
        return mModel.getmUserId();
    }

    void deleteCourse(CourseModel model) {
        mModel.deleteCourse(model);
    }

    public boolean TimeCheckCourse(CourseModel model) {
        return mModel.TimeCheckCourse(model);
    }
}
