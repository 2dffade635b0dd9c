/*
 * Volley error listener for account requests that splits failures by whether any HTTP reply
 * arrived. Without a reply it shows the no-internet toast. With one it first calls the optional
 * callback, then reads the body as JSON: a "login_required" message hands off to
 * SessionExpiredHandler, and anything else shows a generic error. It hides the optional progress
 * bar in both cases.
 */
package app.instagram;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.common.ToastUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class LoginErrorHandler implements Response.ErrorListener {
   /**
    * Null when the two-argument constructor is used, hence the null check before hiding it.
    */
   public ProgressBar progressBar;
   /**
    * May be null. When set, it runs only for failures that carried an HTTP reply, never for
    * connection failures.
    */
   public LoginErrorHandler.ErrorCallback callback;
   public Context context;

   public LoginErrorHandler(Context context, LoginErrorHandler.ErrorCallback callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.callback = callback;
      this.context = context;
   }

   public LoginErrorHandler(Context context, ProgressBar progressBar, LoginErrorHandler.ErrorCallback callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.callback = callback;
      this.context = context;
      this.progressBar = progressBar;
   }

   public void onErrorResponse(VolleyError error) {
      Intrinsics.checkNotNullParameter(error, "error");
      // connection failures carry no response, so there is no body to print
      if (error.networkResponse != null) {
         System.out.println(new String(error.networkResponse.data, Charsets.UTF_8));
      }
      System.out.println(error.getMessage());
      if (this.progressBar != null) {
         // INVISIBLE, so the bar keeps its layout space.
         this.progressBar.setVisibility(View.INVISIBLE);
      }

      // The NoConnectionError check also covers that error type when a response object happens to
      // be attached.
      if (error.networkResponse == null || error instanceof NoConnectionError) {
         ToastUtil.instance.showNoInternetToast(this.context);
      } else {
         if (this.callback != null) {
            this.callback.onErrorReceived();
         }

         try {
            // A body that is not JSON, such as an HTML error page, throws here and falls through
            // to the generic error toast.
            JSONObject json = new JSONObject(new String(error.networkResponse.data, Charsets.UTF_8));
            if (json.has("message")) {
               String message = json.getString("message");
               // Exact, case-sensitive match: only this message triggers session recovery, and
               // every other server message gets the generic toast.
               if (message.equals("login_required")) {
                  SessionExpiredHandler.instance.restoreSessionOrLogin(this.context);
               } else {
                  ToastUtil.instance.showGenericError(this.context);
               }
            } else {
               ToastUtil.instance.showGenericError(this.context);
            }
         } catch (Exception e) {
            ToastUtil.instance.showGenericError(this.context);
         }
      }

   }

   public interface ErrorCallback {
      void onErrorReceived();
   }
}
