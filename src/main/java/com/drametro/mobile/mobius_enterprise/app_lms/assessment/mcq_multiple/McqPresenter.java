/*
 * Pass-through that creates an McqModel for the given question and allocation ids and forwards
 * option loading and answer serialisation to it without changing either result.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.List;

class McqPresenter {
    private McqModel mModel;

    McqPresenter(long questionId, long upaId) {
        mModel = new McqModel(questionId, upaId);
    }

    List<Answer> getMcqOptions() {
        return mModel.getMcqOptions();
    }

    String getAnswer(List<AnswerModel> answerModels) {
        return mModel.getAnswer(answerModels);
    }
}
