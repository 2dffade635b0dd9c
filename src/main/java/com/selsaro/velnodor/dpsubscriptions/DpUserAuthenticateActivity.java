/*
 * Registers an email address with the picture-change service. On success it stores the id the
 * service returns, which DpSubscribeActivity and DpMonitorStaticFunctions later send as user_id. A
 * refused request shows the service's own message and keeps the screen open, and a network failure
 * shows the generic error.
 */
package com.selsaro.velnodor.dpsubscriptions;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsaro.velnodor.AppFields;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import network.ApiJsonRequest;
import network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in to the picture-change service with an email address; the service's user id
 * is kept as DP_USER_TOKEN.
 */
public class DpUserAuthenticateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_authenticate);
        // Needed before SharedPref.write in the response handler, which goes through PrefsHelper's
        // static preferences.
        SharedPref.init(this);
        final EditText emailET = findViewById(R.id.emailET);
        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around the address are not sent; an empty field is still sent.
                register(emailET.getText().toString().trim());
            }
        });
    }

    private void register(String email) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance(this).addToRequestQueue(new ApiJsonRequest(Request.Method.POST, AppFields.GET_ID, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean treats a missing status as false, so only a true status stores the id
                // and closes the screen.
                if (response.optBoolean("status")) {
                    SharedPref.write("DP_USER_TOKEN", response.optString("user_id"));
                    SnackBarrghh.showMessage(DpUserAuthenticateActivity.this, getString(R.string.toast_dp_registered));
                    finish();
                } else {
                    // The text shown is whatever the service put in "message".
                    SnackBarrghh.showErrorMessage(DpUserAuthenticateActivity.this, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SnackBarrghh.showAnErrorOccurredMessage(DpUserAuthenticateActivity.this);
            }
        }));
    }
}
