/*
 * Forwards the responses screen's two data requests to a model that the presenter creates itself
 * at construction, so no separate setModel call is needed.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponsesView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;

import java.util.ArrayList;

public class AskExpertResponsesPresenter implements AskExpertResponsesModel.IAskExpertResponsesListener {

	private IAskExpertResponsesView mView;
	private AskExpertResponsesModel mModel;

	AskExpertResponsesPresenter(IAskExpertResponsesView view, Intent intent) {
		mView = view;
		// Because of this cast, the view passed in must be an AskExpertResponses activity; any
		// other IAskExpertResponsesView fails here with ClassCastException.
		mModel = new AskExpertResponsesModel(this, ((AskExpertResponses) view).getApplicationContext(), intent);
	}

	@Override
	public ArrayList<ResponsesModel> getResponseList(int userId) {
		return mModel.getResponseList(userId);
	}

	@Override
	public int getRepliesSize(int userId) {
		return mModel.getRepliesSize(userId);
	}
}
