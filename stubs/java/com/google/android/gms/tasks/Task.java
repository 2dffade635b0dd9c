// Stand-in for Play services Tasks (not served here): every task the stand-ins hand out has already
// completed successfully.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {
    public static <T> Task<T> forResult(T result) {
        return new Task<>();
    }

    public boolean isSuccessful() {
        return true;
    }

    /** Calls the listener on the activity's main thread, as the real API does. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }
}
