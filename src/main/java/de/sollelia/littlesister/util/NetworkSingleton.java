/*
 * Wraps one Volley queue per process, created lazily by getInstance, with a URL rewriter on its
 * HTTP stack. Callers add requests through addToRequestQueue and take the common JSON headers from
 * getHeaders.
 */
package de.sollelia.littlesister.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley request queue. The system property "littlesister.server" (for example
 * http://127.0.0.1:8089) sends every request to that server instead of the URL's own scheme and
 * host; without it the app's URLs stand.
 */
public class NetworkSingleton {
    private static NetworkSingleton instance;
    private final RequestQueue requestQueue;

    private NetworkSingleton(Context context) {
        // Uses the application context, so the queue keeps no activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(url -> {
            // Read on each request, so setting or clearing the property takes effect on the next
            // request.
            String server = System.getProperty("littlesister.server");
            // The pattern takes the scheme, host and port up to the first slash, and the path and
            // query remain. replaceFirst treats the server string as a replacement, so a dollar
            // sign or backslash in it has special meaning.
            return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
        }));
    }

    /**
     * synchronized so two threads cannot build two queues; later calls ignore the context they
     * pass.
     */
    public static synchronized NetworkSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * The headers every request of the app sends.
     */
    public static Map<String, String> getHeaders() {
        // A new map on each call, so a caller may add entries without affecting other callers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
