/*
 * Passes calls between the activity and the model: uploadQuery goes down to AskExpertPostModel,
 * and uploadTimeout goes up to the IAskExpertPostView. setModel must be called before uploadQuery,
 * as AskExpertPost.onCreate does. The constructor does not store its intent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertPostView;

public class AskExpertPostPresenter implements AskExpertPostModel.IAskExpertPostListener {
    private IAskExpertPostView mView;
    private AskExpertPostModel mModel;

    public AskExpertPostModel getModel() {
        return mModel;
    }

    public void setModel(AskExpertPostModel model) {
        mModel = model;
    }

    AskExpertPostPresenter(IAskExpertPostView view, Intent intent) {
        mView = view;
    }



    @Override
    public void uploadQuery(String query, String querySubject, String token, int userID, AskExpertPost.SyncReceiver syncReceiver) {
        mModel.uploadQuery(query, querySubject,token, userID, syncReceiver);
    }

    @Override
    public void uploadTimeout() {
        mView.uploadTimeout();
    }
}
