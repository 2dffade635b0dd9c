/*
 * Volley turns the map from getParams into the form body of the content type declared here. The
 * body has two fields: ig_sig_key_version set to 4, and signed_body set to a fixed prefix, a dot,
 * then the JSON text. No retry policy is set, so Volley's default applies.
 */
package app.instagram;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST that sends the JSON payload inside the signed_body form field. Session cookies
 * are attached to each request and refreshed from each response.
 */
public class SignedPostRequest extends StringRequest {
   /**
    * Must be non-null by the time Volley builds the body; getParams calls toString on it.
    */
   public JSONObject requestBody;
   public Context context;

   public SignedPostRequest(Context context, JSONObject requestBody, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      super(Request.Method.POST, url, listener, errorListener);
      this.context = context;
      this.requestBody = requestBody;
   }

   protected Response<String> parseNetworkResponse(NetworkResponse response) {
      SessionCookieStore cookieStore = SessionCookieStore.Companion.getInstance(this.context);
      cookieStore.saveResponseCookies(response.allHeaders);
      return super.parseNetworkResponse(response);
   }

   public String getBodyContentType() {
      return "application/x-www-form-urlencoded";
   }

   public Map<String, String> getHeaders() throws AuthFailureError {
      // Volley's base getHeaders returns an immutable empty map, so it is swapped for a HashMap
      // before anything is put into it.
      Map headers = super.getHeaders();
      if (headers == null || headers.equals(Collections.emptyMap())) {
         headers = new HashMap();
      }

      SessionCookieStore.Companion.getInstance(this.context).addCookies(headers);
      headers.put("X-IG-Capabilities", "3Q==");
      // Sends the platform's default agent string, unlike DeviceHeaderRequest, which builds its
      // own.
      headers.put("User-Agent", System.getProperty("http.agent"));
      return headers;
   }

   public Map<String, String> getParams() {
      Map<String, String> params = new HashMap<>();
      params.put("ig_sig_key_version", "4");
      StringBuilder signedBody = new StringBuilder();
      signedBody.append("SIGNED_BODY_HASH_PLACEHOLDER.");
      // For a body of {"a":1} the field becomes the prefix text, a dot, then {"a":1}; the JSON is
      // appended as-is.
      signedBody.append(this.requestBody.toString());
      params.put("signed_body", signedBody.toString());
      return params;
   }
}
