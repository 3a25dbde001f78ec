/*
 * Adds a favorite-location field to the user-info form. The candidate locations come from a
 * LocationsLoader, and both that list and the chosen location are saved to and restored from the
 * instance state. readFavoriteLocation runs after either the user or the locations arrive and
 * resolves the favorite only once both are present and none is set yet. Tapping the field opens a
 * picker dialog as a child fragment, which hands its pick back to displayFavoriteLocation, and
 * buildUserRequest then adds the chosen id to the outgoing user request.
 */
package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.loader.LocationsLoader;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.LocationLabels;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.fragment.dialog.AbstractFavoriteLocationPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays/edits the favorite location.
 */
public abstract class AbstractUserInfoFavoriteLocationFragment extends
        AbstractUserInfoFragment {

    /**
     * Key for the saved locations.
     */
    private static final String locationsStateKey = ExtraKeys.getExtraKey(
            AbstractUserInfoFavoriteLocationFragment.class, "mLocations");

    /**
     * Key for the saved favorite location.
     */
    private static final String favoriteLocationStateKey = ExtraKeys.getExtraKey(
            AbstractUserInfoFavoriteLocationFragment.class, "mFavoriteLocation");

    /**
     * Loader ID for the Locations.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * Locations we can pick from.
     */
    private ArrayList<Location> locations;

    /**
     * Currently-active favorite Location.
     */
    private Location favoriteLocation;

    /**
     * The Loader Callbacks used to download the Locations we can pick from.
     */
    private final class LocationLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(final int id, final Bundle args) {
            return new LocationsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            @SuppressWarnings("unchecked")
            final List<Location> locations = (List<Location>) data;

            // A finishing activity gets no update from the loaded data.
            if (getActivity().isFinishing()) {
                return;
            }

            // Loaded locations, kept for debugging.

            if (locations != null) {
                // Copied into an ArrayList so it can be saved with putParcelableArrayList; then
                // the favorite is resolved in case the user arrived first.
                AbstractUserInfoFavoriteLocationFragment.this.locations = new ArrayList<Location>(
                        locations);
                readFavoriteLocation();
            }

            // Results are flagged as present even when the loader delivered null.
            setHasResults(true);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            // Intentionally blank.
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored favorite is non-null, so readFavoriteLocation will not overwrite it later.
        if (savedInstanceState != null) {
            locations = savedInstanceState.getParcelableArrayList(locationsStateKey);
            favoriteLocation = savedInstanceState.getParcelable(favoriteLocationStateKey);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewFinder.findViewById(getView(), AppResources.IdResources.levelup_user_favorite_location)
                  .setOnClickListener(new FavoriteLocationClickListener());

        // A restored favorite is shown right away, without waiting for the loader.
        if (favoriteLocation != null) {
            displayFavoriteLocation(favoriteLocation);
        }

        // initLoader reuses an existing loader for loaderId, so locations already loaded are
        // delivered again rather than fetched anew.
        getLoaderManager().initLoader(loaderId, null, new LocationLoaderCallbacks());
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Locations are saved only once loaded; the favorite is always written and may be null.
        if (locations != null) {
            outState.putParcelableArrayList(locationsStateKey, locations);
        }
        outState.putParcelable(favoriteLocationStateKey, favoriteLocation);
    }

    @Override
    protected AccessTokenRequest.Builder buildUserRequest() {
        final AccessTokenRequest.Builder fields = super.buildUserRequest();

        // The field is sent only when a favorite is chosen, as its id in decimal, for example 42
        // becomes "42".
        if (favoriteLocation != null) {
            fields.put("favorite_location",
                    String.valueOf(favoriteLocation.getId()));
        }

        return fields;
    }

    @Override
    protected void populateFields(final User user) {
        // Acts only while the user field is still null; readFavoriteLocation afterwards returns
        // early unless user has become non-null.
        if (this.user == null) {
            super.populateFields(user);

            readFavoriteLocation();
        }
    }

    /**
     * Reads the favorite Location out of custom_attributes.
     */
    private void readFavoriteLocation() {
        // Resolution needs both the user and the locations, and never replaces a favorite that is
        // already set.
        if (user == null) {
            return;
        } else if (locations == null) {
            return;
        } else if (favoriteLocation != null) {
            return;
        }

        final String locationId = user.getCustomAttributes()
                .get("favorite_location");

        // A missing or empty attribute leaves the favorite unset; otherwise the string is parsed
        // as a long and compared with each id, e.g. "42" matches the location whose id is 42.
        if (!TextUtils.isEmpty(locationId)) {
            // The loop does not stop at a match, so if several locations share the id, the last
            // one is kept.
            for (final Location location : locations) {
                if (location.getId() == Long.valueOf(locationId).longValue()) {
                    favoriteLocation = location;
                    displayFavoriteLocation(favoriteLocation);
                }
            }
        }
    }

    /**
     * Displays the favorite Location.
     *
     * @param location the Location to display.
     */
    private void displayFavoriteLocation(final Location location) {
        final TextView displayText = ViewFinder.findViewById(getView(),
                AppResources.IdResources.levelup_user_favorite_location);

        // The field is stored even when location is null, while the label text is only changed for
        // a non-null location.
        this.favoriteLocation = location;

        if (location != null) {
            displayText.setText(LocationLabels.getLabel(location, getActivity()));
        }
    }

    /**
     * Handles clicks to the favorite location.
     */
    private final class FavoriteLocationClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull final View view) {
            // Clicks are ignored until isReady returns true.
            if (!isReady()) {
                return;
            }

            final int viewId = view.getId();

            final int favoriteLocationId = AppResources.IdResources.levelup_user_favorite_location;

            if (favoriteLocationId == viewId) {
                showFavoriteLocationPicker();
            }
        }
    }

    /**
     * Shows the favorite location picker.
     */
    private void showFavoriteLocationPicker() {
        // The tag check keeps a second picker from opening while one is already attached.
        if (getChildFragmentManager()
                .findFragmentByTag(FavoriteLocationDialogFragmentImpl.class.getName()) == null) {
            final FavoriteLocationDialogFragmentImpl dialogFragment = new FavoriteLocationDialogFragmentImpl();

            // The picker receives the current favorite and the candidate list through a new
            // Bundle.
            dialogFragment.putFavoriteLocation(new Bundle(), favoriteLocation, locations);

            dialogFragment.show(getChildFragmentManager(),
                    FavoriteLocationDialogFragmentImpl.class.getName());
        }
    }

    /**
     * Implementation of the favorite location picker.
     */
    public static final class FavoriteLocationDialogFragmentImpl extends
            AbstractFavoriteLocationPickerDialogFragment {

        @Override
        protected void onLocationPicked(final Location location) {
            // The dialog is shown through the child fragment manager, so its parent fragment is
            // the favorite-location fragment that opened it.
            final AbstractUserInfoFavoriteLocationFragment target = (AbstractUserInfoFavoriteLocationFragment) getParentFragment();
            target.displayFavoriteLocation(location);
        }
    }

}
