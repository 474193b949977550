package com.drametro.mobile.mobius_enterprise.app_lms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    /**
     * Order matters. Firebase must be started before the stored token is read, and the setup
     * screen must be showing before the refresh, because it subscribes only while shown.
     */
    @Test
    public void aRefreshedTokenIsStoredForLoginAndSetupSubscribesToTheTopic() {
        // Android starts Firebase at process start through this provider of the manifest.
        Robolectric.buildContentProvider(FirebaseInitProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
        // The token that the push service gave this device, kept where Firebase keeps it (sender
        // gcm_defaultSenderId, scope "*").
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("|T|" + RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId) + "|*",
                        "{\"token\":\"push-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        // The setup screen listens for the registration while it is shown.
        Robolectric.buildActivity(SetupActivity.class).setup();

        // The service is started with the action Firebase uses to report a refreshed token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // Runs the queued main-thread work, which includes handing the registration to the setup
        // screen, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // LoginModel sends the value stored here as "regId".
        SharedPreferences firebase = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The token stored under the Firebase key ends up as regId.
        assertEquals("push-token-1", firebase.getString("regId", null));
        // Offline, Firebase keeps the subscription queued until it reaches its server.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid",
                Context.MODE_PRIVATE).getString("topic_operation_queue", "").contains("S!global"));
    }
}
