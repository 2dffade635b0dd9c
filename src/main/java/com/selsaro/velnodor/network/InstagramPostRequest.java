package com.selsaro.velnodor.network;

import android.content.Context;

import app.instagram.SessionCookieStore;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstagramPostRequest extends StringRequest {

    JSONObject jsonObject;
    Context context;

    public InstagramPostRequest(Context context, JSONObject jsonObject, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
        this.jsonObject = jsonObject;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        SessionCookieStore.getInstance(context).saveResponseCookies(response.allHeaders);
        System.out.println("Server Response-->" + new String(response.data));
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        SessionCookieStore.getInstance(context).addCookies(headers);
        headers.put("X-IG-Capabilities", "3Q==");
        headers.put("User-Agent", "Instagram 10.20.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");

        return headers;
    }
    @Override
    protected Map<String, String>getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ig_sig_key_version", "4");
        params.put("signed_body", "SIGNATURE_KEY_PLACEHOLDER." + jsonObject.toString());
        System.out.println("Outgoing body-->" + params);
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
}
