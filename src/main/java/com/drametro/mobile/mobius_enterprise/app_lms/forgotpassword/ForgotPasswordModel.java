/*
 * Sends a reset-password request for a token and email through the LMP instance, then reports the
 * outcome to a listener. A parsed response whose top-level "error" field is 1 goes to onError as
 * its JSON text. Any other parsed response goes to onSuccess, and a Volley failure goes to onError
 * as the error's string form. setLMP must be called before sendResetPasswordLink, because both the
 * URL's domain and the post go through mLMP.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model to send as reset password link to given  email
 */
public class ForgotPasswordModel {
    private LMP mLMP;
    private Context mContext;
    private IonForgotPasswordResetModelListener mOnForgotPasswordResetModelListener;

    public LMP getLMP() {
        return mLMP;
    }
    public void setLMP(LMP LMP) {
        mLMP = LMP;
    }
    ForgotPasswordModel(Context context, IonForgotPasswordResetModelListener onForgotPasswordResetModelListener) {
        // Holds the application context rather than the context passed in, which here is the
        // activity.
        mContext = context.getApplicationContext();
        mOnForgotPasswordResetModelListener = onForgotPasswordResetModelListener;
    }

    /**
     * Posts the token and email to the reset password endpoint and passes the response to the listener
     * @param token
     * @param email
     */
    public void sendResetPasswordLink(String token,String email) {
        // 7 is the reset password API index
        String url = mLMP.getDomainName() + LMP.getInstance().getApiURL(7);

        JSONObject payload = new JSONObject();
        try {
            payload.put("token", token);
            payload.put("email", email);
            Log.d("LMSAPP", "Forgot password request for: "+email);
            mLMP.postJSONObject(url,payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("LMSAPP", "ForgotPassword response: "+response);
                            try {
                                // If the response has no integer "error" field, getInt throws, the
                                // catch below only prints the trace, and neither listener method
                                // runs.
                                if( response.getInt("error") == 1) {
                                    Log.d("LMSAPP", "ForgotPassword error response: "+response);
                                    // The whole response JSON becomes the error string, so the
                                    // view's processError matches none of its exception names and
                                    // shows its generic message.
                                    mOnForgotPasswordResetModelListener.onError(response.toString());
                                } else {
                                    mOnForgotPasswordResetModelListener.onSuccess(response);
                                }
                            }catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("LMSAPP", "ForgotPassword Error: "+error);
                            // The activity's processError compares this string against exception
                            // class names to choose a message.
                            mOnForgotPasswordResetModelListener.onError(error.toString());

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ForgotPasswordPresenter implements this interface and forwards both callbacks to the view.
     */
    public interface IonForgotPasswordResetModelListener {
        void onSuccess(JSONObject jsonObject);
        void onError(String error);
    }
}
