/*
 * Passes the fragment's two list queries straight to the model, which it builds with the
 * fragment's context.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;

import java.util.ArrayList;

public class AskExpertPresenter implements IAskExpertListener {

    private IAskExpertView mView;
    private IAskExpertListener mListener;
    private AskExpertModel mModel;

    /**
     * The view must be an AskExpertFragment or the cast throws. The fragment calls this from
     * onCreate, after it is attached, so getContext returns its context.
     */
    AskExpertPresenter(IAskExpertView view, IAskExpertListener listener) {
        mView = view;
        mListener = listener;
        mModel = new AskExpertModel(this, ((AskExpertFragment) mView).getContext());
    }

    public ArrayList<ResponsesModel> getResponseList(int userID) {
        return mModel.getResponseList(userID);
    }

    public int getRepliesSize(int userID) {
        return mModel.getRepliesSize(userID);
    }


}
