/*
 * Ends a screen's loading state for a failed request, then picks one message. No response at all
 * means no connection. A JSON body whose message is "login_required" opens LoginActivity. Anything
 * else, including a body that is not JSON, shows the generic error.
 */
package com.selsaro.velnodor.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsaro.velnodor.Activities.LoginActivity;

import org.json.JSONObject;

/**
 * Ends a failed Instagram request: hides the bar, tells the handler, then says what went wrong;
 * an expired session ("login_required") opens the sign-in screen.
 */
public class InstagramErrorListener implements Response.ErrorListener {
    public interface CustomHandler {
        void onHandle();
    }

    Context context;
    ProgressBar progressBar;
    CustomHandler handler;

    public InstagramErrorListener(Context context, CustomHandler handler) {
        this(context, null, handler);
    }

    public InstagramErrorListener(Context context, ProgressBar progressBar, CustomHandler handler) {
        this.context = context;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both run before any message, so the screen leaves its loading state whatever the
        // outcome.
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        if (handler != null) handler.onHandle();
        // Volley gives no networkResponse when no reply arrived, such as on a timeout or with no
        // connection.
        if (error.networkResponse == null) {
            SnackBarrghh.showNoInternetError(context);
            return;
        }
        try {
            // Decoded with the platform's default charset; a body that is not JSON throws here and
            // falls through to the generic message.
            JSONObject body = new JSONObject(new String(error.networkResponse.data));
            if ("login_required".equals(body.optString("message"))) {
                // NEW_TASK lets this start from a context that is not an Activity.
                context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SnackBarrghh.showAnErrorOccurredMessage(context);
    }
}
