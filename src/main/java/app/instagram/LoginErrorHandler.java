package app.instagram;

import android.content.Context;
import android.widget.ProgressBar;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.common.ToastUtil;

import java.io.PrintStream;
import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * Prints the failed response and hides the progress bar. With no response it shows a no-connection
 * toast. Otherwise it notifies the callback and maps the JSON "message" to session recovery or a
 * generic error toast.
 */
public final class LoginErrorHandler implements Response.ErrorListener {
   public ProgressBar progressBar;
   public LoginErrorHandler.ErrorCallback callback;
   public Context context;

   public LoginErrorHandler(Context context, LoginErrorHandler.ErrorCallback callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.callback = callback;
      this.context = context;
   }

   /**
    * progressBar and callback may be null; each is then skipped.
    */
   public LoginErrorHandler(Context context, ProgressBar progressBar, LoginErrorHandler.ErrorCallback callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.callback = callback;
      this.context = context;
      this.progressBar = progressBar;
   }

   public void onErrorResponse(VolleyError error) {
      Intrinsics.checkNotNullParameter(error, "error");
      PrintStream out = System.out;
      Charset charset = Charsets.UTF_8;
      // connection failures carry no response, so there is no body to print
      if (error.networkResponse != null) {
         byte[] data = error.networkResponse.data;
         Intrinsics.checkNotNullExpressionValue(data, "error.networkResponse.data");
         out.println(new String(data, charset));
      }
      System.out.println(error.getMessage());
      if (this.progressBar != null) {
         ProgressBar bar = this.progressBar;
         Intrinsics.checkNotNull(bar);
         // 4 is View.INVISIBLE, so the bar keeps its layout space.
         bar.setVisibility(4);
      }

      ToastUtil toastUtil;
      // Any error without a response counts as no connection, timeouts included. NoConnectionError
      // lands here even when a response is present.
      if (error.networkResponse == null || error instanceof NoConnectionError) {
         toastUtil = ToastUtil.instance;
         Context ctx = this.context;
         // Both constructors require a non-null context, so this throws only if the public field
         // was cleared later.
         if (ctx == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            ctx = null;
         }

         toastUtil.showNoInternetToast(ctx);
      } else {
         // Runs before the body is parsed, so it fires for every server error, login_required
         // included.
         if (this.callback != null) {
            ErrorCallback errorCallback = this.callback;
            Intrinsics.checkNotNull(errorCallback);
            errorCallback.onErrorReceived();
         }

         // A body that is not JSON falls through to the generic error toast.
         try {
            byte[] body = error.networkResponse.data;
            Intrinsics.checkNotNullExpressionValue(body, "error.networkResponse.data");
            JSONObject json = new JSONObject(new String(body, charset));
            if (json.has("message")) {
               String message = json.getString("message");
               // Only the exact value login_required starts session recovery. Any other message
               // gets the generic toast.
               if (Intrinsics.areEqual(message, "login_required")) {
                  SessionExpiredHandler handler = SessionExpiredHandler.instance;
                  Context ctx = this.context;
                  if (ctx == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("context");
                     ctx = null;
                  }

                  handler.restoreSessionOrLogin(ctx);
               } else {
                  toastUtil = ToastUtil.instance;
                  Context ctx = this.context;
                  if (ctx == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("context");
                     ctx = null;
                  }

                  toastUtil.showGenericError(ctx);
               }
            } else {
               toastUtil = ToastUtil.instance;
               Context ctx = this.context;
               if (ctx == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("context");
                  ctx = null;
               }

               toastUtil.showGenericError(ctx);
            }
         } catch (Exception e) {
            toastUtil = ToastUtil.instance;
            Context ctx = this.context;
            if (ctx == null) {
               Intrinsics.throwUninitializedPropertyAccessException("context");
               ctx = null;
            }

            toastUtil.showGenericError(ctx);
         }
      }

   }

   public interface ErrorCallback {
      void onErrorReceived();
   }
}
