/*
 * Implements EventLogger by handing each event name and parameter Bundle to the wrapped
 * AnalyticsLogger, adding the same origin string to every call.
 */
package analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsLogger;

public class AnalyticsForwarder implements EventLogger {

    public final AnalyticsLogger delegate;

    public AnalyticsForwarder(AnalyticsLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void logEvent(String eventName, Bundle parameters) {
        // Events are forwarded under the fixed "clx" origin
        delegate.logEvent("clx", eventName, parameters);
    }
}
