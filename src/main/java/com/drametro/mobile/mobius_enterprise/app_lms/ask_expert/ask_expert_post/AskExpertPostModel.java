/*
 * Builds the ask-expert request, posts it and routes the outcome back. uploadQuery keeps the
 * caller's receiver and puts the token, subject and query into a JSON body. It hands that body,
 * with headers and two callbacks, to LMP's getJSONObject for the URL made from the domain name and
 * an API path. A reply whose error field is 1, or a network error, goes to the listener's
 * uploadTimeout. Any other reply is sent to the receiver with code 0 under the key response.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertPostModel {
    public static final String LMSAPP = "LMSAPP";
    ResultReceiver mResultReceiver = null;
    /**
     * One Bundle is reused for every reply, and each success overwrites its response entry before
     * sending.
     */
    Bundle bundle = new Bundle();

    /**
     * Callbacks the model makes to its owner; AskExpertPostPresenter implements them.
     */
    interface IAskExpertPostListener {
        void uploadTimeout();
        void uploadQuery(String query, String querySubject,String token, int userID, AskExpertPost.SyncReceiver mSyncReceiver);
    }

    URL mUrl = null;
    JSONObject mAskExpert;
    private Context mContext;
    private IAskExpertPostListener mListener;
    /**
     * The domain name is read once here, so uploadQuery uses the value current when the model was
     * built. The intent is not kept.
     */
    AskExpertPostModel(AskExpertPostPresenter presenter, Context context, Intent intent) {
        mListener = presenter;
        mContext = context;
        mDomainName = LMP.getInstance().getDomainName();

    }

    String mDomainName = null;
    String mLink = null;

    public void uploadQuery(String query, String querySubject, String token, int userID, final AskExpertPost.SyncReceiver mSyncReceiver) {
        // Stored in a field so that the response callback, which runs later, can reach it.
        mResultReceiver = mSyncReceiver;

        mLink = mDomainName + LMP.getInstance().getApiURL(11);
        mAskExpert = new JSONObject();
        try {
            mAskExpert.put("token", token);

            Map<String, String> headers = new HashMap<String, String>();

            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Content-Language", "en-US");
            mAskExpert.put("querySubject", querySubject);
            mAskExpert.put("query", query);

            LMP.getInstance().getJSONObject(Request.Method.POST, mLink, mAskExpert, headers, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    Log.d(LMSAPP, "UploadQuery response: " + object);
                    // A reply without an integer error key throws JSONException, which is only
                    // printed, so neither the receiver nor the listener hears back.
                    try {
                        // If the reply has error == 1, nothing is sent to the receiver; the
                        // listener is told so the button is enabled again. Version or bytecasting
                        // flags also trigger forwardSync.
                        if(object.getInt("error") == 1){
                            if(object.has("version_error")){
                                if(object.getInt("version_error") == 1){
                                    LMP.getInstance().forwardSync(0);
                                }
                            }

                            if(object.has("bytecasting_error")){
                                if(object.getInt("bytecasting_error") == 1){
                                    LMP.getInstance().forwardSync(1);
                                }
                            }

                            Log.d(LMSAPP, "UploadQuery response: " + object);
                            mListener.uploadTimeout();
                        } else {
                            bundle.putString("response", object.toString());
                            mResultReceiver.send(0, bundle);
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(LMSAPP, "UploadQuery Error: " + error);
                    // A timeout or any other network error re-enables the button.
                    mListener.uploadTimeout();
                }
            });

            Log.d(LMSAPP, "Query uploading..");
        } catch (JSONException e) {
            Log.e(LMSAPP, String.valueOf(e));
        } catch (Exception e) {
            Log.e(LMSAPP, "sending data error : " + e);
        }
    }
}
