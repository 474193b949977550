/*
 * Free-text answer screen for an assessment: it inflates a layout with one text field and, once
 * the view exists, tells the hosting AssessmentActivity to enable its next control. getAnswer
 * returns whatever was typed with the surrounding whitespace trimmed. No saved answer is restored
 * here, since displayAnswers is empty.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DescriptiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DescriptiveFragment extends BaseFragment implements IAnswer {

    /**
     * Bound by ButterKnife from the descriptiveAnswer id and read only in getAnswer, so getAnswer
     * must not run before the view has been bound.
     */
    @BindView(R.id.descriptiveAnswer)
    EditText mDescriptiveAnswerEditText;

    public DescriptiveFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so no question or allocation id travels with this fragment.
     */
    public static DescriptiveFragment newInstance() {
        return new DescriptiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_descriptive, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be AssessmentActivity, or it throws ClassCastException;
        // next is enabled at once, so an empty answer can be submitted.
        Log.d("DescriptiveFragment::onViewCreated","enabling next");
        ((AssessmentActivity) getActivity()).isNextEnabled(true);
    }

    @Override
    public String getAnswer() {
        // For example "  yes \n" becomes "yes", and a blank field gives the empty string.
        return mDescriptiveAnswerEditText.getText().toString().trim();
    }

    @Override
    public void displayAnswers() {
    }
}
