/*
 * Builds a context whose resources use a chosen language, wrapped in a ContextThemeWrapper with
 * AppTheme. LocaleHelper.wrapContext changes the configuration and picks the path for the API
 * level; the wrapper then keeps that locale when AppCompat later applies an override
 * configuration.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.view.ContextThemeWrapper;

import com.selsaro.velnodor.R;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LocaleContextWrapper extends ContextThemeWrapper {
    public static final LocaleHelper Companion = new LocaleHelper();

    public LocaleContextWrapper(Context base) {
        super(base, R.style.AppTheme);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // AppCompat's override starts from the activity's configuration: keep the chosen locale.
        overrideConfiguration.setLocale(getBaseContext().getResources().getConfiguration().locale);
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    public static final class LocaleHelper {

        @TargetApi(24)
        public final void setConfigLocale(Configuration config, Locale locale) {
            config.setLocale(locale);
        }

        public final void setLegacyLocale(Configuration config, Locale locale) {
            config.locale = locale;
        }

        /**
         * An empty language skips all changes and just wraps the given context; a null language is
         * not equal to "" and reaches new Locale(null), which throws NullPointerException.
         */
        public final ContextThemeWrapper wrapContext(Context context, String language) {


            Configuration config = context.getResources().getConfiguration();
            if (!Intrinsics.areEqual(language, "")) {
                Locale locale = new Locale(language);
                // Also changes the process-wide default Locale, which affects formatting
                // everywhere, not only in this context.
                Locale.setDefault(locale);
                int sdkVersion = Build.VERSION.SDK_INT;

                Intrinsics.checkNotNullExpressionValue(config, "config");
                if (sdkVersion >= 24) {
                    this.setConfigLocale(config, locale);
                } else {
                    this.setLegacyLocale(config, locale);
                }

                // On API 17 and up a new context carries the configuration and layout direction
                // follows the locale, e.g. "ar" gives right-to-left; older versions update the
                // existing resources in place.
                if (sdkVersion >= 17) {
                    config.setLayoutDirection(locale);
                    context = context.createConfigurationContext(config);

                    Intrinsics.checkNotNullExpressionValue(context, "context.createConfigurationContext(config)");

                } else {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
            }

            return new LocaleContextWrapper(context);
        }
    }
}
