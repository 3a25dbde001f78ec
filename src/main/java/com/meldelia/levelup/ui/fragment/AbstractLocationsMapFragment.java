package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldelia.levelup.core.storage.provider.CategoryArgs;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.loader.NearbyLocationsLoader;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A fragment containing a map view of merchants.
 */
public abstract class AbstractLocationsMapFragment extends AbstractContentFragment implements
        IndexListener {

    /**
     * The loader ID.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * The loader argument key for the category.
     */
    private static final String stateCategoryKey = ExtraKeys.getExtraKey(LocationsLoaderCallbacks.class,
            "mCategory");

    /**
     * The loader argument key for the latitude.
     */
    private static final String stateLatitudeKey = ExtraKeys.getExtraKey(LocationsLoaderCallbacks.class,
            "mLatitude");

    /**
     * The loader argument key for the longitude.
     */
    private static final String stateLongitudeKey = ExtraKeys.getExtraKey(LocationsLoaderCallbacks.class,
            "mLongitude");

    /**
     * The key for the saved instance state category.
     */
    private static final String stateCategoryKeySaved = ExtraKeys.getExtraKey(AbstractLocationsMapFragment.class,
            "mCategory");

    /**
     * The key for the saved instance state latitude.
     */
    private static final String stateLatitudeKeySaved = ExtraKeys.getExtraKey(AbstractLocationsMapFragment.class,
            "mLatitude");

    /**
     * The key for the saved instance state longitude.
     */
    private static final String stateLongitudeKeySaved = ExtraKeys.getExtraKey(AbstractLocationsMapFragment.class,
            "mLongitude");

    /**
     * The selected category, or -1 for no category filter.
     */
    private int category = -1;

    /**
     * {@code true} if the category changed since the last load.
     */
    private boolean categoryChanged;

    /**
     * The current latitude.
     */
    /* package */Double latitude;

    /**
     * The current longitude.
     */
    /* package */Double longitude;

    /**
     * A map of markers to their locations.
     */
    /* package */final WeakHashMap<Marker, ProximateLocation> markerLocations =
            new WeakHashMap<>();

    /**
     * A map of location IDs to their markers.
     */
    /* package */final HashMap<Long, Marker> locationMarkers =
            new HashMap<>();

    /**
     * Handles location clicks.
     */
    private final GoogleMap.OnInfoWindowClickListener markerClickListener =
            new GoogleMap.OnInfoWindowClickListener() {

        // Markers this fragment did not create, or has already removed, have no entry and are
        // ignored.
        @Override
        public final void onInfoWindowClick(final Marker marker) {
            final ProximateLocation location = markerLocations.get(marker);

            if (location != null) {
                onLocationSelected(location);
            }
        }
    };

    /**
     * Loader callbacks for this fragment.
     */
    private final LocationsLoaderCallbacks loaderCallbacks = new LocationsLoaderCallbacks();

    /**
     * The map view.
     */
    private MapView mapView;

    /**
     * Callbacks for the locations loader.
     */
    private class LocationsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<List<ProximateLocation>> onCreateLoader(final int id, final Bundle args) {
            // A category change hides the content until new results arrive; the flag is cleared so
            // later restarts without a category change keep the content shown.
            if (categoryChanged) {
                setContentShown(false);
                categoryChanged = false;
            }

            String selection = null;
            String[] selectionArgs = null;

            // The category filter is optional; without the key, selection and its arguments stay
            // null and no category selection is applied.
            if (args.containsKey(stateCategoryKey)) {
                final int category = args.getInt(stateCategoryKey);

                selection = CategoryArgs.getSelection("categories");
                selectionArgs = CategoryArgs.getSelectionArgs(category);
            }

            // Both coordinates are present because restartLoader starts the loader only when
            // latitude and longitude are known.
            return new NearbyLocationsLoader(ArgumentUtils.checkNotNull(getActivity()), selection,
                    selectionArgs, args.getDouble(stateLatitudeKey), args
                            .getDouble(stateLongitudeKey), getFilterType());
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onLoadFinished(final Loader loader, final Object obj) {
            @SuppressWarnings("unchecked")
            final List<ProximateLocation> locations = (List<ProximateLocation>) obj;

            // Results arriving while the activity finishes are dropped without touching the map.
            if (getActivity().isFinishing()) {
                return;
            }

            // Marker updates wait for the map, so they can land after setContentShown and
            // onLocationsUpdated below have already run.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    final Set<Long> retainLocations = new HashSet<Long>();
                    // When both maps are empty, every location gets a new marker and the reuse and
                    // removal passes are skipped.
                    final boolean firstLocationLoad =
                            locationMarkers.isEmpty() && markerLocations.isEmpty();

                    // Add anything new.
                    for (final ProximateLocation location : locations) {
                        final long id = location.location.getId();

                        Marker marker = null;
                        boolean needsNewMarker = true;

                        // Markers are keyed by location ID, so a location already on the map keeps
                        // its marker and is only rebound to the new data.
                        if (!firstLocationLoad) {
                            // Reuse the existing marker if there is one.
                            marker = locationMarkers.get(id);
                            needsNewMarker = marker == null;

                            if (!needsNewMarker) {
                                onMarkerBound(marker, location);
                            }
                        }

                        if (needsNewMarker) {
                            marker = googleMap.addMarker(createMarkerOptions(location));
                            markerLocations.put(marker, location);
                            locationMarkers.put(id, marker);
                        }

                        // IDs present in this result; markers for any other ID are removed below.
                        retainLocations.add(id);
                    }

                    if (!firstLocationLoad) {
                        // Remove anything old
                        final Set<Long> oldLocations = new HashSet<Long>();

                        for (final Entry<Long, Marker> ent : locationMarkers.entrySet()) {
                            if (!retainLocations.contains(ent.getKey())) {
                                final Marker marker = ent.getValue();

                                marker.remove();

                                markerLocations.remove(marker);
                                oldLocations.add(ent.getKey());
                            }
                        }

                        for (final Long toRemove : oldLocations) {
                            locationMarkers.remove(toRemove);
                        }
                    }

                    // Subclasses are notified only after the markers match the new list.
                    onLocationsLoaded(locations);
                }
            });

            // Content is shown as soon as results arrive, even before the map has applied them.
            setContentShown(true);
            locations.isEmpty();
            onLocationsUpdated();
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
            // Ignore.
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            // Coordinates are restored only if they were saved, so an unknown position stays null
            // and restartLoader keeps waiting.
            if (savedInstanceState.containsKey(stateLatitudeKeySaved)) {
                latitude = savedInstanceState.getDouble(stateLatitudeKeySaved);
            }
            if (savedInstanceState.containsKey(stateLongitudeKeySaved)) {
                longitude = savedInstanceState.getDouble(stateLongitudeKeySaved);
            }
            // A missing saved category falls back to -1, meaning no filter.
            category = savedInstanceState.getInt(stateCategoryKeySaved, -1);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.levelup_fragment_locations_map, container, false);

        final MapView localMapView = ViewFinder.findViewById(v, R.id.levelup_locations_map);

        localMapView.onCreate(savedInstanceState);

        mapView = localMapView;

        return v;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content stays hidden until the first results arrive.
        setContentShown(false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialising the maps library here lets marker options and camera updates be built
        // before a map has been obtained.
        MapsInitializer.initialize(getActivity());

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // Attach the marker listener, then hand the map to the subclass.
                final GoogleMap.OnInfoWindowClickListener listener = markerClickListener;

                map.setOnInfoWindowClickListener(listener);

                // The subclass receives the map only after the click listener is attached.
                AbstractLocationsMapFragment.this.onMapReady(map);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        final MapView localMapView = mapView;

        localMapView.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        final MapView localMapView = mapView;

        localMapView.onSaveInstanceState(outState);

        // Coordinates are saved only when known, so absent keys restore as null.
        if (null != latitude) {
            outState.putDouble(stateLatitudeKeySaved, latitude);
        }
        if (null != longitude) {
            outState.putDouble(stateLongitudeKeySaved, longitude);
        }
        outState.putInt(stateCategoryKeySaved, category);
    }

    @Override
    public final void onPause() {
        super.onPause();

        final MapView localMapView = mapView;

        localMapView.onPause();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        final MapView localMapView = mapView;

        localMapView.onDestroy();

        // Clearing the marker maps makes the next load create fresh markers instead of reusing
        // ones from the discarded map view.
        locationMarkers.clear();
        markerLocations.clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        final MapView localMapView = mapView;

        localMapView.onLowMemory();
    }

    @Override
    public final void onPositionChanged(final int position) {
        // Reselecting the current position does nothing; a change marks the category as changed so
        // onCreateLoader hides the content, then restarts the load.
        if (category != position) {
            category = position;
            categoryChanged = true;
            restartLoader();
        }
    }

    /**
     * Implement this to create marker options for a given proximate location.
     *
     * @param location the location to use.
     * @return the marker options to add the map.
     */
    protected abstract MarkerOptions createMarkerOptions(ProximateLocation location);

    /**
     * @param map the map, once it is ready.
     */
    protected abstract void onMapReady(GoogleMap map);

    /**
     * Called to reuse the marker for another result.
     *
     * @param marker the marker to re-use
     * @param location the new location that the marker relates to.
     */
    protected abstract void onMarkerBound(Marker marker, ProximateLocation location);

    /**
     * Called when the user selects a given location.
     * 
     * @param location the location selected.
     */
    protected abstract void onLocationSelected(final ProximateLocation location);

    /**
     * @return the type of locations to display on the map.
     */
    public abstract int getFilterType();

    /**
     * Called once the markers for the loaded locations have been updated. Subclasses may
     * override.
     * 
     * @param locations the list of locations we recently loaded.
     */
    protected void onLocationsLoaded(final List<ProximateLocation> locations) {
        // Intentionally Empty.
    }

    /**
     * Called after the locations have been added or updated.
     */
    protected abstract void onLocationsUpdated();

    /**
     * (Re-)starts the locations loader, if we've got a latitude and a
     * longitude.
     */
    /* package */final void restartLoader() {
        final Double lat = latitude;
        final Double lng = longitude;

        // Without both coordinates no load starts; a category change before then only updates the
        // field.
        if (lat != null && lng != null) {
            final Bundle loaderArgs = new Bundle(3);

            loaderArgs.putDouble(stateLatitudeKey, lat);
            loaderArgs.putDouble(stateLongitudeKey, lng);

            // -1 means no category, so the key is left out and onCreateLoader applies no category
            // selection.
            if (-1 != category) {
                loaderArgs.putInt(stateCategoryKey, category);
            }

            // restartLoader discards any running load with this ID and starts again with the new
            // arguments.
            getLoaderManager().restartLoader(loaderId, loaderArgs, loaderCallbacks);
        }
    }
}
