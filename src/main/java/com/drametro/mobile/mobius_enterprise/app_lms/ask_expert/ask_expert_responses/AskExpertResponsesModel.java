/*
 * Builds the data behind the responses list from stored UserQueryReply rows for one user id.
 * getResponseList maps every matching row, in the order the query returns them, to a
 * ResponsesModel carrying the query id, subject and resolve status. getRepliesSize runs the same
 * query only to count the rows. Both methods record the last user id asked for in mUserID.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import java.util.ArrayList;
import java.util.List;

public class AskExpertResponsesModel {

	private IAskExpertResponsesListener mListener;

	private Context mContext;

	int mUserID;

	ArrayList<ResponsesModel> mResponsesModelList;

	SharedPreferenceManager mSharedPreferenceManager;

	AskExpertResponsesModel(AskExpertResponsesPresenter listener, Context context, Intent intent) {

		mListener = listener;
		mContext = context;
	}

	interface IAskExpertResponsesListener {
		ArrayList<ResponsesModel> getResponseList(int UserId);

		int getRepliesSize(int UserId);
	}

	public ArrayList<ResponsesModel> getResponseList(int UserId) {
		mUserID = UserId;
		// A new list is built on each call, so results that callers already hold are not changed.
		mResponsesModelList = new ArrayList<ResponsesModel>();

		List<UserQueryReply> user_Queries = UserQueryReply.find(UserQueryReply.class, "user_id = ?", String.valueOf(mUserID));

		// When no rows match, the list is returned empty rather than null.
		for (UserQueryReply user_query : user_Queries) {
			ResponsesModel responsesModel = new ResponsesModel();
			responsesModel.setID(user_query.getQueryId());
			responsesModel.setQuerySubject(user_query.getQuerySubject());
			int my_status = user_query.getResolveStatus();
			responsesModel.setStatus(my_status);
			mResponsesModelList.add(responsesModel);
		}
		Log.d("LMSAPP", "responsesModelList: " + mResponsesModelList);

		return mResponsesModelList;
	}

	public int getRepliesSize(int UserId) {
		mUserID = UserId;
		List<UserQueryReply> user_Queries = UserQueryReply.find(UserQueryReply.class, "user_id = ?", String.valueOf(mUserID));
		// The count comes from a separate query, so it can differ from a later getResponseList
		// call if the rows change in between.
		return user_Queries.size();
	}

}
