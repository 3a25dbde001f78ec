package com.meldelia.levelup.ui.application;

import com.android.volley.RequestQueue;

/**
 * An application that shares one Volley request queue.
 */
public interface VolleyApplication {

    /**
     * @return the application's request queue.
     */
    RequestQueue getRequestQueue();
}
