/*
 * monitorUsers fetches the subscribed users for the stored service id. For each user it replaces
 * the stored picture URL (DP_<pk>) with the current one, and it calls notifyChange when an earlier
 * URL existed and differs. The first time a user is seen nothing is shown, since there is no
 * earlier URL to compare.
 */
package com.selsaro.velnodor.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.PublicUserProfileActivity;
import com.selsaro.velnodor.AppFields;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;

import network.ApiJsonRequest;
import network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the users subscribed to and tells, with a notification, whose profile picture changed
 * since it was last seen (DP_<pk>).
 */
public class DpMonitorStaticFunctions {
    public static void monitorUsers(final Context context) {
        SharedPref.init(context);
        String token = SharedPref.read("DP_USER_TOKEN", null);
        // Without a registered service id no request is made.
        if (token == null) return;
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance(context).addToRequestQueue(new ApiJsonRequest(Request.Method.POST, AppFields.GET_SUBSCRIBED, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray users = response.optJSONArray("users");
                // The null check sits in the loop condition, so a missing "users" array ends the
                // loop at once.
                for (int i = 0; users != null && i < users.length(); i++) {
                    InstaUser user = new Gson().fromJson(users.optJSONObject(i).toString(), InstaUser.class);
                    // Read before the write below replaces it. For example, stored a.jpg and now
                    // b.jpg: seen is a.jpg, b.jpg is stored and one notification fires. On the
                    // next run both are b.jpg and nothing fires.
                    String seen = SharedPref.read("DP_" + user.getPk(), null);
                    SharedPref.write("DP_" + user.getPk(), user.getProfile_pic_url());
                    if (seen != null && !seen.equals(user.getProfile_pic_url())) notifyChange(context, user);
                }
            }
        }, null));
    }

    /**
     * Tapping the notification opens PublicUserProfileActivity with the user as JSON in "user".
     */
    private static void notifyChange(Context context, InstaUser user) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating an existing channel id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("dp_changes", "Profile pictures", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, PublicUserProfileActivity.class).putExtra("user", new Gson().toJson(user));
        // The pk cast to int serves as both request code and notification id. A later change for
        // the same user therefore replaces its earlier notification, and FLAG_UPDATE_CURRENT
        // refreshes the intent's extras.
        PendingIntent open = PendingIntent.getActivity(context, (int) user.getPk(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify((int) user.getPk(), new NotificationCompat.Builder(context, "dp_changes")
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentTitle(context.getString(R.string.notification_dp_changed, user.getUsername()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
