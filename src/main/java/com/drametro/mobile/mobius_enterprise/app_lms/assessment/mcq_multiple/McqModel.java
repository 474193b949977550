/*
 * Data access for one multi-select question. It fetches the question's options from the Answer
 * records by question_id, and it turns the ticked AnswerModels into the stored answer string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class McqModel {

    private long mQuestionId;
    private long mUpaId;

    McqModel(long questionId, long upaId) {
        mQuestionId = questionId;
        mUpaId = upaId;
    }

    List<Answer> getMcqOptions() {
        // The id is passed as a bound argument string rather than concatenated into the where
        // clause.
        return Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));
    }

    /**
     * Selected ids become both key and value, for example options 3 and 7 ticked give
     * {"3":3,"7":7}. The object is created only on the first selection, so no selection returns
     * null rather than "{}".
     */
    String getAnswer(List<AnswerModel> answerModels) {

        JSONObject mJsonObject = null;

        AnswerModel answerModel;
        for (int i = 0; i < answerModels.size(); i++) {
            answerModel = answerModels.get(i);

            if (answerModel.isSelected()) {
                if (mJsonObject == null) {
                    mJsonObject = new JSONObject();
                }
                try {
                    mJsonObject.put(String.valueOf(answerModel.getId()), answerModel.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mJsonObject != null) {
            Log.d("LMSAPP", "MCQ multiple markedAnswers: " + mJsonObject.toString());
            return mJsonObject.toString();
        } else {
            return null;
        }

    }
}
