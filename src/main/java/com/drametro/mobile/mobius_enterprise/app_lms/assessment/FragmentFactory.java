/*
 * Builds the fragment for a question type id. Every fragment's newInstance receives the upr and
 * web question ids except DescriptiveFragment's, which takes none. Ids 1, 2, 3, 4, 5 and 7 map to
 * McqFragment, TFRadioFragment, MtfFragment, FitbFragment, DescriptiveFragment and
 * McqSingleFragment. Any other id, including 6, yields null, and the one-argument create always
 * returns null, so callers must use the three-argument form and handle null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive.DescriptiveFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb.FitbFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple.McqFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single.McqSingleFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf2.MtfFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio.TFRadioFragment;

class FragmentFactory implements IFactory {
    @Override
    public Object create(int id,long uprID,long webQuestionID) {

        if(id == 1) {
            Log.d("LMSAPP", "MCQ");
            return McqFragment.newInstance(uprID, webQuestionID);
        }
        else if (id == 2){
            Log.d("LMSAPP", "TF");
            return TFRadioFragment.newInstance(uprID, webQuestionID);
        }
        else if (id == 4){
            Log.d("LMSAPP", "FITB");
            return FitbFragment.newInstance(uprID, webQuestionID);
        }
       else if (id == 5){
            Log.d("LMSAPP", "DESCRIPTIVE");
            return DescriptiveFragment.newInstance();
        }
       else if (id == 3){
            Log.d("LMSAPP", "MTF");
            return MtfFragment.newInstance(uprID, webQuestionID);
        }
        else if (id == 7) {
            Log.d("LMSAPP", "MCQ Single");
            return McqSingleFragment.newInstance(uprID, webQuestionID);
        }
       return null;
    }

    @Override
    public Object create(int id) {
        return null;
    }
}
