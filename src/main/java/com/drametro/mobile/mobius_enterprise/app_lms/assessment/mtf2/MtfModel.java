/*
 * Loads a question's match pairs from the MatchPair table and turns the on-screen row order into
 * the JSON answer string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MtfModel {

    private long mQuestionId;

    MtfModel(long questionId) {
        mQuestionId = questionId;
    }

    List<MatchPair> getMatchPairs() {
        // Selects every stored pair whose question_id column equals this model's question id.
        List<MatchPair> matchPairs = MatchPair.find(
                MatchPair.class,
                "question_id=?",
                String.valueOf(mQuestionId));
        return matchPairs;
    }

    /**
     * An empty list gives null. With 2n rows, row i is paired with row i+n, so 6 rows give (0,3),
     * (1,4) and (2,5). Integer division means that with an odd count the last row is left out.
     */
    String getAnswer(List<MtfPairModel> mMtfModels) {
        if (mMtfModels.isEmpty())
            return null;
        JSONArray ansJsonArray = new JSONArray();
        // First half of the list holds the left options, second half the right ones
        for (int i = 0; i < mMtfModels.size() / 2; i++) {
            String leftId = mMtfModels.get(i).getId();
            int y = i + mMtfModels.size() / 2;
            String rightId = mMtfModels.get(y).getId();

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("left_id", leftId);
                jsonObj.put("right_id", rightId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ansJsonArray.put(jsonObj);
        }
        return ansJsonArray.toString();
    }
}
