/*
 * Wraps a single SharedPreferences file held in a static field and shared by every caller through
 * the instance. init must run before any read or write; BaseActivity does this in
 * attachBaseContext. Writes use apply, so later reads see them at once while the disk write
 * finishes in the background.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PrefsHelper {
    /**
     * Null until init; every getter and setter checks it with checkNotNull and throws
     * NullPointerException if init was never called.
     */
    public static SharedPreferences prefs;

    public static final PrefsHelper instance = new PrefsHelper();

    /**
     * Only the first call opens the file, so later contexts are ignored. The file is named after
     * the package and opened with MODE_PRIVATE.
     */
    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    public final String getString(String key, String defValue) {
        String string;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defValue, "defValue");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        string = sharedPreferences.getString(key, defValue);
        // Cannot fail for a missing key, since defValue is non-null and is returned instead; a key
        // holding another type makes getString throw ClassCastException.
        Intrinsics.checkNotNull(string);
        return string;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getInt(key, defValue);
    }

    public final void putInt(String key, Integer value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // value is a nullable Integer, yet a null is rejected here before anything is written.
        Intrinsics.checkNotNull(value);
        editor.putInt(key, value.intValue()).apply();
    }

    public final void putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void putBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
