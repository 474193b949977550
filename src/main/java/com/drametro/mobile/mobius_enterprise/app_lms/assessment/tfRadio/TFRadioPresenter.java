/*
 * Passes the fragment's two requests straight to a TFRadioModel, which it builds from the question
 * id and mUpaId, and adds no logic of its own.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Answer;

import java.util.List;

class TFRadioPresenter {
    private TFRadioModel mModel;

    TFRadioPresenter(long questionId, long upaId) {
        mModel = new TFRadioModel(questionId, upaId);
    }

    List<Answer> getTFRadioOptions() {
        return mModel.getTFRadioOptions();
    }

    String getAnswer(List<AnswerModel> answerModels) {
        return mModel.getAnswer(answerModels);
    }
}
