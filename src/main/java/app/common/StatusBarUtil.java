/*
 * Sets the status bar colour and icon style from the current night mode, and can mark the status
 * bar translucent. BaseActivity calls applyStatusBarTheme once in onCreate, so a theme change is
 * only picked up when the activity is created again.
 */
package app.common;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

public final class StatusBarUtil {
    public static final StatusBarUtil instance = new StatusBarUtil();

    public final void applyStatusBarTheme(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Below API 23 neither the flags nor the colour change.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window;
            int color;
            if (ThemeUtil.instance.isDarkTheme(activity)) {
                // Dark theme: clear the light status bar flag and use a black status bar
                View decorView = activity.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "activity.window.decorView");
                // Clears only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and keeps the other visibility flags.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window = activity.getWindow();
                color = Color.BLACK;
            } else {
                // This replaces every visibility flag with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window = activity.getWindow();
                color = Color.WHITE;
            }
            // Black for the dark theme and white for the light one, set after the icon flags
            // above.
            window.setStatusBarColor(color);
        }
    }

    public final void enableTranslucentStatus(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Adds the flag on API 19 and up and never clears it; applyStatusBarTheme does not touch
        // it.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
