/*
 * Both methods only delegate to Glide.with, so requests made through the returned manager follow
 * the lifecycle of the given context or activity.
 */
package app.common;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide's request manager for a context or an activity.
 */
public final class GlideHelper {
    public static RequestManager getGlideFromContext(Context context) {
        return Glide.with(context);
    }

    public static RequestManager getGlideFromFragment(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
