package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements IForgotPasswordView {

    @BindView(R.id.email_address)
    EditText mEmailAddressEditText;

    @BindView(R.id.reset)
    RobotoTextView mResetTextView;
    ForgotPasswordPresenter mForgotPasswordPresenter;

    @BindView(R.id.message)
    RobotoTextView mMessageTextView;

    URLManager mUrlManager;
    SharedPreferenceManager mSharedPreferenceManager;
    Context mThisContext;
    String mToken;

    /**
     * When activity is created it loads the forgot password layout, initialises the presenter and model
     * and reads the token from shared preferences
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The presenter must exist before the model, which takes it as its listener, and the model
        // must be set before setLMP, which forwards to it.
        mForgotPasswordPresenter = new ForgotPasswordPresenter(this);
        ForgotPasswordModel mForgotPasswordModel = new ForgotPasswordModel(this, mForgotPasswordPresenter);
        mForgotPasswordPresenter.setForgotPasswordModel(mForgotPasswordModel);
        mForgotPasswordPresenter.setLMP(LMP.getInstance());
        mThisContext = getApplicationContext();
        mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
        // Read once here, so a token stored after this activity is created is not seen until it is
        // recreated.
        mToken = mSharedPreferenceManager.getToken();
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
     * If email field is empty error message is displayed, else the reset button is disabled
     *      and the reset password link is sent
     * @param view
     */
    @OnClick(R.id.reset)
    public void onClick(View view) {
        String email_address = mEmailAddressEditText.getText().toString().trim();

        // Only a blank or all-whitespace entry is rejected here; the format of the address is left
        // to the server.
        if (email_address.equals("")) {
            mMessageTextView.setText(R.string.error_reg_email);
            mMessageTextView.setTextColor(Color.RED);
            return;
        }
        // The button is disabled for the whole request and re-enabled only by processError or a
        // parsed processResponse, so repeated taps send one request.
        if(mResetTextView.isEnabled()) {
            mResetTextView.setEnabled(false);
            SendResetPasswordLink(email_address);
        }
    }

    /**
     * Result receiver that re-enables the reset button and shows the error on failure.
     */
    public class PasswordResetReceiver extends ResultReceiver {
        PasswordResetReceiver(Handler handler) {
            super(handler);
        }
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            Log.d("LMSAPP", "Response received for resultcode: " +  resultCode + " : " + resultData);

            // Only -9999 counts as failure; any other code leaves the button disabled.
            if (resultCode == -9999) {
                mResetTextView.setEnabled(true);
                String Message = resultData.getString("error");
                processError(Message);
            }
            String response = resultData.getString("response");
        }
    }

    /**
     * Here it sets the message text as wait and sends the reset password link with the stored token
     * @param email_address
     */
    private void SendResetPasswordLink(String email_address) {
        // Black resets the colour a previous red error may have left.
        mMessageTextView.setTextColor(Color.BLACK);
        mMessageTextView.setText(R.string.wait);
        mForgotPasswordPresenter.sendResetPasswordLink(mToken,email_address);
    }

    /**
     * Based on error response displays error message to the user
     * @param Message
     */
    public void processError(String Message) {
        mResetTextView.setEnabled(true);

        // Matches whole strings; a message with text after the class name falls through to the
        // generic message.
        if (Message.equals("java.net.ConnectException")) {
                mMessageTextView.setText(R.string.connect_exception);
        } else if (Message.equals("java.net.SocketTimeoutException")) {
            mMessageTextView.setText(R.string.socket_timeout_exception);
        } else if (Message.equals("java.net.UnknownHostException")) {
            mMessageTextView.setText(R.string.unknown_host_exception);
        } else if (Message.equals("FileNotFoundException")) {
            mMessageTextView.setText(R.string.file_not_found_exception);
        } else if (Message.equals("java.net.SocketException")) {
            mMessageTextView.setText(R.string.socket_exception);
        } else if (Message.equals("com.android.volley.TimeoutError")) {
            mMessageTextView.setText(R.string.socket_timeout_exception);
        } else {
            // A literal, not a string resource, so it is not localized.
            mMessageTextView.setText("A problem occurred... Please try again later.");
        }
    }

    /**
     * If Error code is success Acknowledgment message is sent to user ,
     *             on failure error message is displayed to user .
     * @param response
     */
    public void processResponse(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            mMessageTextView.setText(data.getString("message"));
            // Any error value other than 1, including 0, is shown in green.
            if(data.getInt("error") == 1) {
                mMessageTextView.setTextColor(Color.RED);
            } else {
                mMessageTextView.setTextColor(Color.rgb(12,118,0));
            }
            Toast.makeText(this,data.getString("message"),Toast.LENGTH_LONG).show();
            // If the JSON lacks data, message or error, the catch skips this line and the button
            // stays disabled.
            mResetTextView.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
