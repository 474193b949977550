/*
 * Shows the leaderboard for one training object, fetched through HttpIntentService. onCreate
 * checks the intent's training_object_id and the stored server URL, finishing the activity if
 * either is missing, and then GetLeaderboard starts the service with a JSON payload and a result
 * receiver. The receiver sends the error code to ProcessError and LEADERBOARD results to
 * ProcessResponse. On success the screen switches from the loading layout to the full layout, and
 * the model list that the adapter wraps is filled and the adapter notified.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.leaderboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LeaderboardModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivity extends BaseActivity {

    private static final String CLASS_NAME = "LeaderboardActivity : ";
    public static final String LMSAPP = "LMSAPP";

    // Constants
    private static final int IF_ID_NOT_FOUND = -1;
    /**
     * Sent to the service as result_code; onReceiveResult parses a response only when the code it
     * gets equals this value.
     */
    private static final int LEADERBOARD = 11;

    // All UI components
    RobotoTextView mMessageTextView;
    RobotoTextView mAssessmentNameTextView;
    RobotoTextView mSessionDateTextView;
    RobotoTextView mTotalAttemptsTextView;
    RobotoTextView mAverageScoreTextView;
    ListView mLeaderboardListView;

    // Local Variables
    ArrayList<LeaderboardModel> mLeaderboardModels;
    /**
     * Wraps the same list object as mLeaderboardModels, so adding to that list and calling
     * notifyDataSetChanged updates the rows.
     */
    LeaderboardAdapter mLeaderboardAdapter;
    /**
     * Reused across requests; put replaces the key, so the payload always holds one
     * training_object_id.
     */
    JSONObject mPostData;
    /**
     * Base server URL from URLManager; the API path is appended to it for each request.
     */
    String mDomainName;
    Context mThisContext;

    // Others
    DatabaseManager mDatabaseManager;
    URLManager mURLManager;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout comes first; the views found below belong to it until ProcessResponse
        // replaces the layout.
        setContentView(R.layout.leaderboard_loading);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Leaderboard");
        }

        // Database and other Stuff.
        mThisContext = getApplicationContext();
        mDatabaseManager = new DatabaseManager(mThisContext);
        mURLManager = new URLManager(mDatabaseManager);

        // UIComponents.
        mMessageTextView = (RobotoTextView) findViewById(R.id.message);
        mAssessmentNameTextView = (RobotoTextView) findViewById(R.id.assessmentName);
        mSessionDateTextView = (RobotoTextView) findViewById(R.id.sessionDate);
        mTotalAttemptsTextView = (RobotoTextView) findViewById(R.id.totalAttempts);
        mAverageScoreTextView = (RobotoTextView) findViewById(R.id.averageScore);
        mLeaderboardListView = (ListView) findViewById(R.id.leaderboardListView);

        // MISC
        mLeaderboardModels = new ArrayList<>();
        // Created while the list is still empty; rows appear only after ProcessResponse fills the
        // list.
        mLeaderboardAdapter = new LeaderboardAdapter(this, mLeaderboardModels);
        mPostData = new JSONObject();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 marks a missing extra, so an intent carrying the real value -1 is also rejected.
        int trainingObjectID = (int) intent.getIntExtra("training_object_id", IF_ID_NOT_FOUND);
        if (trainingObjectID == IF_ID_NOT_FOUND) {
            finish();
            return;
        }

        mDomainName = mURLManager.getUrl();
        // A null URL means no server is configured, so there is nothing to request and the
        // activity closes.
        if (mDomainName == null) {
            Log.d(LMSAPP, CLASS_NAME + "No url");
            finish();
            return;
        }

        // Get Leaderboard method is fetching data from the server.
        GetLeaderboard(trainingObjectID);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the model list, shows the wait message and starts the service request; the result
     * arrives asynchronously through LeaderboardResultReceiver.
     */
    private void GetLeaderboard(int trainingObjectID) {

        mLeaderboardModels.clear();
        mMessageTextView.setText(R.string.wait);

        // Start Request to service
        Intent intent = new Intent(this, HttpIntentService.class);
        // The link is the base URL followed by the path that LMP returns for index 18.
        intent.putExtra("link", mDomainName + LMP.getInstance().getApiURL(18));
        try {
            Log.d(LMSAPP, CLASS_NAME + "fetching leaderboard for training object id = " + trainingObjectID);
            mPostData.put("training_object_id", trainingObjectID);
            intent.putExtra("payload", mPostData.toString());
            // The Handler is created here on the main thread, so onReceiveResult runs there and
            // can update views directly.
            intent.putExtra("result_receiver", new LeaderboardResultReceiver(new Handler()));
            intent.putExtra("result_code", LEADERBOARD);
            startService(intent);
            Log.d(LMSAPP, CLASS_NAME + "service started");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the error string exactly against five names; a string matching none of them leaves
     * the message text unchanged.
     */
    private void ProcessError(String error) {
        // Update UI
        if (error.equals("java.net.ConnectException")) {
            mMessageTextView.setText(R.string.connect_exception);
        }
        if (error.equals("java.net.SocketTimeoutException")) {
            mMessageTextView.setText(R.string.socket_timeout_exception);
        }
        if (error.equals("java.net.UnknownHostException")) {
            mMessageTextView.setText(R.string.unknown_host_exception);
        }
        if (error.equals("FileNotFoundException")) {
            mMessageTextView.setText(R.string.file_not_found_exception);
        }
        if (error.equals("java.net.SocketException")) {
            mMessageTextView.setText(R.string.socket_exception);
        }
    }

    /**
     * Receives the service result for the request started in GetLeaderboard.
     */
    public class LeaderboardResultReceiver extends ResultReceiver {
        LeaderboardResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int code, Bundle data) {
            super.onReceiveResult(code, data);
            // Process error here, received response from the server and set message to user
            if (code == -9999) {
                String error = data.getString("error");
                ProcessError(error);
                return;
            }
            // Continue with the response
            String response = data.getString("response");

            // Results with any other code are ignored.
            if (code == LEADERBOARD) {
                ProcessResponse(response);
            }
        }
    }

    /**
     * Parses the server JSON and either reports that no leaderboard exists or fills the full
     * layout and the list.
     */
    private void ProcessResponse(String response) {

        // A null response is shown as a server error in red on the loading layout.
        if (response == null) {
            mMessageTextView.setText(R.string.server_error);
            mMessageTextView.setTextColor(Color.RED);
            return;
        }

        Log.d(LMSAPP, CLASS_NAME + "data = " + response);
        try {
            JSONObject json = new JSONObject(response);
            // A missing "success" key throws JSONException, which the catch below swallows, so the
            // loading layout stays.
            if (json.getString("success").equals("0")) {
                // There was no leaderboard for this training object
                Toast.makeText(LeaderboardActivity.this, R.string.leaderboard_error_2, Toast.LENGTH_LONG).show();
            } else {
                // There was a 'valuable' leaderboard. Proceed and show it to the user.
                setContentView(R.layout.activity_leaderboard);
                // The views of this layout replace those looked up on the loading layout.
                mAssessmentNameTextView = (RobotoTextView) findViewById(R.id.assessmentName);
                mSessionDateTextView = (RobotoTextView) findViewById(R.id.sessionDate);
                mTotalAttemptsTextView = (RobotoTextView) findViewById(R.id.totalAttempts);
                mAverageScoreTextView = (RobotoTextView) findViewById(R.id.averageScore);
                mLeaderboardListView = (ListView) findViewById(R.id.leaderboardListView);
                // mMessageTextView is not looked up again, so it still points at the view from the
                // loading layout.
                mLeaderboardListView.setAdapter(mLeaderboardAdapter);

                // Android's JSONObject.getString converts numbers to text, so a total_attempts of
                // 12 is shown as "12".
                mAssessmentNameTextView.setText(json.getString("assessment_name"));
                mSessionDateTextView.setText(json.getString("session_date"));
                mTotalAttemptsTextView.setText(json.getString("total_attempts"));
                mAverageScoreTextView.setText(json.getString("average_score"));
                // Each entry of "users" becomes one row; for example, two entries give two models
                // and two rows, in array order.
                JSONArray users = json.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject userObject = users.getJSONObject(i);
                    LeaderboardModel model = new LeaderboardModel();
                    model.setId(userObject.getInt("id"));
                    model.setUserName(userObject.getString("name"));
                    model.setUserEmail(userObject.getString("email"));
                    model.setUserScore(userObject.getString("score"));
                    model.setUserAttempt(userObject.getString("attempt"));
                    model.setAttemptDate(userObject.getString("attempt_date"));
                    // If a later entry is missing a key, the models added before it stay in the
                    // list, but notifyDataSetChanged is skipped.
                    mLeaderboardModels.add(model);
                }
                mLeaderboardAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and the user sees whatever the screen last showed.
            e.printStackTrace();
        }
    }
}
