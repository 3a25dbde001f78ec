/*
 * Shows loaded locations as map markers titled by merchant name with a distance snippet, and opens
 * the full details screen for a selected location. When the map is ready it enables the
 * my-location layer and centers once on the first fix. Whenever the reported position differs from
 * the stored latitude or longitude, it stores the position on the base fragment and restarts the
 * loader. Each load result updates an overlay with the count of places, animating only when the
 * text changes.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Intent;
import android.location.Location;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DistanceUtils;
import com.meldelia.levelup.ui.AppResources.AnimIds;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.PluralIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.activity.LocationFullDetailsActivity;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.DistanceFormatter;

import java.util.List;

/**
 * Shows locations from LevelUp on a map.
 */
public final class LevelUpLocationsMapFragment extends AbstractLocationsMapFragment {

    /**
     * The overlay text.
     */
    private CharSequence mOverlayText;

    @Override
    public int getFilterType() {
        return 100;
    }

    /**
     * Creates the map marker for a location.
     */
    @Override
    protected MarkerOptions createMarkerOptions(final ProximateLocation proximateLocation) {
        final MarkerOptions markerOptions = new MarkerOptions();
        // The marker sits at the location's own coordinates, not at the user's position.
        markerOptions.position(new LatLng(proximateLocation.location.getLatitude(),
                proximateLocation.location.getLongitude()));
        markerOptions.title(proximateLocation.location.getMerchantName());
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
        // Uses the same distance text that onMarkerBound applies when a marker is bound to a
        // location.
        markerOptions.snippet(getDistanceText(proximateLocation));

        return markerOptions;
    }

    @Override
    protected void onLocationsUpdated() {
        //intentionally unimplemented
    }

    @Override
    protected void onLocationSelected(final ProximateLocation location) {
        final Intent intent = ActivityIntents.getActivityIntent(getActivity(),
                StringIds.levelup_activity_location_full_details);

        LocationFullDetailsActivity.putLocationExtra(intent, location.location);
        getActivity().startActivity(intent);
    }

    @Override
    protected void onLocationsLoaded(final List<ProximateLocation> locations) {
        super.onLocationsLoaded(locations);
        // The base class handles the results first; locations must be non-null here since its size
        // is read.
        final int locationCount = locations.size();
        // Zero results show the none-nearby text; otherwise the count goes into the format both as
        // a number and through the plural resource, so 1 and 3 each get their matching plural
        // word.
        if (locationCount == 0) {
            setOverlayText(ArgumentUtils.checkNotNull(getText(StringIds.levelup_locations_list_none_nearby)));
        } else {
            setOverlayText(ArgumentUtils.checkNotNull(getString(StringIds.levelup_locations_map_showing_places_count_format, locationCount,
                    getResources().getQuantityText(PluralIds.levelup_place, locationCount))));
        }
    }

    /**
     * Track the user's location on the map. The map centers on the first location update,
     * and the locations are reloaded when the position changes.
     */
    @Override
    protected void onMapReady(final GoogleMap map) {
        map.setMyLocationEnabled(true);
        final GoogleMap.OnMyLocationChangeListener myLocationChangeListener =
                new GoogleMap.OnMyLocationChangeListener() {

            // Per-listener flag so the camera moves only on the first fix and later fixes leave
            // the user's panning alone.
            private boolean mCentered;

            /**
             * Center the map on the first location and reload the locations when the
             * position changes.
             *
             * @param location the new location value
             */
            @Override
            public void onMyLocationChange(final Location location) {

                if (!mCentered) {
                    // moveCamera jumps to the position without animation.
                    map
                            .moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location
                                    .getLatitude(), location.getLongitude())));
                    mCentered = true;
                }
                final AbstractLocationsMapFragment fragment = LevelUpLocationsMapFragment.this;
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();
                // Locations reload when the latitude or the longitude has changed, or was not
                // set.
                if ((fragment.latitude == null || fragment.latitude.doubleValue() != latitude)
                        || (fragment.longitude == null
                                || fragment.longitude.doubleValue() != longitude)) {
                    // Assigning boxes the doubles into the base fragment's fields, which are null
                    // until the first fix.
                    fragment.latitude = latitude;
                    fragment.longitude = longitude;
                    fragment.restartLoader();
                }

            }
        };

        map.setOnMyLocationChangeListener(myLocationChangeListener);

    }

    /**
     * Set the overlay text.
     *
     * @param overlay the text to show over the map.
     */
    private void setOverlayText(final CharSequence overlay) {
        // Equal text is skipped, so a reload with the same count neither resets the view nor
        // replays the reveal animation.
        if (!overlay.equals(mOverlayText)) {
            // Requires the fragment's view to exist when results arrive.
            final TextView textView = (TextView) getView().findViewById(IdResources.levelup_locations_map_overlay);
            textView.setText(overlay);
            mOverlayText = overlay;

            final Animation revealAnimation = AnimationUtils.loadAnimation(getActivity(), AnimIds.levelup_locations_map_overlay_reveal);
            textView.startAnimation(revealAnimation);
        }
    }

    /**
     * Bind location text to the marker.
     *
     * @param marker the marker of the location.
     * @param proximateLocation the location shown by the marker.
     */
    @Override
    protected void onMarkerBound(final Marker marker,
            final ProximateLocation proximateLocation) {

        final String distanceText = getDistanceText(proximateLocation);
        marker.setSnippet(distanceText);
    }

    private String getDistanceText(final ProximateLocation proximateLocation) {
        final String distanceText;
        // A distance of 50 or less, for example 50.0, reads as right here; 50.1 and above is
        // converted to miles and formatted by DistanceFormatter.
        if (50.0F >= proximateLocation.distance) {
            distanceText = ArgumentUtils.checkNotNull(getString(StringIds.levelup_locations_map_place_right_here));
        } else {
            distanceText = DistanceFormatter.formatDistance(ArgumentUtils.checkNotNull(getActivity()),
                    DistanceUtils.convert(proximateLocation.distance, DistanceUtils.DistanceUnit.MILE),
                    DistanceUtils.DistanceUnit.MILE);
        }
        return distanceText;
    }
}
