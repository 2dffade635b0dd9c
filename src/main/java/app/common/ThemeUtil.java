/*
 * Reads night mode from a context's configuration, and applies colorPrimary and colorAccent to a
 * SwipeRefreshLayout's spinner.
 */
package app.common;

import android.content.Context;
import android.content.res.Configuration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsaro.velnodor.R;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeUtil {
    public static final ThemeUtil instance = new ThemeUtil();

    public final boolean isDarkTheme(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Masking keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void applyRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        Intrinsics.checkNotNullParameter(swipeRefreshLayout, "swipeRefreshLayout");
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }
}
