/*
 * Each method shows a short toast, with text from a string resource or passed in by the caller.
 */
package app.common;

import android.content.Context;
import android.widget.Toast;

import com.selsaro.velnodor.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Toast helpers that print any exception from building or showing the toast instead of passing it
 * to the caller. Each one is shown for Toast.LENGTH_SHORT.
 */
public final class ToastUtil {
    public static final ToastUtil instance = new ToastUtil();

    public final void showGenericError(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // getString throws if the resource id is missing, and that is caught below like any
            // failure from makeText or show.
            Toast.makeText(context, context.getString(R.string.toast_generic_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showDeveloperError(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Toast.makeText(context, context.getString(R.string.toast_developer_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves the same as showText. Neither checks context or text for null, so a null reaches
     * makeText inside the try and any exception it raises is printed.
     */
    public final void showToast(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showText(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the two error toasts, differing only in the string resource shown.
     */
    public final void showNoInternetToast(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Toast.makeText(context, context.getString(R.string.toast_message_no_internet), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
