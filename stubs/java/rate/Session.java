// Stand-in for the "rate" rate-prompt library (not served here): it counts the app's launches and
// asks for a rating at the first launch past the minimum, then again every so many launches.
package rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * monitor() stores the first launch time and adds one to a launch count in private shared
 * preferences, and showRequest() shows the dialog only while the app is unrated, minDays have
 * passed, and the count minus minLaunches is zero or a multiple of repeatLaunches (only zero when
 * repeatLaunches is 0 or less). With a minimum of 3 and a repeat of 2, it asks at launches 3, 5
 * and 7.
 */
public final class Session {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Builder settings;
    private final SharedPreferences prefs;

    private Session(Builder settings) {
        this.settings = settings;
        prefs = settings.context.getSharedPreferences("rate_session", Context.MODE_PRIVATE);
    }

    /** Counts this launch; the first one marks the install. */
    public Session monitor() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("installed", prefs.getLong("installed", now)).putInt("count", getCount() + 1).apply();
        return this;
    }

    public int getCount() {
        return prefs.getInt("count", 0);
    }

    /** Asks at the minimum launch and every repeat after it, once the minimum days have passed. */
    public void showRequest() {
        int past = getCount() - settings.minLaunches;
        long days = (System.currentTimeMillis() - prefs.getLong("installed", System.currentTimeMillis())) / DAY;
        boolean due = !prefs.getBoolean("rated", false) && past >= 0 && days >= settings.minDays
                && (settings.repeatLaunches <= 0 ? past == 0 : past % settings.repeatLaunches == 0);
        if (!due) return;
        new AlertDialog.Builder(settings.context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using the app, would you rate it? Thanks for your support!")
                .setCancelable(settings.cancelable)
                .setPositiveButton("Rate", (dialog, which) -> rate())
                .setNeutralButton("Feedback", (dialog, which) -> listener().onFeedback())
                .setNegativeButton("No, thanks", (dialog, which) -> listener().onResult(false))
                .show();
    }

    private RateListener listener() {
        return settings.listener;
    }

    private void rate() {
        prefs.edit().putBoolean("rated", true).apply();
        Context context = settings.context;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        listener().onRate();
        listener().onResult(true);
    }

    public static final class Builder {
        private final Context context;
        private int minLaunches;
        private int repeatLaunches;
        private int minDays;
        private boolean cancelable = true;
        private RateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMinLaunches(int launches) {
            minLaunches = launches;
            return this;
        }

        public Builder setRepeatLaunches(int launches) {
            repeatLaunches = launches;
            return this;
        }

        public Builder setMinDays(int days) {
            minDays = days;
            return this;
        }

        public Builder setListener(RateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Session build() {
            return new Session(this);
        }
    }
}
