/*
 * Passes loads and messages between the model and the view. It needs a TrainingsFragment, because
 * the constructor casts the view to get a Context.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

class TrainingsPresenter implements TrainingsModel.IOnTrainingModelListener {
    private TrainingsModel mTrainingsModel;
    private ITrainingView mTrainingView;

    TrainingsPresenter(ITrainingView trainingView) {
        mTrainingView = trainingView;
        mTrainingsModel = new TrainingsModel(((TrainingsFragment) trainingView).getContext());
    }

    void getTrainings() {
        mTrainingView.displayTrainings(mTrainingsModel.getTrainings());
    }
    @Override
    public void showToast(String msg, int resId) {
        mTrainingView.showToast(msg, resId);
    }
}
