package app.common;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * The casts assume Glide.with returns an ImageRequestManager. Any other manager type throws
 * ClassCastException.
 */
public final class GlideHelper {
    public static ImageRequestManager getGlideFromContext(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    public static ImageRequestManager getGlideFromFragment(FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }
}
