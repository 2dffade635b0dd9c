package com.selsaro.velnodor.network;

import android.content.Context;

import app.instagram.SessionCookieStore;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class InstagramRequest extends StringRequest {

    Context context;

    public InstagramRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.context = context;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        SessionCookieStore.getInstance(context).saveResponseCookies(response.allHeaders);
        System.out.println("Server Response-->" + new String(response.data));
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        SessionCookieStore.getInstance(context).addCookies(headers);
        headers.put("X-IG-Capabilities", "3Q==");
        headers.put("User-Agent", "Instagram 10.20.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
}
