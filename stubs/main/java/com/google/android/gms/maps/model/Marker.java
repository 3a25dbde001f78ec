/*
 * Stand-in for Google Play services maps (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map, with the info window (title and snippet) shown when it is tapped.
 */
public final class Marker {

    private final LatLng position;

    private final String title;

    private String snippet;

    private final List<Marker> map;

    /**
     * Made by the map for {@code options}; the app gets markers from the map only.
     *
     * @param options the options.
     * @param map the markers of the map the marker is on.
     */
    public Marker(final MarkerOptions options, final List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    /**
     * @return the position.
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * @return the info window's title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the info window's snippet.
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * @param text the info window's new snippet.
     */
    public void setSnippet(final String text) {
        snippet = text;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        map.remove(this);
    }
}
