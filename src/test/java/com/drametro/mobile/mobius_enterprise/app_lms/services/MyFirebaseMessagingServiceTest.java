/*
 * Feeds push messages straight into MyFirebaseMessagingService, then inspects the single
 * notification it posts and the NotificationActivity intent behind it. A data message carries its
 * title and text as JSON under the key "data". A notification message, marked by "gcm.n.e",
 * carries only a body, so its title falls back to the service's ATUM_LMS constant.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Hands the message to the service as the push service does; returns the notification shown. */
    private static Notification receive(Bundle message) {
        // onMessageReceived is called directly on a created service, so no push delivery is
        // involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted per message; none or a second one fails here.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent opened(Notification notification) {
        // The content intent is a PendingIntent; its saved intent shows which screen a tap opens
        // and with which extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheMessage() {
        Bundle message = new Bundle();
        message.putString("data", "{\"title\":\"New course\",\"message\":\"Fire safety is now available.\","
                + "\"is_background\":false,\"image\":\"\",\"timestamp\":\"2026-12-13 10:00:00\",\"payload\":{}}");
        Notification notification = receive(message);

        assertEquals("New course", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fire safety is now available.", shadowOf(notification).getContentText().toString());
        Intent intent = opened(notification);
        assertEquals("New course", intent.getStringExtra("title"));
        assertEquals("Fire safety is now available.", intent.getStringExtra("message"));
    }

    @Test
    public void aNotificationMessageIsShownWhileTheAppIsInTheForeground() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        // No title is given, only a body; the opened intent still carries that body as "message".
        message.putString("gcm.n.body", "Your assessment closes tomorrow.");
        Notification notification = receive(message);

        assertEquals(MyFirebaseMessagingService.ATUM_LMS, shadowOf(notification).getContentTitle().toString());
        assertEquals("Your assessment closes tomorrow.", opened(notification).getStringExtra("message"));
    }
}
