/*
 * Posts the app's notifications. Both public show methods first call builder(), which sets the
 * icon, title, collapsed text and auto-cancel, plus a time parsed from the timestamp, and then
 * call notify(), which attaches the tap intent, creates the channel on Android 8+ and posts. The
 * image variant downloads its picture on the calling thread before posting. Static helpers tell
 * whether the app is in the foreground and clear every posted notification.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.app.Config;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows the app's notifications (push messages and reminders); a tap opens the given intent.
 */
public class NotificationUtils {

    /**
     * builder() and notify() use the same channel id; on Android 8+ a notification whose channel
     * does not exist is dropped, so notify() creates the channel before posting.
     */
    private static final String CHANNEL_ID = "lms";
    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an image URL the notification shows that picture; without one, the message alone.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null or empty message posts nothing; the title alone is never shown.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationCompat.Builder builder = builder(title, message, timeStamp);
        // A failed download or an undecodable image gives null, and the message then falls back to
        // the big-text style under the plain notification id.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
            // Uses Config's big-image id instead of the text id; posting again under an id
            // replaces the notification shown under it.
            notify(Config.getNotificationIdBigImage(), builder, intent);
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notify(Config.getNotificationId(), builder, intent);
        }
    }

    /**
     * A reminder: the title, a short line, and the whole message when expanded.
     */
    public void displayNotification(String title, String message, String shortText, String timeStamp, Intent intent) {
        // shortText is the collapsed line, and the full message is shown only when the
        // notification is expanded.
        NotificationCompat.Builder builder = builder(title, shortText, timeStamp);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(Config.getNotificationId(), builder, intent);
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null, for example when no default notification sound can be
        // resolved.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True when none of the app's activities is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list skips the loop and reports the app as in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only foreground-importance processes count, and the app is foreground as soon as
                // its package name appears in any of their package lists.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String name : process.pkgList) {
                        if (name.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    private NotificationCompat.Builder builder(String title, String text, String timeStamp) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_announcement_white_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        long when = getTimeMilliSec(timeStamp);
        // An empty or unparsable timestamp gives 0, so setWhen is skipped and the notification
        // keeps the builder's default time.
        if (when > 0) {
            builder.setWhen(when).setShowWhen(true);
        }
        return builder;
    }

    /**
     * The notification's id is also its intent's request code, so each one keeps its own content.
     */
    private void notify(int id, NotificationCompat.Builder builder, Intent intent) {
        // The id doubles as the request code, and FLAG_UPDATE_CURRENT makes a repeated id reuse
        // its PendingIntent with the newest intent's extras.
        builder.setContentIntent(PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }

    private static Bitmap getBitmapFromURL(String imageUrl) {
        // try-with-resources closes the stream, and any failure, including a malformed URL, is
        // caught below and turned into null.
        try (InputStream input = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Push messages carry their time as "yyyy-MM-dd HH:mm:ss"; anything else gives 0.
     */
    private static long getTimeMilliSec(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return 0;
        }
        try {
            // Locale.US fixes how the digits and separators are parsed, and the time zone is the
            // device default. parse(String) needs only a matching prefix, so text after the
            // seconds is ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
