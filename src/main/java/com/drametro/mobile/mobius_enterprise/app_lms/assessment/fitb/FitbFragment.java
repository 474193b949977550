/*
 * Fill-in-the-blank answer screen whose single text value is stored as a JSON object under the one
 * key "foo". On view creation it reads the allocation id from its arguments, loads that
 * UserPaperAllocated row, and if the row holds marked answers it parses them and prefills the
 * field from "foo". Malformed JSON is logged and the field is left empty. It then enables the host
 * activity's next control. getAnswer wraps the trimmed input in the same one-key JSON shape that
 * onViewCreated reads.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb;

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
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperAllocated;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FitbFragment extends BaseFragment implements IAnswer {

    @BindView(R.id.fitbResponse)
    EditText mFitbResponseEditText;

    /**
     * Argument keys written by newInstance; the question id is stored but only the allocation id
     * is read back in this class.
     */
    private static final String QUESTION_ID = "question_id";
    private static final String UPA_ID = "upa_id";

    private long mUpaId;

    public FitbFragment() {
        // Required empty public constructor
    }

    public static FitbFragment newInstance(long questionId, long upaId) {
        FitbFragment fragment = new FitbFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_ID, questionId);
        args.putLong(UPA_ID, upaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fitb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is used without a check, so this fragment must be created through
        // newInstance.
        mUpaId = getArguments().getLong(UPA_ID);

        // The result is dereferenced directly, so mUpaId must match an existing row.
        UserPaperAllocated upa = UserPaperAllocated.findById(UserPaperAllocated.class,
                mUpaId);
        if (upa.markedAnswers != null) {
            Log.d("LMSAPP","Answer found: "+upa.markedAnswers);
            String answerString = upa.markedAnswers;
            try {
                JSONObject mJsonObject = new JSONObject(answerString);
                // Only the "foo" key is read; JSON without it, such as an object of ids, leaves
                // the field empty.
                if(mJsonObject.has("foo")){
                    String answer = mJsonObject.getString("foo");
                    mFitbResponseEditText.setText(answer);
                }

            } catch (JSONException e) {
                Log.d("LMSAPP","Invalid Json found in answer.");
                e.printStackTrace();
            }
        }

        Log.d("FitbFragment::onViewCreated","enabling next");
        ((AssessmentActivity) getActivity()).isNextEnabled(true);
    }

    @Override
    public String getAnswer() {
        // Trimming means " Paris " is saved as {"foo":"Paris"}, and blank input gives {"foo":""},
        // never null.
        String enteredAnswer = mFitbResponseEditText.getText().toString().trim();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("foo",enteredAnswer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LMSAPP","FITB answer: "+mJsonObject.toString());
        return mJsonObject.toString();
    }

    @Override
    public void displayAnswers() {

    }
}
