package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Keeps the vault's file in device-protected storage where the platform has it.
 */
public class CurrentStorage extends LegacyStorage {
    @Override
    public SharedPreferences open(Context context, String name) {
        Context storageContext = Build.VERSION.SDK_INT >= 24 ? context.createDeviceProtectedStorageContext() : context;
        return super.open(storageContext, name);
    }
}
