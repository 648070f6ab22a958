// Stand-in for the maker's VolleyHelper: string GETs through the real Volley, plus a key/value cache.
package com.solvavex.async.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
    private static final String CACHE_PREFS = "volley_helper_cache";
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * GETs {@code url} as a string. With {@code forceRefresh} the HTTP cache is skipped (and its
     * entry dropped); otherwise Volley may answer from its cache. Callbacks come on the main thread.
     */
    public static void getString(Context context, String url, boolean forceRefresh,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestQueue q = getQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        if (forceRefresh) {
            request.setShouldCache(false);
            q.getCache().remove(request.getCacheKey());
        }
        q.add(request);
    }

    /** Keeps {@code value} under {@code key} in the app's prefs. */
    public static void cache(Context context, String key, String value) {
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The value {@link #cache} kept under {@code key}, or null. */
    public static String getCached(Context context, String key) {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
