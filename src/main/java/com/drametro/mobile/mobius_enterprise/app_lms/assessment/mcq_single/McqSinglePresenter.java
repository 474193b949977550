/*
 * Passes the fragment's two requests straight to a McqSingleModel built from the same question and
 * allocated paper ids, adding no logic of its own.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.List;

class McqSinglePresenter {
    private McqSingleModel mModel;

    McqSinglePresenter(long questionId, long upaId) {
        this.mModel = new McqSingleModel(questionId, upaId);
    }

    List<Answer> getMCQRadioOptions() {
        return mModel.getMCQRadioOptions();
    }

    String getAnswer(List<AnswerModel> answerModelList) {
        return mModel.getAnswer(answerModelList);
    }
}
