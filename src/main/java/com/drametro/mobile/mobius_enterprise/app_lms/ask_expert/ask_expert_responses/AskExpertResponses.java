/*
 * Lists the current user's expert queries as cards; tapping a card opens the reply screen.
 * onCreate reads the user id from shared preferences and builds an empty list and its adapter.
 * DisplayResponseList then asks the presenter first for a count and then for the full list of rows
 * for that user. It copies up to 20 entries into the adapter before attaching the adapter to the
 * ListView.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponsesView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.util.ArrayList;

public class AskExpertResponses extends BaseActivity implements IAskExpertResponsesView {

	private static final String CLASS_NAME = "AskExpertResponses : ";

	private static final String PREFERENCE = "user";

	private static final int SHAREDPREFERENCES_MODE = 0;

	// List to store the List of Responses to be displayed
	ArrayList<ResponsesModel> mResponsesModelList;

	Cursor mResponseList;

	Context mThisContext;

	ListView mListView;

	GoogleCardsResponsesAdapter mGoogleCardsResponsesAdapter;

	DatabaseManager mDatabaseManager;

	SharedPreferenceManager mSharedPreferenceManager;

	int mUserID;

	/***********************************
	 * MVP
	 ************************************/

	private AskExpertResponsesPresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without an intent the screen returns before inflating its layout or creating the
		// presenter.
		if (intent == null) return;
		mPresenter = new AskExpertResponsesPresenter(this, intent);

		setContentView(R.layout.activity_ask_expert_responses);

		// Create a context and Database Manager for that context
		mThisContext = getApplicationContext();
		mDatabaseManager = new DatabaseManager(mThisContext);
		mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
		mUserID = mSharedPreferenceManager.getUserID();

		mListView = (ListView) findViewById(R.id.listView);
		mResponsesModelList = new ArrayList<ResponsesModel>();
		// The adapter keeps this initially empty list as its backing store, and items added
		// through the adapter go into it.
		mGoogleCardsResponsesAdapter = new GoogleCardsResponsesAdapter(this, mResponsesModelList);

		DisplayResponseList();
	}

	private void DisplayResponseList() {

		// With zero rows a short toast is shown and the adapter is never attached, so the list
		// stays blank.
		if (mPresenter.getRepliesSize(mUserID) == 0) {
			Toast.makeText(mThisContext, "Please Ask a Query or Sync the Data", Toast.LENGTH_SHORT).show();
			return;
		}
		// This replaces the field with the model's list. The adapter still holds the earlier list,
		// so the loop below copies items into that one.
		mResponsesModelList = mPresenter.getResponseList(mUserID);

		// Show at most the last 20 responses, newest first
		for (int i = mResponsesModelList.size() - 1; i >= (mResponsesModelList.size() - 20) && i >= 0; i--) {
			mGoogleCardsResponsesAdapter.add(mResponsesModelList.get(i));
		}
		mListView.setAdapter(mGoogleCardsResponsesAdapter);
	}
}
