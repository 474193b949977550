/*
 * Shows the current user's trainings and opens one on request. onCreate builds the presenter, and
 * onResume sets the title and the list layout and then asks the presenter to load. The presenter
 * calls back into displayTrainings, which stores the list and builds a new adapter with this
 * fragment as its tap listener. A tapped training is checked against stored training objects
 * before a TrainingObjectsFragment replaces this one, with the training id and name passed as
 * arguments.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2.TrainingObjectsFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class TrainingsFragment extends BaseFragment implements ITrainingView, TrainingsAdapter.IOnTrainingOpenedListener {





    /**
     * Shown when the tapped training has no stored training objects.
     */
    public static final String EMPTY_TRAINING_SELECT_ANOTHER_TRAINING = "Empty Training, select another training.";
    public static final String MY_DIGITAL_ENGAGEMENTS = "My Digital Engagements";

    @BindView(R.id.recyclerViewTrainings)
    RecyclerView recyclerViewTrainings;

    private ArrayList<TrainingModel> mTrainings;
    private TrainingsPresenter mTrainingsPresenter;
    /**
     * Public, non-final static text shown when the load finds no trainings.
     */
    public static String error="Sync first to update the content";
    public static TrainingsFragment newInstance() {

        return new TrainingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onResume, so one presenter lasts for the fragment's life; its
        // constructor takes the Context from this fragment, which is attached by now.
        mTrainingsPresenter = new TrainingsPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title label comes from LMP preferences; a JSON failure is only printed, and the
        // previous title stays.
        try {
            getActivity().setTitle((LMP.getInstance().getPreferenceLabel("TRAINING")));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Set before the load so the adapter that displayTrainings installs always has a layout
        // manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewTrainings.setLayoutManager(layoutManager);
        recyclerViewTrainings.setItemAnimator(new DefaultItemAnimator());

        // Runs synchronously through the presenter and the model, and ends in displayTrainings
        // below.
        mTrainingsPresenter.getTrainings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trainings, container, false);
    }

    @Override
    public void displayTrainings(ArrayList<TrainingModel> trainings) {
        mTrainings = trainings;
        // A null list means the user has no trainings at all; the sync prompt is shown, and the
        // rows of an earlier list are cleared, since openTraining can no longer look them up.
        if ( trainings==null) {

            Toast.makeText(getContext(),error, Toast.LENGTH_SHORT).show();
            recyclerViewTrainings.setAdapter(null);
        }
       else {
            // A new adapter on each load, sharing mTrainings, so tapped positions index the same
            // list that openTraining reads.
            TrainingsAdapter trainingsAdapter = new TrainingsAdapter(mTrainings);
            trainingsAdapter.setmOnTrainingOpenedListener(this);
            recyclerViewTrainings.setAdapter(trainingsAdapter);
        }
    }

    @Override
    public void showToast(String msg, int resId) {
        String message = msg;
        // -1 means no resource and the given text is shown; any other value replaces msg with that
        // string resource.
        if (resId != -1)
            message = getResources().getString(resId);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openTraining(int position) {
        TrainingModel model = mTrainings.get(position);
        // Looks for TrainingObject rows with this training id; if there are none, the screen stays
        // where it is and a toast explains why.
        if (TrainingObject.find(TrainingObject.class, "training_id=?", String.valueOf(model.getId())).size() == 0) {
            showToast(EMPTY_TRAINING_SELECT_ANOTHER_TRAINING, -1);
            return;
        }
        OpenTrainingFragment(model.getId(), model.getName());
    }

    private void OpenTrainingFragment(long trainingId,String trainingName) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The bundle carries the id and name that the next screen reads as its arguments.
        Bundle bundle = new Bundle();
        bundle.putLong("training_id",trainingId);
        bundle.putString("training_name", trainingName);

        Fragment trainingObjectsFragment = TrainingObjectsFragment.newInstance();
        // The title becomes the training name before the switch; onResume sets the trainings label
        // again when this screen comes back.
        getActivity().setTitle(trainingName);

        // Adding to the back stack lets Back undo the hide and the replace and bring this list
        // back.
        ft.addToBackStack("xyz");
        trainingObjectsFragment.setArguments(bundle);
        ft.hide(this);
        ft.replace(R.id.content_frame,trainingObjectsFragment);
        ft.commit();
    }
}
