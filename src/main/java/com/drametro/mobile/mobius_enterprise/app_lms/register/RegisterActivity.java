/*
 * Shows a registration form, checks it on the device, sends it to HttpIntentService and then
 * handles the reply. onCreate looks up the server domain through URLManager and stops before
 * wiring any views when none is stored. The register button checks the five fields in order, packs
 * them into a JSON string and disables itself while the request is in flight. RegisterUser starts
 * the service with a RegisterReceiver, whose callback runs on a Handler created on the main thread
 * and passes an error type to ProcessError or the response body to ProcessResponse; on success
 * ProcessResponse opens the login screen.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements IRegisterView {

    /**
     * Sent as result_code; the receiver compares incoming codes against its own constant with the
     * same value, 6, to recognise a registration reply.
     */
    private static final int REGISTER = 6;

    FloatLabeledEditText mFullNameEditText;
    FloatLabeledEditText mEmailEditText;
    FloatLabeledEditText mMobileNoEditText;
    FloatLabeledEditText mPasswordEditText;
    FloatLabeledEditText mConfirmPasswordEditText;

    RobotoTextView mMessageTextView;

    RobotoTextView mRegisterTextView;
    DatabaseManager mDatabaseManager;
    SQLiteDatabase mSqLiteDatabase;
    URLManager mUrlManager;
    /**
     * Stays null when no URL is stored, and in that case onCreate returns early and none of the
     * view fields are set.
     */
    String mDomainName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The helper opened here is closed in onDestroy, together with the readable database
        // handle.
        mDatabaseManager = new DatabaseManager(this);
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();

        mUrlManager = new URLManager(mDatabaseManager);
        mDomainName = mUrlManager.getUrl();

        // Returning here leaves the layout on screen, but the register button gets no click
        // listener.
        if (mDomainName == null) {
            Log.d("LMSAPP", "No url");
            return;
        }

        mFullNameEditText = (FloatLabeledEditText) findViewById(R.id.fullName);
        mEmailEditText = (FloatLabeledEditText) findViewById(R.id.email);
        mMobileNoEditText = (FloatLabeledEditText) findViewById(R.id.mobileno);
        mPasswordEditText = (FloatLabeledEditText) findViewById(R.id.password);
        mConfirmPasswordEditText = (FloatLabeledEditText) findViewById(R.id.confirmpassword);

        mMessageTextView = (RobotoTextView) findViewById(R.id.message);
        mRegisterTextView = (RobotoTextView) findViewById(R.id.register);
        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject obj = new JSONObject();
                try {
                    // Each field is trimmed and must not be empty. The first empty field shows its
                    // own toast and stops, so later fields are not checked. Passwords are trimmed
                    // too, so "abc " and "abc" count as equal below.
                    String fullName = mFullNameEditText.getTextString().trim();
                    if (fullName.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_fullname, Toast.LENGTH_LONG).show();
                        return;
                    }

                    obj.put("fullName", fullName);

                    String email = mEmailEditText.getTextString().trim();
                    if (email.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_email_address, Toast.LENGTH_LONG).show();
                        return;
                    }

                    obj.put("email", email);

                    String mobileNo = mMobileNoEditText.getTextString().trim();
                    if (mobileNo.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_phone_number, Toast.LENGTH_LONG).show();
                        return;
                    }

                    obj.put("mobileNo", mobileNo);

                    String password = mPasswordEditText.getTextString().trim();
                    if (password.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_password, Toast.LENGTH_LONG).show();
                        return;
                    }

                    obj.put("password", password);

                    String confPassword = mConfirmPasswordEditText.getTextString().trim();

                    if (confPassword.equals("")) {
                        Toast.makeText(RegisterActivity.this, R.string.error_input_reenter_password, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The confirm password goes into the payload before the match check; on a
                    // mismatch the whole object is dropped.
                    obj.put("confirmPassword", confPassword);

                    // The comparison is case-sensitive: "Secret" and "secret" do not match.
                    if (!password.equals(confPassword)) {
                        Toast.makeText(RegisterActivity.this, R.string.error_password_mismatch, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Disabling the button first stops a second tap from starting another request.
                    // It is enabled again by the receiver on error or in ProcessResponse.
                    if (mRegisterTextView.isEnabled()) {
                        mRegisterTextView.setEnabled(false);
                        RegisterUser(obj.toString());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }
		/*
		 * Establish database connection
		 */
        @Override
        protected void onResume(){
            super.onResume();
            // Asks for a readable database on every return to the foreground, including the first
            // resume right after onCreate has already opened one.
            mSqLiteDatabase = mDatabaseManager.getReadableDatabase();
        }

        @Override
        protected void onPause(){
            super.onPause();
        }

		/*
		 * Cut database connection
		 */
        @Override
        protected void onDestroy(){
            super.onDestroy();
            // Runs even when onCreate returned early, because both database fields are set before
            // the URL check.
            mDatabaseManager.close();
            if(mSqLiteDatabase != null) mSqLiteDatabase.close();
        }

    private void RegisterUser(String objS) {

        // Link, payload, receiver and result code all travel as extras on one intent;
        // RegisterReceiver only handles replies whose code is REGISTER or -9999.
        Intent intent = new Intent(RegisterActivity.this, HttpIntentService.class);
        // The request path is API entry 17 appended to the stored domain; the built JSON body goes
        // as the payload, which makes the service POST it.
        intent.putExtra("link", mDomainName + LMP.getInstance().getApiURL(17));
        intent.putExtra("payload", objS);
        intent.putExtra("result_receiver", new RegisterReceiver(new Handler()));
        intent.putExtra("result_code", REGISTER);
        startService(intent);
    }

    /**
     * Turns the exception class name from the error extra into a message by exact string match;
     * any name not listed, including one with a different package prefix, leaves the message text
     * as it was.
     */
    private void ProcessError(String eType) {
        if (eType.equals("java.net.ConnectException")) {
            mMessageTextView.setText(R.string.connect_exception);
        } else if (eType.equals("java.net.SocketTimeoutException")) {
            mMessageTextView.setText(R.string.socket_timeout_exception);
        } else if (eType.equals("java.net.UnknownHostException")) {
            mMessageTextView.setText(R.string.unknown_host_exception);
        } else if (eType.equals("FileNotFoundException")) {
            mMessageTextView.setText(R.string.file_not_found_exception);
        } else if (eType.equals("java.net.SocketException")) {
            mMessageTextView.setText(R.string.socket_exception);
        }
    }

    private void ProcessResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // The server's message is shown before success is checked, so it appears on failures
            // too; a reply without message or success throws JSONException and skips the rest.
            Toast.makeText(RegisterActivity.this, obj.getString("message"), Toast.LENGTH_LONG).show();
            // Only success equal to 1 moves on, passing the entered email and password to the
            // login screen as loginIDEdit and passwordEdit.
            if (obj.getInt("success") == 1) {
                Intent intent = new Intent(RegisterActivity.this, LogInPageActivity.class);
                intent.putExtra("loginIDEdit", mEmailEditText.getText().toString());
                intent.putExtra("passwordEdit", mPasswordEditText.getText().toString());
                startActivity(intent);
                finish();
            }

            // Reached for any success value, and also after finish() on success.
            mRegisterTextView.setEnabled(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
	 * Register user
	 *
	 * responses are received in this ResultReceiver and thereof processed in Activity method
	 */
    public class RegisterReceiver extends ResultReceiver {
        /**
         * Has the same value as the outer REGISTER; the check in onReceiveResult uses this copy.
         */
        private static final int REGISTER = 6;

        RegisterReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            /*
             * If there are errors, show errors
             * else show based on response

             */
            if (resultCode == -9999) {
                // Result code -9999 carries an error type instead of a response; enabling the
                // button again lets the user retry.
                mRegisterTextView.setEnabled(true);
                String eType = resultData.getString("error");
                ProcessError(eType);
            }
			/*
			 * Process the registration response, if code is REGISTER
			 */
            String response = resultData.getString("response");
            if (resultCode == REGISTER) {
                ProcessResponse(response);
            }
        }
    }
}
