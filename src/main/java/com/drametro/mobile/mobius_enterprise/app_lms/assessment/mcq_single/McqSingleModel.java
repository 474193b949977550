/*
 * Reads a question's answer options from the database and encodes the user's selection as a JSON
 * string. Options are queried by question id and shuffled when the question asks for it. The
 * answer is a JSON object with one entry per selected option.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Question;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class McqSingleModel {
    private long mQuestionId;
    private long mUpaId;

    McqSingleModel(long questionId, long upaId) {
        this.mQuestionId = questionId;
        mUpaId = upaId;
    }

    List<Answer> getMCQRadioOptions() {
        Log.d("LMSAPP", "question id: "+mQuestionId);
        Question question = Question.findById(Question.class, mQuestionId);
        int shouldShuffle = question.answerShuffle;
        List<Answer> answerList =
                Answer.find(Answer.class, "question_id=?", String.valueOf(mQuestionId));

        // Only a flag value of 1 shuffles; any other value keeps query order. A shuffle gives a
        // new order on each call.
        if(shouldShuffle == 1) {
            Collections.shuffle(answerList);
        }

        return answerList;
    }

    String getAnswer(List<AnswerModel> answerModelList) {
        JSONObject markedAnswers = null;

        for (int i = 0; i < answerModelList.size(); i++) {
            AnswerModel model = answerModelList.get(i);
            // Each selected id becomes both key and value, so selecting id 7 yields {"7":7}. With
            // nothing selected no object is made, and the method returns null.
            if(model.isSelected()) {
                if (markedAnswers == null) {
                    markedAnswers = new JSONObject();
                }

                try {
                    markedAnswers.put(String.valueOf(model.getId()), model.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if(markedAnswers != null) {
            Log.d("LMSAPP", "MCQ Single markedAnswers: "+markedAnswers.toString());
            return markedAnswers.toString();
        }

        return null;
    }
}
