/*
 * Shows one expert reply for the query whose id arrives in the launching intent's "query_id"
 * extra. onCreate wires the view, presenter and model together, inflates the layout, tints the
 * header with the stored theme colour if one exists, then calls FetchReply. FetchReply asks the
 * presenter for a Bundle and fills the text views from it. The presenter only forwards calls to
 * the model, so setModel must run before any presenter call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponseView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;

public class AskExpertResponse extends BaseActivity implements IAskExpertResponseView {
	
	private static final String CLASS_NAME = "AskExpertResponse : ";

	@BindView(R.id.subject_query)
	RobotoTextView mSubject_queryTextView;

	@BindView(R.id.query)
	RobotoTextView mQueryTextView;

	@BindView(R.id.response)
	RobotoTextView mResponseTextView;

	@BindView(R.id.responder)
	RobotoTextView mResponderTextView;

	@BindView(R.id.responseLabel)
	RobotoTextView mResponseLabelTextView;

	@BindView(R.id.responseHeader)
	LinearLayout mResponseHeaderLayout;


	Context mThisContext;

	DatabaseManager mDatabaseManager;

	String mQuery_id = null;
	/***********************************
	 * MVP
	 ************************************/
	private AskExpertResponsePresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without an intent the activity returns before setContentView, leaving no layout and no
		// presenter.
		if (intent == null) return;
		mPresenter = new AskExpertResponsePresenter(this, intent);
		AskExpertResponseModel model = new AskExpertResponseModel(mPresenter, getApplicationContext(), intent);
		// The presenter holds no model until this call, so getThemeColor and mFetchReply below
		// would otherwise dereference a null model.
		mPresenter.setModel(model);

		setContentView(R.layout.activity_ask_expert_response);

		// Get a context and a DataBaseManager for this context
		mThisContext = getApplicationContext();
		mDatabaseManager = new DatabaseManager(mThisContext);

		// -1 is the model's result when there is no COLOR_THEME preference; in that case the
		// header keeps its layout colour.
		if (mPresenter.getThemeColor() != -1) {
			Log.d("LMSAPP", "Theme color found: " + mPresenter.getThemeColor());
			mResponseHeaderLayout.setBackgroundColor(mPresenter.getThemeColor());
		}


		mQuery_id = getIntent().getStringExtra("query_id");
		Log.d("LMSAPP", CLASS_NAME + "ID :" + mQuery_id);
		FetchReply(mQuery_id);
	}

	private void FetchReply(String mQuery_id) {

		Bundle response = mPresenter.mFetchReply(mQuery_id);
		// A null Bundle means no stored row matched the id, and the views keep whatever the layout
		// defines.
		if (response == null) return;

		// A reply counts as present when the "response" key is non-null. Its text is rendered as
		// HTML, so tags in the stored reply become formatting.
		if(response.getString("response") != null){
			mSubject_queryTextView.setText(response.getString("subject_query"));
			mQueryTextView.setText(response.getString("query"));
			mResponseTextView.setText(Html.fromHtml(response.getString("response")));
			mResponderTextView.setText(response.getString("responder"));
		} else{
			mSubject_queryTextView.setText(response.getString("subject_query"));
			// When there is no reply yet, the responder line and the response label are hidden and
			// a bold-italic placeholder fills the response slot.
			mResponderTextView.setVisibility(View.GONE);
			mQueryTextView.setText(response.getString("query"));
			mResponseTextView.setText("No response yet");
			mResponseTextView.setTypeface(mResponseTextView.getTypeface(), Typeface.BOLD_ITALIC);
			mResponseLabelTextView.setVisibility(View.GONE);
		}
	}
	
}
