/*
 * Forwards the fragment's two requests, loading match pairs and encoding the ordered list, to an
 * MtfModel for the same question id, adding no logic.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.List;

class MtfPresenter {

    private MtfModel mModel;

    MtfPresenter(long questionId) {
        this.mModel = new MtfModel(questionId);
    }

    List<MatchPair> getMatchPairs() {
        return mModel.getMatchPairs();
    }

    String getAnswer(List<MtfPairModel> mtfPairModelList) {
        return mModel.getAnswer(mtfPairModelList);
    }
}
