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
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class NotificationHelper {
    public static Bitmap downloadBitmap(String url) {
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            Bitmap myBitmap = BitmapFactory.decodeStream(is);

            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        return ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static void showNotification(Context context, RemoteMessage remoteMessage) {
        Resources resources = context.getResources();

        final Map<String, String> extras = remoteMessage.h();

        String noty_title = null;
        String noty_message = null;
        String image_url = null;
        String link_url = null;
        String noty_type = null;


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


        int notificationId = 123;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "1";
        e0.k_2.e_2 notificationBuilder = new e0.k_2.e_2(context, CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "All notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationBuilder.g(CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }


        Uri notySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder
                .l(Color.WHITE)
                .u(R.drawable.ic_app_icon)
                .v(notySound)
                .y(new long[]{200, 200})
                .s(Notification.PRIORITY_DEFAULT)
                .h(f0.a_2.d(context, R.color.colorPrimary))
                .f(true);


        if (noty_title != null) {
            notificationBuilder.k(noty_title);
        }

        if (image_url == null) {
            if (noty_message != null) {

                e0.k_2.c_2 bigTextStyle = new e0.k_2.c_2();
                bigTextStyle.h(noty_message);
                notificationBuilder.w(bigTextStyle);
            }
        }
        if (noty_message == null) {
            noty_message = "";
        }

        notificationBuilder.j(noty_message);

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
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

                }
            } else if (noty_type.equals("link")) {
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
            } else if (noty_type.equals("update")) {
                try {
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

                }
            } else if (noty_type.equals("app_promo")) {
                try {
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link_url));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } catch (ActivityNotFoundException anfe) {

                    notificationIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + link_url));

                }
            } else if (noty_type.equals("acc_promo")) {
                try {

                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + remoteMessage.h().get("username")));
                    notificationIntent.setPackage("com.instagram.android");
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


                    if (!isIntentResolvable(context, notificationIntent)) {
                        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + remoteMessage.h().get("username")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (noty_type.equals("dp")) {
                notificationIntent = new Intent(context, SplashActivity.class);
                notificationIntent.putExtra("username", remoteMessage.h().get("username"));
                notificationIntent.putExtra("profile_pic_url", remoteMessage.h().get("image_url"));
                notificationIntent.putExtra("pk", remoteMessage.h().get("pk"));
                notificationIntent.putExtra("source", "notification");
            }
        }

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent,
                pendingIntentFlags);

        notificationBuilder.i(contentIntent);

        if (!noty_message.isEmpty()) {
            notificationId = noty_message.hashCode();
        }

        if (image_url != null) {

            Bitmap bitmap = downloadBitmap(image_url);

            e0.k_2.b_2 BigPictureStyle = new e0.k_2.b_2();
            BigPictureStyle.j(noty_title).i(bitmap).k(noty_message);
            notificationBuilder.w(BigPictureStyle);

            if (notificationManager != null) {
                notificationId = new Random().nextInt(5);
                notificationManager.notify(notificationId, notificationBuilder.b());
            }
        } else {
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.b());
            }
        }
    }
}
