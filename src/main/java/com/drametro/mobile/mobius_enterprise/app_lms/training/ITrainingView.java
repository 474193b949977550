/*
 * Lets the presenter hand the screen its trainings or a message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import java.util.ArrayList;

interface ITrainingView {
    void displayTrainings(ArrayList<TrainingModel> trainingModels);

    void showToast(String msg, int resId);
}
