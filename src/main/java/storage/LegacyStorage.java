package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the vault's file in the app's own prefs folder.
 */
public class LegacyStorage {
    public SharedPreferences open(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
