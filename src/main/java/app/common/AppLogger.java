/*
 * Writes verbose-level log lines through android.util.Log under a fixed marker tag, skipping null
 * messages; instance is the shared logger used by the other classes.
 */
package app.common;

import android.util.Log;

public final class AppLogger {


    public final void logDebug(String message) {
        String tag = "***instantdp*** ->";
        if (message != null) {
            Log.v(tag, message);
        }


    }

    public final void log(String message) {
        logDebug(message);
    }

    public final void logWithTag(String tag, String message) {
        if (tag == null) {
            tag = "";
        }

        if (message != null) {
            // A null tag was set to "" above, so here the tag becomes the bare marker.
            tag = "***instantdp*** ->" + tag;
            Log.v(tag, message);
        }


    }


    public static final AppLogger instance = new AppLogger();
}
