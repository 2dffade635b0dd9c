package com.selsaro.velnodor.network;

import android.content.Context;

import app.instagram.SessionCookieStore;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selsaro.velnodor.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InstagramLoginRequest extends StringRequest {

    String username, password;

    Context context;

    public InstagramLoginRequest(Context context, String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, InstantApi.LOGIN_URL, listener, errorListener);
        this.username = username;
        this.password = password;
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-IG-Capabilities", "3Q==");
        headers.put("User-Agent", "Instagram 10.20.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ig_sig_key_version", "4");
        params.put("signed_body", "SIGNATURE_KEY_PLACEHOLDER." + "{\"password\":" + JSONObject.quote(password) + ",\"adid\":\"ab1b2e04-ea48-4e07-b9dd-fcd6ab0632bf\",\"device_id\":\"android-" + AppUtils.getDeviceId(context) + "\",\"login_attempt_count\":\"0\",\"guid\":\"0fe0e0dc-09ab-4e58-8f6a-fd25933eeec3\",\"phone_id\":\"66ab85c4-0359-4517-a0e1-1bcc25bb076f\",\"username\":" + JSONObject.quote(username) + "}");
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        SessionCookieStore.getInstance(context).saveResponseCookies(response.allHeaders);
        System.out.println("response-->" + response.data.toString());
        return super.parseNetworkResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
}
