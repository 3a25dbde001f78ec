package com.meldelia.levelup.ui.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's {@link Application}. Parsing callbacks and the carrier-billing screen check for it.
 * It holds the app's one Volley request queue.
 */
public class LevelUpApplication extends Application implements VolleyApplication {

    private RequestQueue requestQueue;

    /**
     * @return the app's request queue, started on first use; it sends over
     * {@link java.net.HttpURLConnection}.
     */
    @Override
    public synchronized RequestQueue getRequestQueue() {
        if (null == requestQueue) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
