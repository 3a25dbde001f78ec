/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls, plus the
 * host side of a user at the map (getMarkers, clickInfoWindow).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: it keeps its markers and camera, fires the info-window listener the app sets, and, with
 * the my-location layer on, reports the device's location as the host's location service knows
 * it.
 */
public final class GoogleMap {

    /**
     * Told when the info window of a marker is tapped.
     */
    public interface OnInfoWindowClickListener {

        /**
         * @param marker the marker whose info window was tapped.
         */
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Told when the device's location changes while the my-location layer is on.
     */
    public interface OnMyLocationChangeListener {

        /**
         * @param location the device's location.
         */
        void onMyLocationChange(Location location);
    }

    private static final String[] PROVIDERS = {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER
    };

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<Marker> markers = new ArrayList<Marker>();

    private final UiSettings uiSettings = new UiSettings();

    private OnInfoWindowClickListener infoWindowClickListener;

    private OnMyLocationChangeListener myLocationChangeListener;

    private boolean myLocationEnabled;

    private LatLng cameraTarget = new LatLng(0, 0);

    private float cameraZoom = 2;

    GoogleMap(final Context context) {
        this.context = context;
    }

    /**
     * @param options what the marker shows.
     * @return the marker, now on the map.
     */
    public Marker addMarker(final MarkerOptions options) {
        final Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * @return the user interface settings.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * @param update the camera move, applied at once.
     */
    public void moveCamera(final CameraUpdate update) {
        if (null != update.target) {
            cameraTarget = update.target;
        }
        if (null != update.zoom) {
            cameraZoom = update.zoom;
        }
    }

    /**
     * @param listener told when an info window is tapped, or null.
     */
    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * @param enabled whether to show and track the device's location.
     */
    public void setMyLocationEnabled(final boolean enabled) {
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    /**
     * @param listener told of the device's location while the my-location layer is on, or null.
     */
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        reportMyLocation();
    }

    /**
     * The host side: the markers the user sees on the map.
     *
     * @return a copy of the markers, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * The host side: the user taps the info window of {@code marker}.
     *
     * @param marker a marker on this map.
     */
    public void clickInfoWindow(final Marker marker) {
        if (null != infoWindowClickListener && markers.contains(marker)) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Posts the device's best known location to the listener, as the host's location service
     * would once the layer is on.
     */
    private void reportMyLocation() {
        if (!myLocationEnabled || null == myLocationChangeListener) {
            return;
        }
        final Location location = lastKnownLocation();
        if (null != location) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (myLocationEnabled && null != myLocationChangeListener) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            });
        }
    }

    private Location lastKnownLocation() {
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (final String provider : PROVIDERS) {
            final Location location =
                    null == manager ? null : manager.getLastKnownLocation(provider);
            if (null != location && (null == best || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
