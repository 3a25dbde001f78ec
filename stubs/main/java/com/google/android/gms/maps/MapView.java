/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls, plus the
 * host side of a user at the map (getMarkers, clickInfoWindow).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view showing a map. Its owner forwards the lifecycle to it; it hands over its map once
 * created.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final GoogleMap map;

    /**
     * @param context the context.
     */
    public MapView(final Context context) {
        this(context, null);
    }

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
    }

    /**
     * @param callback receives the map on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * @param savedInstanceState the saved state, or null.
     */
    public void onCreate(final Bundle savedInstanceState) {
    }

    /**
     * Resumes the map.
     */
    public void onResume() {
    }

    /**
     * Pauses the map.
     */
    public void onPause() {
    }

    /**
     * Tears the map down.
     */
    public void onDestroy() {
    }

    /**
     * Frees what it can.
     */
    public void onLowMemory() {
    }

    /**
     * @param outState the state to write into.
     */
    public void onSaveInstanceState(final Bundle outState) {
    }
}
