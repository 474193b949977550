/*
 * Shows the trainings scheduled for one day as plain text in a single text view. The list arrives
 * as a Serializable under the key "list" in the fragment's arguments and is read once the view
 * exists. The view is inflated in onCreateView, and onViewCreated then writes either a "no
 * training" message or a header followed by one block of labelled lines per training.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.trainingday;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;

import java.util.ArrayList;

public class TrainingDayFragment extends BaseFragment {

    /**
     * TrainingDayFragment_ViewBinding sets this field in its constructor and sets it back to null
     * in unbind.
     */
    @BindView(R.id.trainingList)
    RobotoTextView trainingList;

    private static final String TRAINING_KEY = "com.drametro.mobile.mobius_enterprise.app_lms.trainingday.trainingKey";

    /**
     * Holds the list read from the arguments in onViewCreated; it stays null until then and
     * whenever no list was passed.
     */
    public ArrayList<? extends CalendarTrainingModel> mCalendarTrainingModels;

    /**
     * Creates the fragment with no arguments, so the caller must attach a Bundle with the list
     * under "list" before the view is created, because onViewCreated reads from getArguments().
     */
    public static Fragment newInstance() {
        Fragment fragment = new TrainingDayFragment();
        return fragment;
    }

    /**
     * Inflates with attachToRoot false, which leaves adding the view to the container to the
     * fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_day, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Returns before touching the list when the host activity has no intent, which leaves the
        // text view as the layout defines it.
        if (getActivity().getIntent() == null) {
            return;
        }
        mCalendarTrainingModels  = (ArrayList<CalendarTrainingModel>) bundle.getSerializable("list");


        // A null list and an empty list both take this branch and show only the no_training
        // string.
        if (mCalendarTrainingModels == null || mCalendarTrainingModels.size() == 0) {
            trainingList.setText(R.string.no_training);
            return;
        }
        // setText replaces any earlier content, and the appends below then add to it, so a second
        // call rebuilds the text from the start.
        trainingList.setText(R.string.scheduled_training);
        trainingList.append("\n\n");
        // Each training adds six indented lines: name, ILT name, trainer, location, start date and
        // end date, with a blank line after each block. Two trainings give a header, a blank line
        // and two such blocks.
        for (CalendarTrainingModel calendarTrainingModel: mCalendarTrainingModels) {
            trainingList.append("    Training Name: " + calendarTrainingModel.getTrainingName() + "\n");
            trainingList.append("    ILT Name: " + calendarTrainingModel.getName() + "\n");
            trainingList.append("    Trainer: " + calendarTrainingModel.getTrainer() + "\n");
            trainingList.append("    Location: " + calendarTrainingModel.getLocation() + "\n");
            trainingList.append("    Start Date: " + calendarTrainingModel.getStartDate() + "\n");
            trainingList.append("    End Date: " + calendarTrainingModel.getEndDate() + "\n\n");
        }

    }
}
