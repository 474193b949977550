/*
 * Owns one MtfModel bound to a question id and passes both calls straight through to it, so the
 * fragment never talks to the model directly.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.List;

class MtfPresenter {

    private MtfModel mModel;

    MtfPresenter(long questionId) {
        mModel = new MtfModel(questionId);
    }

    List<MatchPair> getMatchPairs() {
        return mModel.getMatchPairs();
    }

    String getAnswer(List<MtfPairModel> mMtfModels) {
        return mModel.getAnswer(mMtfModels);
    }
}
