/*
 * Handles incoming Firebase Cloud Messaging pushes and turns them into on-device notifications
 * through NotificationUtils. A notification block's body is shown only while the app is in the
 * foreground, titled with the ATUM_LMS constant, and plays a sound. A data payload is parsed into
 * JSON and read from its nested "data" object. In the foreground that shows a notification and
 * plays a sound; in the background it posts a notification, with a large image when an image URL
 * is given. Each tapped notification opens NotificationActivity with the title and message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class
            .getSimpleName();
    private NotificationUtils mNotificationUtils;
    /**
     * Title used for notifications built from the message's notification block, which carries no
     * title of its own here.
     */
    public static final String ATUM_LMS = "ATUM LMS";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.d("LMSAPP", "RemoteMessage:" + remoteMessage.toString());

        if (remoteMessage == null)
            return;

        // A message may carry both a notification block and a data payload. The two checks are
        // independent, so both handlers can run for one message.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("LMSAPP", "Notification Body: " + remoteMessage.getNotification().getBody());
            HandleNotification(remoteMessage.getNotification().getBody());
        }
        // The data map is parsed through its string form. Any exception from parsing or handling
        // is caught and logged, so a bad payload cannot crash the service.
        if (remoteMessage.getData().size() > 0) {

            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            Log.d("LMSAPP", "Data Payload: " + remoteMessage.getData().toString());

            try {
                JSONObject json =   new JSONObject(remoteMessage.getData().toString());
                HandleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                Log.d("LMSAPP", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Only the foreground case is handled; while the app is in the background this method does
     * nothing.
     */
    private void HandleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, show the push message

            Intent intent = NotificationActivity.newInstance(getApplicationContext(), "", message);

            // An empty timestamp is passed for foreground notifications.
            ShowNotificationMessage(getApplicationContext(), ATUM_LMS, message,
                    "", intent);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(
                    getApplicationContext());
            notificationUtils.playNotificationSound();
        }

    }
    private void HandleDataMessage(JSONObject json) {
        Log.d("LMSAPP", "push json: " + json.toString());

        try {
            // getString, getBoolean and getJSONObject throw JSONException when a key is missing.
            // So "title", "message", "is_background", "image", "timestamp" and "payload" must all
            // be present inside "data", or nothing is shown. For example, a push without "image"
            // is dropped and only logged.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            Log.d("LMSAPP", "title: " + title);
            Log.d("LMSAPP", "message: " + message);
            Log.d("LMSAPP", "isBackground: " + isBackground);
            Log.d("LMSAPP", "payload: " + payload.toString());
            Log.d("LMSAPP", "imageUrl: " + imageUrl);
            Log.d("LMSAPP", "timestamp: " + timestamp);

            // Whether the app is in the foreground is checked live through NotificationUtils; the
            // parsed "is_background" value is not consulted for this choice.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, show the push message


                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class );
                intent.putExtra("title", title);
                intent.putExtra("message", message);

                // show notification message
                ShowNotificationMessage(getApplicationContext(), title, message,
                        "", intent);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(
                        getApplicationContext());
                notificationUtils.playNotificationSound();

            } else {


                // Send the notification to notification bar
                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class );
                // The background notification passes the real timestamp, unlike the foreground
                // branch, which passes an empty one.
                intent.putExtra("title",title);
                intent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    // An empty or null image URL gives a plain notification; any other value takes
                    // the large-image variant.
                    ShowNotificationMessage(getApplicationContext(), title, message,
                            timestamp, intent);
                } else {
                    // image is present, show notification with image
                    ShowNotificationMessageWithBigImage(getApplicationContext(), title, message,
                            timestamp, intent, imageUrl);
                }
            }
        } catch (JSONException e) {
            // Missing or mistyped JSON fields end here. Nothing is shown and the failure is only
            // logged.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Shared by every path that posts a plain notification. It creates a new NotificationUtils for
     * each call and stores it in the field.
     */
    private void ShowNotificationMessage(Context context, String title,
                                         String message, String timeStamp, Intent intent) {
        mNotificationUtils = new NotificationUtils(context);
        // clear intent stack when notification is clicked
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags above replaces any flags already on the intent. NEW_TASK is needed to start an
        // activity from a service, and CLEAR_TOP clears activities above an existing
        // NotificationActivity.
        mNotificationUtils.showNotificationMessage(title, message, timeStamp,
                intent);
    }

    /**
     * Same flow as ShowNotificationMessage, but it passes the image URL to the large-image
     * overload of showNotificationMessage.
     */
    private void ShowNotificationMessageWithBigImage(Context context,
                                                     String title, String message, String timeStamp,
                                                     Intent intent, String imageUrl) {
        mNotificationUtils = new NotificationUtils(context);
        // clear intent stack when notification is clicked
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mNotificationUtils.showNotificationMessage(title, message, timeStamp,
                intent, imageUrl);
    }


}
