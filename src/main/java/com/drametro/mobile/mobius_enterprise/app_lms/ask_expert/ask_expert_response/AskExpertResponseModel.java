/*
 * Reads expert query replies and the theme colour from locally stored records. mFetchReply turns
 * the first UserQueryReply row with a matching query id into a Bundle keyed "subject_query",
 * "query", "response" and "responder". getThemeColor parses the COLOR_THEME preference. Neither
 * method reads the stored listener or context.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import java.util.List;

public class AskExpertResponseModel {

	private static final String CLASS_NAME = "AskExpertResponse : ";

	private Context mContext;

	private IAskExpertResponseListener mListener;

	AskExpertResponseModel(AskExpertResponsePresenter listener, Context context, Intent intent) {

		mListener = listener;
		mContext = context;
	}

	interface IAskExpertResponseListener {
		Bundle mFetchReply(String QueryId);
	}

	public Bundle mFetchReply(String mQuery_id) {
		Bundle bundle = new Bundle();
		// String.valueOf turns a null id into the text "null", and that text is used as the query
		// argument.
		List<UserQueryReply> user_Queries = UserQueryReply.find(UserQueryReply.class, "query_id = ?", String.valueOf(mQuery_id));

		// When no row matches, the method returns null rather than an empty Bundle, and the
		// activity treats null as nothing to show.
		if(user_Queries.size() != 0){
			Log.d("LMSAPP", CLASS_NAME + "found");
			for (UserQueryReply user_query : user_Queries) {

				bundle.putString("subject_query", user_query.getQuerySubject());
				bundle.putString("query", user_query.getQuery());
				bundle.putString("response", user_query.getQueryReply());

				// Name parts are joined with single spaces and null parts are skipped: first
				// "Ann", middle null and last "Lee" give "Ann Lee". A null first name leaves a
				// leading space.
				String responder = "";
				if (user_query.getUserFirstName() != null){
					responder = responder + user_query.getUserFirstName();
				}
				if (user_query.getUserMiddleName() != null){
					responder = responder + " " + user_query.getUserMiddleName();
				}
				if (user_query.getUserLastName() != null){
					responder = responder + " " + user_query.getUserLastName();
				}

				bundle.putString("responder", responder);

				// Only the first matching row is used; any further rows with the same id are
				// ignored.
				break;
			}


		}
		else {
			return null;
		}
		return bundle;
	}

	public int getThemeColor() {
		String queryString = "COLOR_THEME";
		String[] queryValues = {queryString}; //the values that you want to filter by
		List<Preference> filteredUser = Preference.find( Preference.class, "variable=?", queryValues);
		if(filteredUser.size()>0){
			// The first matching preference row wins. Color.parseColor throws
			// IllegalArgumentException if the stored value is not a colour string it understands.
			return Color.parseColor(filteredUser.get(0).value);
		}
		return -1;
	}

}
