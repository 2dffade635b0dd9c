/*
 * Single-method callback that receives an event name with its parameter Bundle.
 */
package analytics.bridge;

import android.os.Bundle;

public interface EventCallback {
     void onEvent(String eventName, Bundle parameters);
}
