/*
 * Lets the user send a subject and a query to an expert. The activity checks connectivity and the
 * inputs, then passes them with the stored token and user id to AskExpertPostPresenter, which
 * forwards them to AskExpertPostModel. A success comes back through SyncReceiver, which stores the
 * returned query as a UserQueryReply, shows a toast and closes the screen. A failure comes back
 * through uploadTimeout, which shows a message and re-enables the button. The presenter and model
 * are wired in onCreate and must be in place before any click.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertPostView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertPost extends BaseActivity implements IAskExpertPostView {

    private static final int SHARED_PREFERENCES_MODE = MODE_PRIVATE;
    private static final String PREFERENCES = "user" ;
    public static final String LMSAPP = "LMSAPP";
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY = "Please Check Your Internet Connectivity.";
    private static final String CLASS_NAME = "AskExpertPost : ";

    String mDownloadLink = null;
    String mToken = null;
    int mUserID;
    /**
     * Static, so every instance of the activity shares it. onCreate resets it to zero, and
     * uploadTimeout uses it to choose its message.
     */
    static int mErrorCount;

    @BindView(R.id.askButton)
    RobotoTextView mAskButtonTextView;
    @BindView(R.id.query)
    EditText mQueryEditText;
    @BindView(R.id.subject_query)
    EditText mSubject_queryEditText;

    Context mThisContext;
    SharedPreferenceManager mSharedPreferenceManager;
    DatabaseManager mDatabaseManager;
    URLManager mUrlManager;
    private SyncReceiver mSyncReceiver = null;
    private AskExpertPostPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorCount = 0;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The presenter is built first so the model can take it as its listener. setModel then
        // completes the link that the presenter's uploadQuery relies on.
        mPresenter = new AskExpertPostPresenter(this, intent);
        AskExpertPostModel model = new AskExpertPostModel(mPresenter, getApplicationContext(), intent);
        mPresenter.setModel(model);
        setContentView(R.layout.activity_ask_expert_post);
        Log.d(LMSAPP, CLASS_NAME + "onViewCreated");
        mThisContext = getApplicationContext();
        mDatabaseManager = new DatabaseManager(mThisContext);
        mUrlManager = new URLManager(mDatabaseManager);
        mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
        // The token and user id are read once here and reused for every submit from this screen.
        mToken = mSharedPreferenceManager.getToken();
        mUserID = mSharedPreferenceManager.getUserID();
        Log.d(LMSAPP, "user id saved in shared preference = " + mUserID);
        // The Handler is created during onCreate on the main thread, so onReceiveResult runs there
        // and can show toasts and call finish.
        mSyncReceiver = new SyncReceiver(new Handler());
    }

    @OnClick(R.id.askButton)
    public void onClick(View view) {
        // Connectivity is checked before the fields, so while offline the user sees only the
        // connectivity toast.
        if (!NetworkUtils.isInternetAvaliable()) {
            Toast.makeText(this, PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert Button");

        // Only an exactly empty string is rejected, so whitespace-only text passes. The query is
        // checked first, so with both fields empty only the query message shows.
        if (mQueryEditText.getText().toString().equals("")) {
            Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert , but no query found");
            Toast.makeText(this, "Please enter a valid query and try again!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        else if(mSubject_queryEditText.getText().toString().equals("")){
            Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert , but no query subject found");
            Toast.makeText(this, "Please enter a valid subject and try again!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The button is disabled before the request so that repeated taps cannot post twice. Only
        // uploadTimeout re-enables it, and a success finishes the activity instead.
        mAskButtonTextView.setEnabled(false);
        mPresenter.uploadQuery(mQueryEditText.getText().toString(), mSubject_queryEditText.getText().toString(), mToken, mUserID, mSyncReceiver);
    }

    @Override
    public void uploadTimeout() {
        mErrorCount++;
        // Starting from 0, the first and second failures (counts 1 and 2) show the retry message.
        // The third failure and any later one show the persistent-problem message.
        if (mErrorCount <= 2) {
            Toast.makeText(this, "Unable to send query, please try again!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Looks like this problem persists, please check your internet connection or try again later!", Toast.LENGTH_LONG).show();
        }
        mAskButtonTextView.setEnabled(true);
    }


    public class SyncReceiver extends ResultReceiver {
        public SyncReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            Log.d("AskExpertPost", "receive result");

            Log.d(LMSAPP, "resultCode: " + resultCode + "\nData: " + resultData.getString("response"));

            // Only result code 0 is acted on, and it is the only code AskExpertPostModel sends.
            // Any other code is just logged.
            if (resultCode == 0) {
                try {
                    // The string is the whole server reply. The query fields are read from
                    // data.query and the author from data.queried_by, and each get call throws
                    // JSONException if its key is absent.
                    JSONObject response = new JSONObject(resultData.getString("response"));

                    JSONObject data = response.getJSONObject("data");
                    JSONObject query = data.getJSONObject("query");
                    JSONObject queried_by = data.getJSONObject("queried_by");
                    Log.d("AskExpertPost::query", String.valueOf(query));
                    Log.d("AskExpertPost::query", String.valueOf(queried_by));
                    Log.d(LMSAPP, "Ask Expert response: " + data);

                    // The fields go in constructor order: ids, subject, text and reply from query,
                    // then user id and name from queried_by, then status and the created and
                    // updated values from data.
                    UserQueryReply userQueryReply = new UserQueryReply(query.getLong("queryId"), query.getString("querySubject"),
                            query.getString("query"), query.getLong("queryIdServer"), query.getString("queryReply"), queried_by.getLong("userId"),
                            queried_by.getString("name"), null, null, data.getInt("resolveStatus"),
                           data.getLong("created"), data.getLong("updated"));
                    userQueryReply.save();

                    Log.d(LMSAPP, CLASS_NAME + "Query has beend Submitted");
                    Toast.makeText(AskExpertPost.this, "Query has been submitted", Toast.LENGTH_LONG).show();

                    AskExpertFragment.onResumeFlag = true;
                    finish();
                } catch (JSONException e) {
                    Log.d(LMSAPP, "Exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
