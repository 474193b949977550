/*
 * Sits between a SCORM view and its ScormModel: each read, write and URI lookup for a
 * training-object course is passed straight to the model, and the view is told to close only on a
 * finish call. The view comes from the constructor, but the model must be set through setModel
 * before any delegating method runs, since each of them dereferences it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

import android.util.Log;

class ScormPresenter implements ScormModel.IOnScormListener {
    private ScormModel mModel;
    private IScormView mView;

    public ScormModel getModel() {
        return mModel;
    }

    public void setModel(ScormModel mModel) {
        this.mModel = mModel;
    }

    public IScormView getView() {
        return mView;
    }

    public void setView(IScormView mView) {
        this.mView = mView;
    }

    ScormPresenter(IScormView view) {
        mView = view;
    }

    String getUri(String regularCourseId, long tableName, long trainingOBjectCourseId) {
        return mModel.getUri(regularCourseId, tableName, trainingOBjectCourseId);
    }

    String getScormData(String parameter, long trainingOBjectCourseId) {
        return mModel.getScormData(parameter, trainingOBjectCourseId);
    }

    /**
     * Closes the course only for the text "LMSFinish " (trailing space included, any letter case)
     * while the model is not paused; any other text, or a paused model, does nothing.
     */
    public void exitScormCourse(String url) {
        if (url.equalsIgnoreCase("LMSFinish ") && !mModel.paused) {
            Log.d("exitScormCourse", "exit course");
            mView.exitScorm();
        }
    }

    String setScormData(String parameter, String value, long trainingOBjectCourseId) {
        Log.d("LMSAPP", "parameter: " + parameter + "\n" +
                "value: " + value + "\n" + "csrId: " + trainingOBjectCourseId);

        if (parameter.equals("cmi.core.exit")) {
            return mModel.setScormData(parameter, value,
                    trainingOBjectCourseId);
        } else {
            return mModel.setScormData(parameter, value,
                    trainingOBjectCourseId);
        }
    }

    @Override
    public void showToast(String message) {
    }
}
