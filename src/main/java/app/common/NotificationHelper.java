/*
 * Turns a Firebase data message into a system notification. showNotification reads title, message,
 * image_url, link_url and type from the data map, builds the notification on channel "1", and
 * picks the tap target from type: the splash screen by default, a store page, a web link, a
 * profile in the com.instagram.android package, or the splash screen with profile extras. When
 * image_url is present it downloads the picture on the calling thread with downloadBitmap;
 * isIntentResolvable decides whether each app-specific intent can open before a web fallback is
 * used.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class NotificationHelper {
    /**
     * Blocks the caller until the image is fetched and decoded, so it cannot run on the main
     * thread; any exception yields null, undecodable data also gives null, and the connection is
     * closed in finally either way.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {

                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        // True when at least one activity can handle the intent under MATCH_DEFAULT_ONLY, the
        // category that implicit activity starts require.
        return ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static void showNotification(Context context, RemoteMessage remoteMessage) {
        Resources resources = context.getResources();

        final Map<String, String> extras = remoteMessage.getData();

        String noty_title = null;
        String noty_message = null;
        String image_url = null;
        String link_url = null;
        String noty_type = null;


        // Each absent key leaves its value null, and a key present with a null value also gives
        // null.
        if (extras.containsKey("title")) {
            noty_title = extras.get("title");
        }

        if (extras.containsKey("message")) {
            noty_message = extras.get("message");
        }

        if (extras.containsKey("image_url")) {
            image_url = extras.get("image_url");
        }

        if (extras.containsKey("link_url")) {
            link_url = extras.get("link_url");
        }

        if (extras.containsKey("type")) {
            noty_type = extras.get("type");
        }


        // 123 is kept only when the message is empty and no image is sent; see the id choice
        // further down.
        int notificationId = 123;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "1";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // From Android O the channel decides importance; this runs on every call, and the first
        // call creates channel "1" for later ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "All notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationBuilder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }


        Uri notySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setPriority only matters below Android O; from O the channel's high importance applies
        // instead.
        notificationBuilder
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setSound(notySound)
                .setVibrate(new long[]{200, 200})
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true);


        if (noty_title != null) {
            notificationBuilder.setContentTitle(noty_title);
        }

        // BigTextStyle is used only without an image, since the image branch below sets
        // BigPictureStyle instead.
        if (image_url == null) {
            if (noty_message != null) {

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(noty_message);
                notificationBuilder.setStyle(bigTextStyle);
            }
        }
        // From here noty_message is never null, which the isEmpty check further down needs.
        if (noty_message == null) {
            noty_message = "";
        }

        notificationBuilder.setContentText(noty_message);

        // Default tap target, kept for unknown types and for "link" without link_url; every other
        // branch builds a fresh intent, so the link_url extra is lost.
        Intent notificationIntent = new Intent(context, SplashActivity.class);


        if (link_url != null) {
            notificationIntent.putExtra("link_url", link_url);
        }

        if (noty_type != null) {
            if (noty_type.equals("rate")) {
                try {
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    if (!isIntentResolvable(context, notificationIntent)) {
                        throw new ActivityNotFoundException();
                    }
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

                }
            } else if (noty_type.equals("link") && link_url != null) {
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
            } else if (noty_type.equals("update")) {
                // Same store fallback as "rate", also pointing at this app's own package.
                try {
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    if (!isIntentResolvable(context, notificationIntent)) {
                        throw new ActivityNotFoundException();
                    }
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

                }
            } else if (noty_type.equals("app_promo")) {
                try {
                    // link_url is read as the package id here; when it is absent the URI ends in
                    // "id=null".
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link_url));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    if (!isIntentResolvable(context, notificationIntent)) {
                        throw new ActivityNotFoundException();
                    }
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + link_url));

                }
            } else if (noty_type.equals("acc_promo")) {
                try {

                    // The first intent is bound to the com.instagram.android package; when no
                    // activity resolves it, a plain web profile URL with no package replaces it.
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + remoteMessage.getData().get("username")));
                    notificationIntent.setPackage("com.instagram.android");
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


                    if (!isIntentResolvable(context, notificationIntent)) {
                        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + remoteMessage.getData().get("username")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (noty_type.equals("dp")) {
                // Rebuilds the splash intent so it carries the profile fields; image_url doubles
                // as profile_pic_url.
                notificationIntent = new Intent(context, SplashActivity.class);
                notificationIntent.putExtra("username", remoteMessage.getData().get("username"));
                notificationIntent.putExtra("profile_pic_url", remoteMessage.getData().get("image_url"));
                notificationIntent.putExtra("pk", remoteMessage.getData().get("pk"));
                notificationIntent.putExtra("source", "notification");
            }
        }

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android M the intent is also marked immutable; request code 0 with
        // FLAG_UPDATE_CURRENT means a live PendingIntent matching this intent has its extras
        // replaced by these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent,
                pendingIntentFlags);

        notificationBuilder.setContentIntent(contentIntent);

        // The same message text gives the same id, so a repeat replaces the earlier notification;
        // e.g. "Hello" gives 69609650.
        if (!noty_message.isEmpty()) {
            notificationId = noty_message.hashCode();
        }

        if (image_url != null) {

            // Runs the download synchronously here; if it fails the bitmap is null and the
            // notification is still posted.
            Bitmap bitmap = downloadBitmap(image_url);

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(noty_title).bigPicture(bitmap).setSummaryText(noty_message);
            notificationBuilder.setStyle(bigPictureStyle);

            if (notificationManager != null) {
                // Image notifications overwrite the message-hash id with one of 0 to 4, so at most
                // five of them show at once and a new one can replace any of them.
                notificationId = new Random().nextInt(5);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } else {
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }
}
