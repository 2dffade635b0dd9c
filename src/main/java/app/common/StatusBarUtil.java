package app.common;

import android.os.Build;
import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

/**
 * Status bar helpers that change the window of the given activity. On older API levels they do
 * nothing.
 */
public final class StatusBarUtil {
    public static final StatusBarUtil instance = new StatusBarUtil();

    public final void applyStatusBarTheme(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The light status bar flag only exists from API 23, so below that the status bar keeps
        // its default look.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window;
            int color;
            if (ThemeUtil.instance.isDarkTheme(activity)) {
                // Dark theme: clear the light status bar flag and use a black status bar
                View decorView = activity.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "activity.window.decorView");
                // -8193 is ~8192. It clears only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and keeps the
                // other visibility flags.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
                window = activity.getWindow();
                // -16777216 is 0xFF000000, which is opaque black.
                color = -16777216;
            } else {
                // This replaces every visibility flag with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone.
                // -1 below is 0xFFFFFFFF, which is opaque white.
                activity.getWindow().getDecorView().setSystemUiVisibility(8192);
                window = activity.getWindow();
                color = -1;
            }
            window.setStatusBarColor(color);
        }
    }

    public final void enableTranslucentStatus(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (Build.VERSION.SDK_INT >= 19) {
            // 67108864 is 0x04000000, which is WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.
            activity.getWindow().addFlags(67108864);
        }
    }
}
