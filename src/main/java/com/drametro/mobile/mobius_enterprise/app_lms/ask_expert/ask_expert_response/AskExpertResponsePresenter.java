/*
 * Holds no logic of its own: each call is forwarded unchanged to the model supplied through
 * setModel, which must be set before mFetchReply or getThemeColor is called.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Intent;
import android.os.Bundle;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponseView;

public class AskExpertResponsePresenter implements AskExpertResponseModel.IAskExpertResponseListener{

	private IAskExpertResponseView mView;
	private AskExpertResponseModel mModel;

	public AskExpertResponseModel getModel() {
		return mModel;
	}

	public void setModel(AskExpertResponseModel model) {
		mModel = model;
	}

	AskExpertResponsePresenter(IAskExpertResponseView view, Intent intent) {
		mView = view;
	}

	@Override
	public Bundle mFetchReply(String mQuery_id) {
		// Returns the model's Bundle, or null when no row matches.
		return mModel.mFetchReply(mQuery_id);
	}

	public int getThemeColor() {
		return mModel.getThemeColor();
	}
	
}
