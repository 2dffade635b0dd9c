/*
 * Volley GET request that sends the stored session cookies and an app-style User-Agent built from
 * the device's build fields and real screen size. It also writes each response's cookies back into
 * the same store. The store is fetched through the context on every call, so getHeaders and
 * parseNetworkResponse share session state without this class holding it.
 */
package app.instagram;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DeviceHeaderRequest extends StringRequest {
    public Context context;

    public DeviceHeaderRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        // One retry after the first attempt. The timeout grows by the backoff multiplier before
        // the retry, so a dead server costs more than one 5000 ms window before the error listener
        // runs.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,  // timeout is 5seconds for this request
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.context = context;
    }

    @Override
     protected Response<String> parseNetworkResponse(NetworkResponse response) {
         // Cookies are saved here, on the network thread, before the listener gets the result, so
         // a follow-up request started from the listener already carries the refreshed session.
         SessionCookieStore.Companion.getInstance(context).saveResponseCookies(response.allHeaders);
         System.out.println("Server Response-->" + new String(response.data));
         return super.parseNetworkResponse(response);
    }

     public String getBodyContentType() {
         return "application/x-www-form-urlencoded";
    }

    public Map<String, String> getHeaders() {
        Map headers = new HashMap();
        // Cookies go in first, so the fixed headers put afterwards win if the store ever writes
        // the same keys.
        SessionCookieStore.Companion.getInstance(context).addCookies(headers);
        headers.put("X-IG-Capabilities", "3Q==");
        String defaultUserAgent = System.getProperty("http.agent");

        WindowManager sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize counts system bar areas too: a 1080x2220 panel gives "1080x2220" even when
        // the app window is shorter.
        sWindowManager.getDefaultDisplay().getRealSize(size);
        // Each brace placeholder is replaced with a live value except density, which is fixed. For
        // example, SDK 28 with release "9" yields "(28/9; 640dpi; 1080x2220; ...)".
        String ua = "Instagram 10.20.0 Android ({android_version_code}/{android_version}; {dpi}; {resolution}; {oem}; {model}; hero2lte; qcom; en_US)"
                .replace("{android_version_code}", "" + Build.VERSION.SDK_INT)
                .replace("{android_version}", Build.VERSION.RELEASE)
                .replace("{dpi}", "640dpi")
                .replace("{resolution}", size.x + "x" + size.y)
                .replace("{oem}", Build.MANUFACTURER)
                .replace("{model}", Build.MODEL);


        headers.put("User-Agent", ua);
        System.out.println("Custome made UA-->" + ua);
        return headers;
    }
}
