/*
 * Sends a title and data pair as a JSON POST to the log URL from ApiEndpoints through the app's
 * shared Volley queue. The two static callbacks only write a debug line, so the result never
 * reaches the caller.
 */
package app.common;

import android.content.Context;

import app.config.ApiEndpoints;

import network.ApiJsonRequest;
import network.NetworkManager;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

public final class ServerLogger {
    public static final ServerLogger instance = new ServerLogger();

    public static final void onLogSent(JSONObject response) {
        AppLogger.instance.logWithTag("DEBUG", "SERVER LOG OK");
    }

    public static final void onLogFailed(VolleyError error) {
        error.printStackTrace();
        AppLogger.instance.logWithTag("DEBUG", "SERVER LOG FAIL");
    }

    public final void sendLog(Context context, String title, String data) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(data, "data");
        // sendLog returns once the request is queued; any exception while building the JSON or
        // queueing is printed, not thrown.
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("data", data);
            // The callbacks run when Volley delivers the response, after sendLog has already
            // returned.
            ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, ApiEndpoints.INSTANCE.getLogUrl(), json, response -> onLogSent(response), error -> onLogFailed(error));
            NetworkManager.getInstance(context).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
