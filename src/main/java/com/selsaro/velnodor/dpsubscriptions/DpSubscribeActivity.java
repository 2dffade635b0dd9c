/*
 * Shows one user's state for picture-change alerts. It reads the user from the "user" extra as
 * JSON and the service id from DP_USER_TOKEN, then asks GET_SUBSCRIBED which users are already
 * subscribed. It calls SAVE_USER only when the user is not listed and the list is below the limit.
 * Both calls go through post, which sends the same body and shows the error text on any network
 * failure.
 */
package com.selsaro.velnodor.dpsubscriptions;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsaro.velnodor.AppFields;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.network.InstantApi;
import com.selsaro.velnodor.utils.SharedPref;

import network.ApiJsonRequest;
import network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes to the picture changes of the user in "user" (at most InstantApi.MAX_SUBS users).
 * The picture it is given is the one later changes are told against.
 */
public class DpSubscribeActivity extends AppCompatActivity {
    TextView messageTV;
    InstaUser user;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_subscribe);
        // SharedPref works through PrefsHelper's static preferences, so init has to run before the
        // token read below.
        SharedPref.init(this);
        messageTV = findViewById(R.id.messageTV);
        user = new Gson().fromJson(getIntent().getStringExtra("user"), InstaUser.class);
        token = SharedPref.read("DP_USER_TOKEN", null);
        messageTV.setText(getString(R.string.text_dp_subscribing, user.getUsername()));
        post(AppFields.GET_SUBSCRIBED, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or non-array "users" counts as zero subscriptions, so the check falls
                // through to the limit test and then to subscribe.
                JSONArray users = response.optJSONArray("users");
                int count = users == null ? 0 : users.length();
                for (int i = 0; i < count; i++) {
                    // Matching is by pk; a user already listed stops here and shows the subscribed
                    // text without a second SAVE_USER call.
                    if (users.optJSONObject(i).optLong("pk") == user.getPk()) {
                        messageTV.setText(getString(R.string.text_dp_subscribed, user.getUsername()));
                        return;
                    }
                }
                // The test is >=, so a list already holding exactly MAX_SUBS other users blocks
                // the subscription.
                if (count >= InstantApi.MAX_SUBS) {
                    messageTV.setText(getString(R.string.text_dp_limit, InstantApi.MAX_SUBS));
                } else {
                    subscribe();
                }
            }
        });
    }

    private void subscribe() {
        post(AppFields.SAVE_USER, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("status")) {
                    // Only a true status stores the baseline, and the URL stored is the one from
                    // the intent's user, not one fetched again.
                    SharedPref.write("DP_" + user.getPk(), user.getProfile_pic_url());
                    messageTV.setText(getString(R.string.text_dp_subscribed, user.getUsername()));
                } else {
                    messageTV.setText(R.string.error_occurred);
                }
            }
        });
    }

    private void post(String url, Response.Listener<JSONObject> listener) {
        JSONObject body = new JSONObject();
        try {
            // Both endpoints get this same body: service id, pk and username. A JSONException here
            // is only logged, and the request still goes out with whatever fields were added
            // before it.
            body.put("user_id", token).put("pk", user.getPk()).put("username", user.getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both calls share this error handler, while the success listener is the caller's.
        NetworkManager.getInstance(this).addToRequestQueue(new ApiJsonRequest(Request.Method.POST, url, body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageTV.setText(R.string.error_occurred);
            }
        }));
    }
}
