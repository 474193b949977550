/*
 * Login screen that either sends an already signed-in user straight to the main screen or shows a
 * credential form, prefilled from stored values and intent extras. In onCreate a LoginPresenter is
 * built around this activity and wired to a LoginModel. The activity passes the presenter the
 * credentials and device ID, and the ILoginView methods at the bottom are the callbacks it was
 * handed, which navigate, show messages or re-enable the login button. Tapping the logo five times
 * after a click-count reset reveals a hidden field for changing the server address. Destroying the
 * activity schedules a repeating BackgroundService alarm.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword.ForgotPasswordActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.register.RegisterActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.BackgroundService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.welcome.WelcomeActivity;

import java.io.File;
import java.util.List;

public class LogInPageActivity extends BaseActivity implements ILoginView {
    public static final int INDEX = 0;
    private static int mShowPassword;
    /**
     * Credentials from the last login attempt, kept so onRequestPermissionsResult can resume that
     * login after the permission dialog closes.
     */
    private String mUsername;
    private String mPassword;
    @BindView(R.id.forgot_password)
    RobotoTextView mForgotPasswordTextView;
    @BindView(R.id.input_layout_username)
    TextInputLayout mLoginTextInputLayout;
    @BindView(R.id.input_layout_password)
    TextInputLayout mPasswordTextInputLayout;
    @BindView(R.id.login_page_light_login_text)
    EditText mLoginIDEditText;
    @BindView(R.id.login_page_light_login_password)
    EditText mPasswordEditText;
    @BindView(R.id.login)
    RobotoTextView mLoginTextView;
    @BindView(R.id.message)
    RobotoTextView mMessageTextView;
    @BindView(R.id.label)
    RobotoTextView mLabelTextView;
    @BindView(R.id.reset_button)
    TextView mResetTextView;
    @BindView(R.id.logo)
    ImageView mLogoImageView;
    @BindView(R.id.save)
    Button mSaveButton;
    @BindView(R.id.domain)
    EditText mDomainEditText;
    /**
     * Assigned only in onDestroy; save cancels the alarm through them when both are non-null.
     */
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarmManager;
    private LoginPresenter mPresenter;
    private LoginModel mloginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter and model reference each other: the model gets the presenter as its listener,
        // then the presenter receives the model. Init runs after this wiring because it queries
        // the presenter.
        mPresenter = new LoginPresenter(this);
        mloginModel = new LoginModel(this, mPresenter);
        mPresenter.setLoginModel(mloginModel);
        Init();
        LogInPageActivity.mShowPassword = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Without a launching intent this returns early, which also skips the preference hints and
        // the prefilling below.
        if (intent == null) {
            return;
        }
        // The forgot-password link stays visible only when the presenter reports the
        // FORGOT_PASSWORD preference as present.
        if (!mPresenter.isPreferencePresent("FORGOT_PASSWORD")) {
            mForgotPasswordTextView.setVisibility(View.GONE);
        }

        // Custom hints come from stored company preferences; without them the layout's own hints
        // remain.
        if (mPresenter.getPreference("company_username_label") != null) {
            mLoginTextInputLayout.setHint(mPresenter.getPreference("company_username_label"));
        }
        if (mPresenter.getPreference("company_password_label") != null) {
            mPasswordTextInputLayout.setHint(mPresenter.getPreference("company_password_label"));
        }
        // Extras override what SetUsernamePassword wrote during Init, because onResume runs after
        // onCreate.
        if (intent.hasExtra("loginIDEdit")) {
            mLoginIDEditText.setText(intent.getStringExtra("loginIDEdit"));
        }
        if (intent.hasExtra("passwordEdit")) {
            mPasswordEditText.setText(intent.getStringExtra("passwordEdit"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destruction of this screen schedules BackgroundService on an inexact repeating
        // alarm that wakes the device, repeats daily and has its first trigger at
        // INTERVAL_HALF_HOUR on the elapsed-realtime clock. The PendingIntent is kept so save can
        // cancel it.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent updaterIntent = new Intent(LogInPageActivity.this, BackgroundService.class);
        mPendingIntent = PendingIntent.getService(LogInPageActivity.this, 0, updaterIntent, 0);
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                AlarmManager.INTERVAL_HALF_HOUR * 1, AlarmManager.INTERVAL_DAY, mPendingIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches the READ_PHONE_STATE request in login. On a grant the saved
        // credentials are sent; on denial or an empty result (dialog dismissed) the login button
        // that login disabled is enabled again, so the user can retry.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPresenter.loginAuthentication(getDeviceIMEI(), mUsername, mPassword);
                } else {
                    mLoginTextView.setEnabled(true);
                }
                break;
        }
    }

    @OnClick(R.id.reset_button)
    public void reset() {
        // Asks the presenter for a hard reset. finishAffinity then closes this activity and those
        // below it with the same affinity before setup starts, so back cannot return to a stale
        // login.
        mPresenter.setHardReset();
        Intent intent = new Intent(LogInPageActivity.this, SetupActivity.class);
        finishAffinity();
        startActivity(intent);
    }

    @OnClick(R.id.forgot_password)
    public void forgetPassword() {
        Intent forgotPasswordIntent = new Intent(LogInPageActivity.this, ForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
    }

    @OnClick(R.id.login)
    public void login() {
        // Both fields are trimmed, so input of only spaces counts as empty.
        mUsername = mLoginIDEditText.getText().toString().trim();
        mPassword = mPasswordEditText.getText().toString().trim();
        Log.d("LMSAPP", "Username: " + mUsername);
        // IsInputValid returns true when it has rejected the input and written an error message,
        // and the login stops here.
        if (IsInputValid(mUsername, mPassword)) {
            return;
        }
        // The disabled login view is the in-flight guard: another tap while a request or
        // permission dialog is pending does nothing. It is re-enabled on permission denial or
        // through toggleLogin.
        if (mLoginTextView.isEnabled()) {
            mLoginTextView.setEnabled(false);
            // From API 23, READ_PHONE_STATE must be granted at runtime before getDeviceIMEI can
            // read the ID; when it is missing, the login resumes in onRequestPermissionsResult.
            // Older versions grant it at install, so the login goes straight to the presenter.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 2);
                } else {
                    mPresenter.loginAuthentication(getDeviceIMEI(), mUsername, mPassword);
                }
            } else {
                mPresenter.loginAuthentication(getDeviceIMEI(), mUsername, mPassword);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private String getDeviceIMEI() {
        TelephonyManager deviceIdentity = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return deviceIdentity.getDeviceId();
    }

    /**
     * When IsLoggedIn holds, the user goes to MainActivity and no layout is inflated. Otherwise
     * the login layout is shown and filled from the stored label, credentials and domain settings.
     */
    private void Init() {
        if (IsLoggedIn()) {
            showMain();
        } else {
            setContentView(R.layout.activity_login_page_light);
            mLabelTextView.setText(mPresenter.getLabel());
            SetUsernamePassword();
            SetDomain();
            // RegisterActivity needs the instance_url that setup stored and returns here with the
            // new login, so it is opened from this screen.
            findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LogInPageActivity.this, RegisterActivity.class));
                }
            });
        }
    }

    /**
     * Also resets the logo click counter each time the screen is created. Logged in requires all
     * three: a domain name, a stored login ID and a true logged-in flag. If any one is missing,
     * the form is shown.
     */
    private boolean IsLoggedIn() {
        mPresenter.resetClickCount();
        return LMP.getInstance().getDomainName() != null
                && mPresenter.getLoginID() != null
                && mPresenter.isLoggedIn();
    }

    /**
     * Prefills from stored values; a null from the presenter leaves the field empty.
     */
    private void SetUsernamePassword() {
        mUsername = mPresenter.getLoginID();
        mLoginIDEditText.setText(mUsername == null ? null : mUsername);
        mPassword = mPresenter.getPassword();
        mPasswordEditText.setText(mPassword == null ? null : mPassword);
    }

    /**
     * Returns true when input is rejected. Only the first empty field gets an error, and the login
     * ID is checked before the password. Example: with both fields empty, only the login ID error
     * appears.
     */
    private boolean IsInputValid(String username, String password) {
        if (username.equals("")) {
            mMessageTextView.setText(R.string.error_input_login_id);
            return true;
        } else if (password.equals("")) {
            mMessageTextView.setText(R.string.error_input_password);
            return true;
        }
        return false;
    }

    /**
     * The domain editor and its save button start hidden, and clickLogoImage reveals them. An OLE
     * label swaps in its own logo and hides the text label. A logo.png under Download/LMSAPP on
     * external storage overrides the image, but only when a logo_url preference exists and its
     * first row holds a valid URL.
     */
    private void SetDomain() {
        mDomainEditText.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        if (mPresenter.isCompanyOLE()) {
            Log.d("LMSAPP", "Company is OLE, changing the logo");
            mLabelTextView.setVisibility(View.GONE);
            mLogoImageView.setImageResource(R.drawable.ole);
        }
        String[] mColumn = new String[1];
        mColumn[0] = "logo_url";
        List<Preference> prefs = Preference.find(Preference.class, "variable=?", mColumn);
        // check if a logo.png file is present and a valid URL in pref
        String pathname = Environment.getExternalStorageDirectory().getPath() + "/Download/LMSAPP/logo.png";
        File logoFile = new File(pathname);
        if (logoFile.isFile() && !prefs.isEmpty() && URLUtil.isValidUrl(prefs.get(0).value)) {
            Log.d("LMSAPP", "Logo file found and valid logo URL, changing the logo");
            Bitmap logoBitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
            mLogoImageView.setImageBitmap(logoBitmap);
        }
    }

    @OnClick(R.id.logo)
    public void clickLogoImage() {
        // The counter lives in the user shared preferences and is -1 after a reset, so taps yield
        // 0, 1, 2, 3, 4 and the fifth tap matches 4. Resetting afterwards means five more taps are
        // needed to reopen it.
        int clicks = mPresenter.incrementAndGetClickCount();
        if (clicks == 4) {
            String url = LMP.getInstance().getDomainName();
            // Without a configured domain, the field shows placeholder text.
            if (url == null) {
                url = "no url";
            }
            mDomainEditText.setVisibility(View.VISIBLE);
            mDomainEditText.setText(url);
            mSaveButton.setVisibility(View.VISIBLE);
            // reset clicks to normal
            mPresenter.resetClickCount();
        }
    }

    @OnClick(R.id.save)
    public void save() {
        // An empty field keeps the current instance URL. Either way the editor is hidden and the
        // counter starts over.
        mPresenter.resetClickCount();
        String url = mDomainEditText.getText().toString().trim();
        if (!url.equals("")) {
            mPresenter.setInstanceURL(url);
        }
        mDomainEditText.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        // cancel alarm
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }

    @Override
    public void showMain() {
        Intent mainIntent = new Intent(LogInPageActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void showWelcomeScreen() {
        Intent welcomeIntent = new Intent(LogInPageActivity.this, WelcomeActivity.class);
        startActivity(welcomeIntent);
        finish();
    }

    @Override
    public void showCompanyPageBytecasting() {
        Intent createSetupIntent = new Intent(LogInPageActivity.this, SetupActivity.class);
        createSetupIntent.putExtra("BYTECASTING_EXPIRED", 1);
        startActivity(createSetupIntent);
    }

    @Override
    public void showCompanyPage() {
        Intent createsetupIntent = new Intent(LogInPageActivity.this, SetupActivity.class);
        createsetupIntent.putExtra("VERSION_EROOR", 1);
        startActivity(createsetupIntent);
    }

    @Override
    public void setMessage(String msg, int resId) {
        mMessageTextView.setText(resId != -1 ? getResources().getString(resId) : msg);
    }

    @Override
    public void toggleLogin(boolean isEnable) {
        mLoginTextView.setEnabled(isEnable);
    }
}
