package appcontext;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.common.PrefsHelper;

/**
 * The application (declared in the manifest) keeps its context for the screens that need one
 * outside an activity, and applies the stored theme.
 */
public class AppContextHolder extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The theme chosen in Settings (follow the system by default) holds from the start.
        PrefsHelper.instance.init(this);
        AppCompatDelegate.setDefaultNightMode(PrefsHelper.instance.getInt("theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    public static Context getContext() {
        return context;
    }
}
