package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.messaging.FirebaseMessaging;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NotificationUtils;

public class SetupActivity extends BaseActivity implements ISetupView {

    private SetupPresenter mSetupPresenter;

    @BindView(R.id.send)
    RobotoTextView mSendTextView;

    @BindView(R.id.organization_name)
    EditText mOrganizationNameEditText;

    @BindView(R.id.organization_code)
    EditText mOrganizationCodeEditText;

    @BindView(R.id.message)
    RobotoTextView mMessageTextView;
    public static final String PLEASE_CHECK_THE_INTERNET_CONNECTIVITY = "Please check the Internet connectivity..!";


    /**
     * Activity first gets loaded on starting of the app
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        //initialize presenter class
        mSetupPresenter = new SetupPresenter(this);
        //Show a toast informing the user that the app is outdated
        if (getIntent().hasExtra("VERSION_EROOR") &&
                getIntent().getIntExtra("VERSION_EROOR", 0) == 1) {
            String toastText = "You are using an unsupported, older version of the app. Please update your app to regain access";
            showToast(toastText, -1);
        }
        //Show a toast informing the user that his account has expired
        if (getIntent().hasExtra("BYTECASTING_EXPIRED") &&
                getIntent().getIntExtra("BYTECASTING_EXPIRED", 0) == 1) {
            String toastText = "Your account has been expired Please contact admin to regain access";
            showToast(toastText, -1);
        }
        //checks if preferences are saved and proceeds to login page.
        if (mSetupPresenter.hasPreferences()) {
            startActivity(new Intent(this,LogInPageActivity.class));
            finish();
        }
        /***
         * check for permission requirements
         */
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.INTERNET
            };


            // Request code 1; the result is not handled in this class.
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while paused are missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, GetIntentFilter());
        NotificationUtils.clearNotifications(getApplicationContext());
    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the user to the home screen instead of closing this activity on back press.
     */
    @Override
    public void onBackPressed() {
        // Sends the task to the background so back press never returns to a screen behind setup.
        Intent MyIntent = new Intent(Intent.ACTION_MAIN);
        MyIntent.addCategory(Intent.CATEGORY_HOME);
        MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(MyIntent);
    }

    /**
     * On send button click , it checks for internet connectivity and sends entered organization name and passcode to server,
     * if any fields left empty error message is displayed.
     * @param view
     */
    @OnClick(R.id.send)
    public void send(View view) {

        // Checked before validation, so with no connection empty fields are not reported.
        if(!NetworkUtils.isInternetAvaliable()) {
            showToast(PLEASE_CHECK_THE_INTERNET_CONNECTIVITY, -1);
            return;
        }
        Log.d("LMSAPP", "sendText is clicked");

        String orgname = mOrganizationNameEditText.getText().toString().trim();

        if (orgname.equals("")) {
            // Color code 1 is mapped by ColorUtils; a null message is fine because the resource id
            // wins.
            setMessage(null, R.string.error_input_org_name, 1);
            return;
        }

        String orgcode = mOrganizationCodeEditText.getText().toString().trim();

        if (orgcode.equals("")) {
            setMessage(null, R.string.error_input_org_code, 1);
            return;
        }
        // Re-enabled only through enableSend, so the presenter must call it on both success and
        // error.
        if(mSendTextView.isEnabled()) {
            mSendTextView.setEnabled(false);
            mSetupPresenter.sendOrganizationDetails(orgname, orgcode);
        }
    }

    public static final String ATUM_LMS = "ATUM LMS";

    /**
     * Receives local broadcasts: on registration complete it subscribes to the "global" topic,
     * on a push notification it shows the message as a notification.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast with a null action would throw here; only the two actions in
            // GetIntentFilter are registered.
            switch (intent.getAction()) {
                case "registrationComplete":
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    break;
                case "pushNotification":

                    String Message = intent.getStringExtra("messageText");
                    Intent IntentInstance = NotificationActivity.newInstance(SetupActivity.this.getApplicationContext(), "", Message);
                    SetupActivity.this.ShowNotificationMessage(SetupActivity.this.getApplicationContext(), ATUM_LMS, Message, "", IntentInstance);
                    break;
            }
        }
    };
    /**
     * Returns true if all given permissions are granted (always true below API 23).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Based on Notification Message it  fillups the intent with title message and notify as text
     * @param applicationContext
     * @param title
     * @param message
     * @param notify_text
     * @param intent
     */
    private void ShowNotificationMessage(Context applicationContext, String title, String message, String notify_text, Intent intent) {

        NotificationUtils notificationUtils = new NotificationUtils(applicationContext);
        // Clears any existing task, so opening the notification starts NotificationActivity fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, notify_text, intent);

    }

    /**
     * Displays the given message, or the string resource if one is given, in the given color
     * @param _message
     * @param messageResourceId
     * @param messageColor
     */
    @Override
    public void setMessage(String _message, int messageResourceId, int messageColor) {
        String finalMessage = "";
        // A resource id of -1 selects the raw message; any other id takes precedence.
        if(messageResourceId != -1) {
            finalMessage = getResources().getString(messageResourceId);
        } else {
            finalMessage = _message;
        }

        mMessageTextView.setText(finalMessage);
        mMessageTextView.setTextColor(ColorUtils.getMessageColor(messageColor));
    }

    /**
     * Responsible for displaying toast message to the user
     * @param _toastText
     * @param toastTextResourceId
     */
    @Override
    public void showToast(String _toastText, int toastTextResourceId) {
        String toastText = "";
        if(toastTextResourceId != -1)
            toastText = getResources().getString(toastTextResourceId);
        else
            toastText = _toastText;
        // If the id is -1 and the text is null, an empty toast is shown.
        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Proceeds to login page
     */
    @Override
    public void showLogin() {
        startActivity(new Intent(this,LogInPageActivity.class));
        finish();
    }

    /**
     * Intent filter for the "registrationComplete" and "pushNotification" broadcasts.
     * @return
     */
    private IntentFilter GetIntentFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("registrationComplete");
        intentFilter.addAction("pushNotification");
        return intentFilter;
    }

    /**
     * Depending upon input enables or disables the button
     * @param b
     */
    @Override
    public void enableSend(boolean b) {
        mSendTextView.setEnabled(b);
    }
}
