package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * NetworkManager
 *
 * Singleton wrapper for Volley RequestQueue.
 * Ensures a single RequestQueue is used app-wide.
 *
 * Example usage:
 *   NetworkManager.getInstance(context).addToRequestQueue(request);
 */
public class NetworkManager {

    public static NetworkManager instance;
    public RequestQueue requestQueue;
    public static Context appContext;

    /**
     * Constructor.
     * Initializes the shared request queue.
     */
    public NetworkManager(Context context) {
        appContext = context;
        // This calls getRequestQueue, which reads appContext, so appContext must be assigned
        // first.
        requestQueue = getRequestQueue();
    }

    /**
     * Returns the singleton instance of NetworkManager.
     * Creates one if it doesn’t exist.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        // Check if instance is null aka NetworkManager has not been created yet.
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * Adds a request to the Volley queue.
     *
     * @param request Any Volley request
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Returns the RequestQueue instance.
     * Creates it if it doesn’t exist.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the long-lived queue from holding on to an
            // activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), new HurlStack(NetworkManager::toServer));
        }
        return requestQueue;
    }

    /**
     * The setting: with the system property instantdp.server set to a base URL, requests to
     * Instagram's and the app's backend hosts go to that server instead, as base/host/path.
     * Unset, every URL is used as it is.
     */
    static String toServer(String url) {
        String server = System.getProperty("instantdp.server");
        int start = url.indexOf("://") + 3;
        if (server == null || start < 3) {
            return url;
        }
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        if (!host.endsWith("instagram.com") && !host.endsWith(".example")) {
            return url;
        }
        // Android's HTTP stack percent-encodes what a URL may not hold (the GraphQL variables are
        // raw JSON); the JDK's sends it as it is, so it is encoded here.
        StringBuilder path = new StringBuilder();
        for (char c : url.substring(end).toCharArray()) {
            path.append("\"{}|\\^`<> ".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return server + "/" + host + path;
    }
}
