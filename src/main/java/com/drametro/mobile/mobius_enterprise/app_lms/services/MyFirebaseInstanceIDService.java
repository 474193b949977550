/*
 * Reacts to a new Firebase instance token by saving it in the private "ah_firebase" preferences
 * under "regId". It then calls the server-registration step and broadcasts "registrationComplete"
 * with the token inside the app through LocalBroadcastManager.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("LMSAPP", "reg id received");

        // The token is stored before the broadcast goes out, so listeners can read "regId" from
        // preferences when they receive it.
        StoreRegIdInPref(refreshedToken);
        SendRegistrationToServer(refreshedToken);

        // Notify UI that registration is completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        // A local broadcast reaches only receivers registered in this app for the
        // "registrationComplete" action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    private void SendRegistrationToServer(String token) {
        Log.e("LMSAPP", "sendRegistrationToServer");
    }
    private void StoreRegIdInPref(String token) {
        Log.d("LMSAPP", "saving reg id in shared preferences");
        SharedPreferences prefs_firebase = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs_firebase.edit();
        editor.putString("regId", token);
        // commit() writes synchronously on this thread and replaces any earlier "regId".
        editor.commit();
    }
}
