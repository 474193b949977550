/*
 * Loads the match pairs of one question and turns an ordered list of match items into a JSON array
 * of left/right id pairs.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MtfModel {
    private long mQuestionId;

    MtfModel(long questionId) {
        this.mQuestionId = questionId;
    }

    List<MatchPair> getMatchPairs() {
        return MatchPair.find(MatchPair.class, "question_id=?", String.valueOf(mQuestionId));
    }

    String getAnswer(List<MtfPairModel> mtfPairModelList) {
        // An empty list gives null rather than an empty array.
        if(mtfPairModelList.isEmpty()) {
            return null;
        }

        // Each consecutive pair of list items forms one left/right match
        JSONArray jarray = new JSONArray();
        // Stopping at size-1 drops an unpaired last item: with five items, i takes 0 and 2, and
        // item 4 is ignored. Whichever item comes first in a pair is reported as left_id, whatever
        // its column.
        for (int i = 0; i < mtfPairModelList.size()-1; i+=2) {
            MtfPairModel first = mtfPairModelList.get(i);
            MtfPairModel second = mtfPairModelList.get(i+1);
            String firstId = first.getId();
            String secondId = second.getId();

            JSONObject jobj = new JSONObject();
            try {
                jobj.put("left_id", firstId);
                jobj.put("right_id", secondId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarray.put(jobj);
        }

        Log.d("LMSAPP", "MTF Model answers: "+jarray.toString());
        return jarray.toString();
    }
}
