package appcontext;

import android.app.Application;
import android.content.Context;

/**
 * The application (declared in the manifest) keeps its context for the screens that need one
 * outside an activity.
 */
public class AppContextHolder extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
