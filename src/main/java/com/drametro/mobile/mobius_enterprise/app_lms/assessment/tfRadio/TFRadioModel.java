/*
 * Reads a question's answer options from the stored Answer records and turns the selected
 * AnswerModels into a JSON answer string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class TFRadioModel {

    private long mQuestionId;
    private long mUpaId;

    TFRadioModel(long questionId, long upaId) {
        mQuestionId = questionId;
        mUpaId = upaId;
    }

    List<Answer> getTFRadioOptions() {
        // Matches the records whose question_id column equals the id, which is passed to the query
        // as a string argument.
        return Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));
    }

    /**
     * Each selected option adds a key and a value that are both its id, so ids 3 and 7 give
     * {"3":3,"7":7}. The fragment's digit split reads that text back as 3 and 7. With no selection
     * the object is never created, and the method returns null.
     */
    String getAnswer(List<AnswerModel> answerModels) {
        JSONObject jsonObject = null;
        for (int i=0; i < answerModels.size(); i++) {
            AnswerModel answerModel = answerModels.get(i);
            if (answerModel.isSelected()) {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put(String.valueOf(answerModel.getId()), answerModel.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (jsonObject != null) {
            Log.d("LMSAPP", "TF markedAnswers: " + jsonObject.toString());
            return jsonObject.toString();
        }
        return null;
    }
}
