// Stand-in for the "rating" rate-prompt library (not served here): it counts the app's launches from
// its install and, once enough days and launches have passed, asks the user to rate the app.
package rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * init() stores the first launch time and adds one to a launch count in private shared
 * preferences. showRequest() shows the dialog and returns true only while the app is unrated, the
 * count has reached launchTimes, installDays have passed since the first launch, and
 * remindInterval days have passed since the time the Later button last recorded. Rate marks the
 * app rated and opens the store page, falling back to the web page.
 */
public final class Rate {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context;
    private final SharedPreferences prefs;
    private final int installDays;
    private final int launchTimes;
    private final int remindInterval;
    private final RateListener listener;

    private Rate(Builder builder) {
        context = builder.context;
        prefs = context.getSharedPreferences("rating", Context.MODE_PRIVATE);
        installDays = builder.installDays;
        launchTimes = builder.launchTimes;
        remindInterval = builder.remindInterval;
        listener = builder.listener;
    }

    /** Counts this launch; the first one marks the install. */
    public void init() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("installed", prefs.getLong("installed", now))
                .putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    /** Launches still to come before the prompt may show. */
    public int getRemainingCount() {
        return Math.max(0, launchTimes - prefs.getInt("launches", 0));
    }

    /** Shows the prompt when it is due: not rated yet, enough launches, days and time since "later". */
    public boolean showRequest() {
        long now = System.currentTimeMillis();
        boolean due = !prefs.getBoolean("rated", false) && getRemainingCount() == 0
                && now - prefs.getLong("installed", now) >= installDays * DAY
                && now - prefs.getLong("reminded", 0) >= remindInterval * DAY;
        if (!due) return false;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using the app, would you rate it? Thanks for your support!")
                .setPositiveButton("Rate", (dialog, which) -> rate())
                .setNeutralButton("Feedback", (dialog, which) -> {
                    if (listener != null) listener.onFeedback();
                })
                .setNegativeButton("Later", (dialog, which) -> {
                    prefs.edit().putLong("reminded", System.currentTimeMillis()).apply();
                    if (listener != null) listener.onDismissed(false);
                })
                .show();
        if (listener != null) listener.onDialogShown();
        return true;
    }

    private void rate() {
        prefs.edit().putBoolean("rated", true).apply();
        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        if (listener != null) listener.onDismissed(true);
    }

    public static final class Builder {
        private final Context context;
        private int installDays;
        private int launchTimes;
        private int remindInterval;
        private RateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInstallDays(int days) {
            installDays = days;
            return this;
        }

        public Builder setLaunchTimes(int times) {
            launchTimes = times;
            return this;
        }

        public Builder setRemindInterval(int days) {
            remindInterval = days;
            return this;
        }

        public Builder setListener(RateListener listener) {
            this.listener = listener;
            return this;
        }

        /** The prompt is always a dialog here. */
        public Builder setShowAsDialog(boolean asDialog) {
            return this;
        }

        public Rate build() {
            return new Rate(this);
        }
    }
}
