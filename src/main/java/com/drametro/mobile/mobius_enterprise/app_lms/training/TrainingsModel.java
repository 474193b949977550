/*
 * Reads the current user's trainings from the local database and turns each into a TrainingModel
 * for display. The user id is read from shared preferences once, in the constructor, and used for
 * every later query. getTrainings joins trainings to the user's assignments, newest first, then
 * looks up each category name and formats the end date.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

class TrainingsModel  {
    interface IOnTrainingModelListener {
        void showToast(String msg, int resId);
    }

    private int mUserId;

    TrainingsModel(Context context) {
        mUserId = (new SharedPreferenceManager(context)).getUserID();
    }

    ArrayList<TrainingModel> getTrainings() {
        ArrayList<TrainingModel> item = new ArrayList<>();
        List<Training> trainings = Training.findWithQuery(
                Training.class,
                "SELECT t.id, t.name, t.description, t.end_date, " +
                        "t.training_category_id, t.created " +
                        "FROM training t JOIN user_training ut " +
                        "ON ut.training_id = t.id " +
                        "WHERE ut.user_id = ? ORDER BY t.created DESC",
                String.valueOf(mUserId));
        // With no trainings it returns null rather than an empty list, and displayTrainings takes
        // null as the cue to show the sync prompt.
        if (trainings.isEmpty()) {
            return null;
        }
        for (Training training : trainings) {
            TrainingModel trainingModel = new TrainingModel();
            trainingModel.setId(training.getId());
            trainingModel.setName(training.name);
            trainingModel.setDescription(training.description);
            trainingModel.setCategoryId(training.trainingCategoryId);
            // One lookup per training; a missing category row shows as "Not Available" so the
            // category text is never null.
            TrainingCategory trainingCategory = TrainingCategory.findById(TrainingCategory.class, Long.valueOf(trainingModel.getCategoryId()));
            if (trainingCategory == null) {
                trainingModel.setCategory("Not Available");
            } else {
                trainingModel.setCategory(trainingCategory.name);
            }
            trainingModel.setImageResId(R.drawable.training);
            // Both end fields come from the same value, stored raw and also formatted by
            // TimeUtils.
            trainingModel.setEndTimeStamp(training.endDate);
            trainingModel.setEndDate(TimeUtils.getDate(training.endDate));
            item.add(trainingModel);
        }
        return item;
    }
}
