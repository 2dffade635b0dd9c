/*
 * Posts a notification for a copied URL that, when tapped, opens HomeActivity with the URL in the
 * "username" extra and "clipboard" in "source". The URL's hashCode is used as both notification id
 * and PendingIntent request code, so each distinct URL gets its own notification, and copying the
 * same URL again replaces the earlier one.
 */
package com.selsaro.velnodor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selsaro.velnodor.Activities.HomeActivity;

public class ClipBoardNotification {

    public static final void notify(final Context context, final String url) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // CHANNEL_ID only seeds the builder; on O and later setChannelId switches it to
        // "my_channel_01", the channel actually created.
        String CHANNEL_ID = "w01";
        final int NOTIFICATION_ID = url.hashCode(); // ID of notification

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        NotificationChannel notificationChannel = null;
        // Importance is only read on O and later, where the N check always holds, so the channel
        // is created with IMPORTANCE_HIGH.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_HIGH : 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "my_channel_01";
            notificationChannel = new NotificationChannel(channelId, "channel", importance);

            mBuilder.setChannelId(channelId);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }

        mBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher_foreground) // notification icon
                .setContentTitle("Click to download DP !") // title for notification
                .setContentText(url)// message for notification
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setAutoCancel(true);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("username", url);
        intent.putExtra("source", "clipboard");
        // Together these flags bring an existing HomeActivity in the task to the top, clearing
        // activities above it, and deliver the intent through onNewIntent instead of starting a
        // new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The notification id as request code gives each URL its own PendingIntent, so tapping an
        // older notification delivers its own URL.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

    }
}
