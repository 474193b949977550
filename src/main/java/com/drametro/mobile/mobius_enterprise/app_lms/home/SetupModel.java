package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for the setup screen: stores preferences and sends the organization details to the server.
 */

class SetupModel {

  //manages the shared preference
  private SharedPreferenceManager mSharedPreferenceManager;

  private IOnSetupModelListener mListener;
  private Context mContext;

  SetupModel(Context context, SetupPresenter listener) {
    mListener = listener;
    mSharedPreferenceManager = new SharedPreferenceManager(context.getApplicationContext());
    mContext = context;
  }

  /**
   * checks whether any Sugar preference is stored.
   *
   * @return true if at least one preference exists
   */
  boolean hasPreferences() {
    // True if any preference row exists, whatever its name; onCreate then skips setup.
    return !Preference.listAll(Preference.class).isEmpty();
  }

  /**
   * updates a stored preference, or saves a new one with the current time in seconds if none exists
   *
   * @param variable name of the preference
   * @param value    value to store
   */
  void savePreference(String variable, String value) {
    // The query already filters by name; the equals check guards against a case-insensitive match.
    List<Preference> preferences = Preference.find(Preference.class, "variable=?", variable);
    if (!preferences.isEmpty()) {
      for (Preference p : preferences) {
        if (p.variable.equals(variable)) {
          p.value = value;
          p.save();
          return;
        }
      }
      // Rows exist but none match exactly, so nothing is saved; no duplicate is inserted.
      return;
    }
    Log.d("sugar_logs", "saving preference (" + variable + ") value (" + value + ")");
    // Stored in seconds; 1500000000123 ms becomes 1500000000.
    long epoch = System.currentTimeMillis() / 1000;
    new Preference(variable, value, epoch).save();
  }

  /**
   * saves the organization passcode in encrypted preferences.
   *
   * @param organizationPassCode passcode of the organization
   */
  void saveEncryptedPreferencePwd(String organizationPassCode) {
    mSharedPreferenceManager.setEncryptedPreferences(mContext, organizationPassCode);
  }

  /**
   * @param organizationName         name of the organization
   * @param organizationPassCode     passcode of the organization
   * @param companyIDVerificationUrl url the details are posted to
   */
  void sendOrganisationDetails(String organizationName, String organizationPassCode,
                               String companyIDVerificationUrl) {

    JSONObject payload = new JSONObject();
    try {
      payload.put("company_name", organizationName);
      payload.put("company_passcode", organizationPassCode);

      // request headers
      Map<String, String> headers = new HashMap<String, String>();

      // The declared type is form-encoded even though the body is a JSON object.
      headers.put("Content-Type", "application/x-www-form-urlencoded");
      // Length in bytes of the default-charset encoding, not in characters, so non-ASCII names
      // count more than one each.
      headers.put("Content-Length", Integer.toString(payload.toString().getBytes().length));
      headers.put("Content-Language", "en-US");

      LMP.getInstance().getJSONObject(
              Request.Method.POST,
              companyIDVerificationUrl,
              payload,
              headers,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  Log.d("LMSAPP", "Setup Success Response: " + response);
                  mListener.onResponse(response.toString());
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  // Failures are passed as a string resource id, never as raw text.
                  mListener.onError(ErrorUtils.getErrorMessage(error));
                }
              });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  interface IOnSetupModelListener {

    void onError(int errorMessageResourceId);

    /**
     * The success reply is passed on as the raw JSON text.
     */
    void onResponse(String _url);
  }
}
