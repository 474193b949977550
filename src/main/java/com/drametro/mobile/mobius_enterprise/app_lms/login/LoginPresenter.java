/*
 * Drives the login screen: it forwards credentials to a LoginModel, which reports back through the
 * IOnLoginListener callbacks, and turns each server reply into view updates and stored settings.
 * The view comes in through the constructor, but the model must be supplied with setLoginModel
 * before any delegating method or callback runs, since nothing else assigns it. A reply with error
 * 1 shows a message and may wipe the session. Any other reply saves the user and the listed
 * feature preferences, then opens the welcome screen. Most accessors are one-line passthroughs to
 * the model.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginModel.IOnLoginListener {
    /**
     * Status text shown, with -1 as the second argument, while a request is in flight.
     */
    public static final String AUTHENTICATING = "Authenticating....";
    private Context mContext;
    private SharedPreferenceManager mSharedPreferenceManager;

    private ILoginView mLoginView;
    /**
     * Holds stored login data and performs the request; it stays null until setLoginModel is
     * called.
     */
    private LoginModel mLoginModel;

    public ILoginView getLoginView() {
        return mLoginView;
    }

    public void setLoginView(ILoginView mLoginView) {
        this.mLoginView = mLoginView;
    }

    public LoginModel getLoginModel() {
        return mLoginModel;
    }

    public void setLoginModel(LoginModel mLoginModel) {
        this.mLoginModel = mLoginModel;
    }

    LoginPresenter(ILoginView mLoginView) {
        this.mLoginView = mLoginView;
    }

    /**
     * Shows the status text before starting the request so the view updates at once; the result
     * arrives later in onSuccess or onError.
     */
    void loginAuthentication(String loginId, String password, String cc) {
        mLoginView.setMessage(AUTHENTICATING, -1);
        mLoginModel.loginAuthentication(loginId, password, cc);
    }

    String getLabel() {
        return mLoginModel.getLabel();
    }

    String getLoginID() {
        return mLoginModel.getLoginID();
    }

    String getPassword() {
        return mLoginModel.getPassword();
    }

    boolean isLoggedIn() {
        return mLoginModel.isLoggedIn();
    }

    void setHardReset() {
        mLoginModel.setHardReset();
    }

    boolean isCompanyOLE() {
        return mLoginModel.isCompanyOLE();
    }

    void setInstanceURL(String url) {
        mLoginModel.setInstanceURL(url);
    }

    void resetClickCount() {
        mLoginModel.resetClickCount();
    }

    int incrementAndGetClickCount() {
        return mLoginModel.incrementAndGetClickCount();
    }

    /**
     * Passes the parsed user record, plus the credentials the user typed, to the model for
     * storage.
     */
    private void saveUserPreference(int id, String token, String name, String loginId, String password) {
        mLoginModel.saveUserPreference(id, token, name, loginId, password);
    }

    @Override
    public void onSuccess(JSONObject response, String loginId, String loginPassword) {
        mLoginView.toggleLogin(true);
        try {
            // optInt logs 0 for a missing field without throwing; the getInt below throws instead
            // and lands in the outer catch.
            Log.d("LMSAPP", "error=" + response.optInt("error"));
            if (response.getInt("error") == 1) {
                // The version and bytecasting flags are checked independently, so both resets may
                // run, and either way the code still goes on to show msg.
                if (response.has("version_error") && response.getInt("version_error") == 1) {
                    SyncFragment.changeEmptyFragmentMessage(0);
                    // Marks the user logged out and writes -9999 under fragment before the hard
                    // reset.
                    setBoolSharedPref("isLoggedIn", false);
                    setIntSharedPref("fragment", -9999);
                    LMP.getInstance().hardReset();
                    mLoginView.showCompanyPage();
                }
                if (response.has("bytecasting_error") && response.getInt("bytecasting_error") == 1) {
                    SyncFragment.changeEmptyFragmentMessage(0);
                    setBoolSharedPref("isLoggedIn", false);
                    setIntSharedPref("fragment", -9999);
                    LMP.getInstance().hardReset();
                    mLoginView.showCompanyPageBytecasting();
                }
                // "msg" may hold a JSON object of messages; only the first one is shown
                if (response.getString("msg") != null) {
                    try {
                        // getString also returns a nested object as its JSON text, so this parse
                        // covers both forms. Example: msg {"login":"Wrong password"} shows Wrong
                        // password and returns at once; an empty object {} skips the loop and is
                        // shown raw below.
                        JSONObject msg = new JSONObject(response.getString("msg"));
                        Iterator iterator = msg.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = msg.getString(key);
                            mLoginView.setMessage(value, -1);
                            mLoginView.toggleLogin(true);
                            return;
                        }
                    } catch (JSONException ignored) {
                        // plain-text message, shown below
                    }
                }
                // Reached when msg is not JSON object text, such as Invalid user, or when it is an
                // empty object.
                mLoginView.setMessage(response.getString("msg"), -1);
                mLoginView.toggleLogin(true);
            } else {

                // If any of the data fields id, token or full_name is missing, the read throws, so
                // nothing is saved and the welcome screen is not shown.
                JSONObject jsonData = response.getJSONObject("data");
                Log.d("LoginData", "id=" + jsonData.optInt("id"));
                int id = jsonData.getInt("id");
                String token = jsonData.getString("token");
                String name = jsonData.getString("full_name");
                // Saved before preference_settings is read, so a bad settings value leaves the
                // user stored but stops before the welcome screen.
                saveUserPreference(id, token, name, loginId, loginPassword);

                // Re-parsed from its string form, which works whether the server sends an object
                // or a JSON-encoded string.
                JSONObject jsonPreference_Setting = new JSONObject(jsonData.getString("preference_settings"));
                // Each key is copied only when present and is matched exactly, including the
                // mixed-case Reports; absent keys are not written.
                if (jsonPreference_Setting.has("SYNC")) {
                    String sync = jsonPreference_Setting.getString("SYNC");
                    mLoginModel.savePreference("SYNC", sync);
                }
                if (jsonPreference_Setting.has("COURSES")) {
                    String courses = jsonPreference_Setting.getString("COURSES");
                    mLoginModel.savePreference("COURSES", courses);
                }
                if (jsonPreference_Setting.has("ASSESSMENTS")) {
                    String assesment = jsonPreference_Setting.getString("ASSESSMENTS");
                    mLoginModel.savePreference("ASSESSMENTS", assesment);
                }
                if (jsonPreference_Setting.has("CALENDAR")) {
                    String calendar = jsonPreference_Setting.getString("CALENDAR");
                    mLoginModel.savePreference("CALENDAR", calendar);
                }
                if (jsonPreference_Setting.has("Reports")) {
                    String reports = jsonPreference_Setting.getString("Reports");
                    mLoginModel.savePreference("Reports", reports);
                }
                if (jsonPreference_Setting.has("FORGOT_PASSWORD")) {
                    String fPassWord = jsonPreference_Setting.getString("FORGOT_PASSWORD");
                    mLoginModel.savePreference("FORGOT_PASSWORD", fPassWord);
                }
                if (jsonPreference_Setting.has("DISCUSSION_FORUM")) {
                    String discussion_forum = jsonPreference_Setting.getString("DISCUSSION_FORUM");
                    mLoginModel.savePreference("DISCUSSION_FORUM", discussion_forum);
                }
                if (jsonPreference_Setting.has("DASHBOARD")) {
                    String dashboard = jsonPreference_Setting.getString("DASHBOARD");
                    mLoginModel.savePreference("DASHBOARD", dashboard);
                }
                if (jsonPreference_Setting.has("ASK_EXPERT")) {
                    String ask_expert = jsonPreference_Setting.getString("ASK_EXPERT");
                    mLoginModel.savePreference("ASK_EXPERT", ask_expert);
                }
                if (jsonPreference_Setting.has("PUBLIC_DIGITAL_LIBRARY")) {
                    String pdl = jsonPreference_Setting.getString("PUBLIC_DIGITAL_LIBRARY");
                    mLoginModel.savePreference("PUBLIC_DIGITAL_LIBRARY", pdl);
                }
                if (jsonPreference_Setting.has("INBOX")) {
                    String inbox = jsonPreference_Setting.getString("INBOX");
                    mLoginModel.savePreference("INBOX", inbox);
                }
                if (jsonPreference_Setting.has("TRAINING")) {
                    String training = jsonPreference_Setting.getString("TRAINING");
                    mLoginModel.savePreference("TRAINING", training);
                }
                if (jsonPreference_Setting.has("ANNOUNCEMENTS")) {
                    String announcements = jsonPreference_Setting.getString("ANNOUNCEMENTS");
                    mLoginModel.savePreference("ANNOUNCEMENTS", announcements);
                }
                if (jsonPreference_Setting.has("LOGOUT")) {
                    String logout = jsonPreference_Setting.getString("LOGOUT");
                    mLoginModel.savePreference("LOGOUT", logout);
                }
                if (jsonPreference_Setting.has("DASHBOARD_CARDS")) {
                    String dashboard_card = jsonPreference_Setting.getString("DASHBOARD_CARDS");
                    mLoginModel.savePreference("DASHBOARD_CARDS", dashboard_card);
                }
                if (jsonPreference_Setting.has("ONLINE_COURSE_PLAY")) {
                    String online_course_play = jsonPreference_Setting.getString("ONLINE_COURSE_PLAY");
                    mLoginModel.savePreference("ONLINE_COURSE_PLAY", online_course_play);
                }
                if (jsonPreference_Setting.has("DASHBOARD_CUSTOM_CARDS")) {
                    String dashboard_custom_cards = jsonPreference_Setting.getString("DASHBOARD_CUSTOM_CARDS");
                    mLoginModel.savePreference("DASHBOARD_CUSTOM_CARDS", dashboard_custom_cards);
                }
                if (jsonPreference_Setting.has("DOWNLOAD_SCORM_DISABLED")) {
                    String download_scorm_disable = jsonPreference_Setting.getString("DOWNLOAD_SCORM_DISABLED");
                    mLoginModel.savePreference("DOWNLOAD_SCORM_DISABLED", download_scorm_disable);
                }
                // Clears the download stop flag on LMP before the welcome screen opens.
                LMP.getInstance().stopDownloading = false;
                mLoginView.showWelcomeScreen();
            }

        } catch (JSONException e) {
            mLoginView.toggleLogin(true);
            e.printStackTrace();
        }
    }

    public void setIntSharedPref(String key, int value) {
        mLoginModel.setIntSharedPref(key, value);
    }

    /**
     * Routes to the model's setSharedPref.
     */
    public void setBoolSharedPref(String key, boolean value) {
        mLoginModel.setSharedPref(key, value);
    }

    @Override
    public void onError(VolleyError error) {
        // Network failures pass null text with a value from ErrorUtils as the second argument,
        // unlike the -1 used with plain text.
        mLoginView.setMessage(null, ErrorUtils.getErrorMessage(error));
        mLoginView.toggleLogin(true);
    }

    @Override
    public boolean isPreferencePresent(String sync_pref) {
        return mLoginModel.isPreferencePresent(sync_pref);
    }

    @Override
    public String getPreference(String sync_pref) {
        return mLoginModel.getPreference(sync_pref);
    }
}
