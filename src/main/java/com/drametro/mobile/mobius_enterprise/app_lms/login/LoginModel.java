/*
 * Data layer behind the login presenter: it sends the login request and reads and writes login
 * state. Settings live in two stores. Preference database rows are looked up by their variable
 * column and hold the label, instance_url, logo and feature flags. A private SharedPreferences
 * file named user holds the login ID, password, token, logged-in flag and logo click counter. The
 * login result reaches the IOnLoginListener given at construction through callbacks, while the
 * other methods return directly.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginModel {
    public static final String SUGAR_LOGS = "sugar_logs";
    private final Context mContext;
    private IOnLoginListener mListener;
    /**
     * Base URL placed before the login endpoint. It is read once at construction, so later it
     * changes only through setInstanceURL.
     */
    private String mDomainName;
    private SharedPreferences mUserSharedPrefs;
    private SharedPreferenceManager mSharedPreferenceManager;

    LoginModel(Context context, LoginPresenter listener) {
        mContext = context;
        mDomainName = LMP.getInstance().getDomainName();
        mListener = listener;
        mUserSharedPrefs = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * The regId stored in the ah_firebase preferences goes into the body with the credentials and
     * device ID. When none is stored it is null, and org.json's put removes the key, so the field
     * is absent. The username and password are captured so onSuccess can hand them back for
     * storage.
     */
    void loginAuthentication(String deviceId, final String username, final String password) {
        SharedPreferences pref = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", username);
            jsonBody.put("password", password);
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("regId", regId);
            Map<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the JSON text in the platform default charset; a
            // 120-character ASCII body gives 120.
            params.put("Content-Length", Integer.toString(jsonBody.toString().getBytes().length));
            params.put("Content-Language", "en-US");
            Log.d("LMSAPP", LMP.getInstance().getApiURL(2));
            LMP.getInstance().getJSONObject(Request.Method.POST,
                    mDomainName + LMP.getInstance().getApiURL(2),
                    jsonBody, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("LMSAPP", "Authentication Success Response: " + response.toString());
                            mListener.onSuccess(response, username, password);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("LMSAPP", "Authentication Failure Response: " + error.toString());
                            mListener.onError(error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value of the first row whose variable is label, or null when there is none.
     */
    String getLabel() {
        String[] mColumn = new String[1];
        mColumn[0] = "label";
        List<Preference> label = Preference.find(Preference.class, "variable=?", mColumn);
        if (!label.isEmpty()) {
            Log.d(SUGAR_LOGS, "label found in preference");
            return label.get(0).value;
        }
        Log.d(SUGAR_LOGS, "label not found in preference");
        return null;
    }

    String getLoginID() {
        return mUserSharedPrefs.getString("loginID", null);
    }

    String getPassword() {
        return null;
    }

    /**
     * False when the flag was never written; saveUserPreference sets it to true.
     */
    boolean isLoggedIn() {
        return mUserSharedPrefs.getBoolean("isLoggedIn", false);
    }

    void setHardReset() {
        LMP.getInstance().hardReset();

    }

    /**
     * True only when the first label row's value is exactly OLE, case-sensitive; no row or any
     * other value gives false.
     */
    boolean isCompanyOLE() {
        String[] mColumn = new String[1];
        mColumn[0] = "label";
        List<Preference> mLabel = Preference.find(Preference.class, "variable=?", mColumn);
        String pref = null;
        if (!mLabel.isEmpty()) {
            pref = mLabel.get(0).value;
        }
        return pref != null && pref.equals("OLE");
    }

    /**
     * Updates the in-memory base URL first, so the next loginAuthentication posts to the new
     * server without rebuilding the model. If no instance_url row exists, one is created with a
     * timestamp in seconds; otherwise every matching row is rewritten.
     */
    void setInstanceURL(String url) {
        mDomainName = url;
        String[] mColumn = new String[1];
        mColumn[0] = "instance_url";
        List<Preference> mInstanceURL = Preference.find(Preference.class, "variable=?", mColumn);
        if (mInstanceURL.isEmpty()) {
            Log.d(SUGAR_LOGS, "url preference not found");
            long timestamp = System.currentTimeMillis() / 1000;
            Preference instance_url = new Preference("instance_url", url, timestamp);
            instance_url.save();
        } else {
            Log.d(SUGAR_LOGS, "url preference found");
            for (Preference preference : mInstanceURL) {
                if (preference.variable.equals("instance_url")) {
                    preference.value = url;
                    preference.save();
                }
            }
        }

    }

    /**
     * Inserts or updates by variable. With no row, it inserts one stamped with the current time in
     * seconds. Otherwise it updates only the first exactly matching row and stops, leaving any
     * duplicate rows as they were.
     */
    void savePreference(String variable, String value) {
        List<Preference> mPreferences = Preference.find(Preference.class, "variable=?", variable);
        if (mPreferences.isEmpty()) {
            Log.d(SUGAR_LOGS, "saving preference (" + variable + ") value (" + value + ")");
            long timestamp = System.currentTimeMillis() / 1000;
            Preference preferences = new Preference(variable, value, timestamp);
            preferences.save();
        } else {
            for (Preference preference : mPreferences) {
                if (preference.variable.equals(variable)) {
                    preference.value = value;
                    preference.save();
                    return;
                }
            }
        }
    }

    /**
     * Records a successful login: the username goes under loginID, the numeric id under id, and
     * isLoggedIn is set true, which LogInPageActivity's IsLoggedIn checks on the next start. A
     * local User row is created only when none exists for this id, and an existing one is left
     * unchanged. Both branches apply the edits.
     */
    void saveUserPreference(int loginID, String accessToken, String name, String mUsername, String mPassword) {
        SharedPreferences.Editor userEditor = mUserSharedPrefs.edit();
        Log.d("LMSAPP", "shared preference username = " + mUsername);
        userEditor.putString("loginID", mUsername);
        userEditor.putString("password", mPassword);
        userEditor.putString("token", accessToken);
        userEditor.putInt("id", loginID);
        userEditor.putString("full_name", name);
        userEditor.putBoolean("isLoggedIn", true);
        Long timestamp = System.currentTimeMillis() / 1000;
        User user = User.findById(User.class, loginID);
        if (user == null) {
            user = new User(mUsername, name, null, 1, timestamp, timestamp);
            // The row id is set to the server's loginID so later findById lookups with that id
            // find it.
            user.setId((long) loginID);
            user.save();
        } else {
            userEditor.apply();
            return;
        }
        userEditor.apply();
    }

    /**
     * -1 is the starting point, so the first incrementAndGetClickCount returns 0. The
     * login_clicked flag is cleared at the same time.
     */
    void resetClickCount() {
        SharedPreferences.Editor userEditor = mUserSharedPrefs.edit();
        userEditor.putInt("clicks", -1);
        userEditor.putBoolean("login_clicked", false);
        userEditor.apply();
    }

    /**
     * apply updates the in-memory preferences before returning, so the read just after sees the
     * new count even though the disk write is asynchronous. Example: a stored -1, or an unset key,
     * becomes 0 and 0 is returned.
     */
    int incrementAndGetClickCount() {
        SharedPreferences.Editor userEditor = mUserSharedPrefs.edit();
        userEditor.putInt("clicks", mUserSharedPrefs.getInt("clicks", -1) + 1);
        userEditor.apply();
        return mUserSharedPrefs.getInt("clicks", -1);
    }

    /**
     * True when any row for the variable has the exact value true; no rows, or only other values,
     * give false.
     */
    boolean isPreferencePresent(String variable) {
        List<Preference> pref = Preference.find(Preference.class, "variable=?", variable);
        if (pref.isEmpty()) {
            return false;
        }
        for (Preference preference : pref) {
            if (preference.value.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value of the first row returned for the variable, or null when there are no rows; any
     * duplicate rows are ignored.
     */
    String getPreference(String variable) {
        List<Preference> pref = Preference.find(Preference.class, "variable=?", variable);
        if (pref.isEmpty()) {
            return null;
        }
        return pref.get(0).value;
    }

    /**
     * Builds a new SharedPreferenceManager on each call, keeps it in the field and writes the key
     * through it.
     */
    public void setSharedPref(String key, boolean value) {
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mSharedPreferenceManager.setBool(key, value);
    }

    public void setIntSharedPref(String key, int value) {
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
        mSharedPreferenceManager.setInt(key, value);
    }

    /**
     * Implemented by LoginPresenter, which the constructor accepts as the listener. onSuccess and
     * onError receive the outcome of loginAuthentication, and onSuccess also gets the credentials
     * that were sent.
     */
    interface IOnLoginListener {
        void onSuccess(JSONObject response, String mUsername, String mPassword);

        void onError(VolleyError error);

        boolean isPreferencePresent(String forgotPassword);

        String getPreference(String forgotPassword);
    }
}
