/*
 * One Volley queue for the whole process, created by the first getInstance and reused after, so
 * every request of the library goes through it.
 */
package com.solnonia.minkspayaepslibrary;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Holds the library's one Volley request queue. */
public class MinksSingletone {

    private static MinksSingletone instance;
    private final RequestQueue requestQueue;

    private MinksSingletone(Context context) {
        // Building on the application context keeps the queue from holding the activity or
        // fragment that first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MinksSingletone getInstance(Context context) {
        if (instance == null) {
            instance = new MinksSingletone(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
