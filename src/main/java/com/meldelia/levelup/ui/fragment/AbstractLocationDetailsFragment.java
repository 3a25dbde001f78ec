/*
 * Shows one location's details: the location ID is read from the fragment arguments and the
 * matching location is loaded through a cursor loader. When it arrives, the loader callbacks fill
 * the name, address, phone and hours views, pin the location on an embedded map and wire two
 * buttons that open map and directions intents. putLocationId must run before the fragment
 * attaches, because onAttach throws without the ID. onViewCreated hides the content and adds the
 * map child fragment, which the callbacks later find by tag; the content is shown only once a
 * non-null location is delivered.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.loader.LocationCursorLoader;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.MapUris;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Locale;

/**
 * A fragment to display relevant UI elements (and handle associated input) such
 * as the merchant name, address, phone number, etc. for a {@link Location}.
 */
public abstract class AbstractLocationDetailsFragment extends AbstractContentFragment {

    /**
     * The ID of the loader this fragment will initialize.
     */
    /* package */static final int loaderId = IdGenerator.generateId();

    /**
     * The key for the {@link Location} ID.
     */
    private static final String locationIdKey = ExtraKeys.getExtraKey(
            AbstractLocationDetailsFragment.class, "locationId");

    /**
     * Loads the {@link Location} shown by this fragment.
     */
    private final class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final Loader<Location> onCreateLoader(final int id, final Bundle args) {
            // The ID is stored as a long but selection arguments are strings, so for example 42
            // becomes "42" and the query reads "id = ?" bound to "42".
            final String locationId = Long.toString(getArguments().getLong(locationIdKey));

            // The selection matches the single row whose id column equals the location ID.
            return new LocationCursorLoader(ArgumentUtils.checkNotNull(getActivity()), String.format(
                    Locale.US, "%s = ?", "id"), new String[] { locationId });
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onLoadFinished(final Loader loader, final Object obj) {
            final Location location = (Location) obj;

            // A null result leaves the content hidden, as set in onViewCreated, and leaves both
            // buttons without listeners.
            if (location != null) {
                final AbstractLocationDetailsFragment fragment = AbstractLocationDetailsFragment.this;
                final View view = fragment.getView();
                final Context context = fragment.getActivity();

                final TextView name = ViewFinder.findViewById(view, R.id.levelup_location_name);
                final TextView address1 = ViewFinder.findViewById(view, R.id.levelup_location_address1);

                final String nameText = location.getName();

                // Without a name, the street address takes the name slot and the first address
                // line is hidden so the street address is not shown twice.
                if (TextUtils.isEmpty(nameText)) {
                    name.setText(location.getStreetAddress());
                    address1.setVisibility(View.GONE);
                } else {
                    name.setText(nameText);
                    address1.setVisibility(View.VISIBLE);
                    address1.setText(location.getStreetAddress());
                }

                // The extended address line is shown only when it has text.
                final TextView address2 = ViewFinder.findViewById(view, R.id.levelup_location_address2);
                final String locationLineTwo = location.getExtendedAddress();

                if (TextUtils.isEmpty(locationLineTwo)) {
                    address2.setVisibility(View.GONE);
                } else {
                    address2.setText(locationLineTwo);
                    address2.setVisibility(View.VISIBLE);
                }

                final TextView address3 = ViewFinder.findViewById(view, R.id.levelup_location_address3);

                // The third line joins locality, region and postal code through a string resource
                // format, so their order and separators come from resources.
                address3.setText(context.getString(R.string.levelup_locations_details_address2_format,
                        location.getLocality(), location.getRegion(), location.getPostalCode()));

                final TextView phone = ViewFinder.findViewById(view, R.id.levelup_location_phone);
                phone.setText(location.getPhone());

                final TextView hours = ViewFinder.findViewById(view, R.id.levelup_location_hours);
                final String hoursText = location.getHours();

                hours.setText(hoursText);
                // An empty or null hours value hides the hours view entirely.
                hours.setVisibility(TextUtils.isEmpty(hoursText) ? View.GONE : View.VISIBLE);

                final double locationLatitude = location.getLatitude();
                final double locationLongitude = location.getLongitude();

                final LatLng latLng = new LatLng(locationLatitude, locationLongitude);
                // The map fragment is found by the class-name tag it was added under in
                // onViewCreated; it is null when the maps resource flag is off.
                final SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag(
                        SupportMapFragment.class.getName());

                if (mapFragment != null) {
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap googleMap) {
                            // Toolbar and gestures are turned off so the map acts as a fixed
                            // preview of the location.
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            googleMap.getUiSettings().setAllGesturesEnabled(false);

                            googleMap.addMarker(new MarkerOptions().position(latLng));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            // The camera is centred on the marker first, then zoomed to level 15.
                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));
                        }
                    });
                }

                // One listener serves both buttons and dispatches on the clicked view's ID.
                final OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        switch (v.getId()) {
                            case android.R.id.button1:
                                String query = location.getStreetAddress();

                                // Only a null street address falls back to the merchant name; an
                                // empty string is still used as the query.
                                if (query == null) {
                                    query = location.getMerchantName();
                                }

                                final Uri mapsUri = MapUris.getMapUri(location.getLatitude(),
                                        location.getLongitude(), query);
                                final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
                                // The view intent is handed to the system so that an installed
                                // maps app can handle the map URI.
                                fragment.startActivity(mapsIntent);
                                break;
                            case android.R.id.button2:
                                final Uri directionsUri = MapUris.getDirectionsUri(location.getLatitude(),
                                        location.getLongitude());
                                final Intent directionsIntent = new Intent(Intent.ACTION_VIEW,
                                        directionsUri);
                                fragment.startActivity(directionsIntent);
                                break;
                            default:
                                // Do nothing.
                        }
                    }
                };

                ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(listener);
                ViewFinder.findViewById(view, android.R.id.button2).setOnClickListener(listener);
                // The content is revealed only after every view has been filled and both buttons
                // wired.
                fragment.setContentShown(true);
            }
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
            // Not necessary.
        }

    }

    /**
     * Set the location ID for this fragment.
     *
     * @param args The arguments bundle to add the location ID to.
     * @param locationId The ID of the location to set as the argument.
     */
    public final void putLocationId(final Bundle args, final long locationId) {
        // The arguments are set before the key is written; onAttach later requires this key, so
        // this must be called before the fragment is attached.
        super.setArguments(args);
        args.putLong(locationIdKey, locationId);
    }

    @Override
    public final void onAttach(final Context activity) {
        super.onAttach(activity);

        // Both missing arguments and arguments without the key fail fast, before any loader is
        // created.
        if (getArguments() == null || !getArguments().containsKey(locationIdKey)) {
            throw new IllegalArgumentException("location_id is required");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLoader reuses an existing loader with this ID, so a recreated fragment receives the
        // last result instead of starting a new query.
        getLoaderManager().initLoader(loaderId, null, new LocationLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager attaches it.
        return inflater.inflate(R.layout.levelup_fragment_location_details, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The content stays hidden until onLoadFinished has a location to show.
        setContentShown(false);

        // The map is added only on first creation; after a restore the child fragment manager
        // brings back the existing map fragment, so adding another would duplicate it.
        if (savedInstanceState == null
                && getResources().getBoolean(R.bool.levelup_is_google_maps_enabled)) {
            final FragmentManager fragmentManager = getChildFragmentManager();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.levelup_location_map, SupportMapFragment.newInstance(),
                            SupportMapFragment.class.getName()).commit();

            // Running the transaction at once lets findFragmentByTag in onLoadFinished see the map
            // fragment even if the load finishes right away.
            fragmentManager.executePendingTransactions();
        }
    }
}
