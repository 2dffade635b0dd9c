package app.common;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsaro.velnodor.R;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeUtil {
    public static final ThemeUtil instance = new ThemeUtil();

    public final boolean isDarkTheme(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // 48 is 0x30, which is UI_MODE_NIGHT_MASK, and 32 is 0x20, which is UI_MODE_NIGHT_YES. For
        // example, a uiMode of 0x21 masks to 0x20 and counts as dark.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public final void applyRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        Intrinsics.checkNotNullParameter(swipeRefreshLayout, "swipeRefreshLayout");
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }
}
