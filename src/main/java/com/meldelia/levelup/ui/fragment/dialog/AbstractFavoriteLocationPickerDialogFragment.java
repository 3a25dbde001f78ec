package com.meldelia.levelup.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.LocationLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to show when editing a user's favorite locations.
 */
public abstract class AbstractFavoriteLocationPickerDialogFragment extends DialogFragment {

    /**
     * The argument bundle key for the favorite location that's been picked.
     */
    private static final String favoriteLocationKey = ExtraKeys.getExtraKey(
            AbstractFavoriteLocationPickerDialogFragment.class, "mFavoriteLocation");

    /**
     * The argument bundle key for the list of locations currently available.
     */
    private static final String locationsKey = ExtraKeys.getExtraKey(
            AbstractFavoriteLocationPickerDialogFragment.class, "mLocations");

    /**
     * The favorite location for this session. Set in onCreate
     */
    private Location favoriteLocation;

    /**
     * The list of all locations. Set in onCreate.
     */
    private ArrayList<Location> locations;

    /**
     * The locations shown, those with a label, in the order of their rows.
     */
    private final List<Location> shownLocations = new ArrayList<Location>();

    /**
     * Set the favorite location and locations in the provided bundle.
     * 
     * @param arguments the argument bundle in which to set the favorite location.
     * @param favoriteLocation the favorite location to set.
     * @param locations the list of locations currently available.
     */
    public final void putFavoriteLocation(final Bundle arguments, final Location favoriteLocation,
            final ArrayList<Location> locations) {
        // The bundle is given to setArguments first and filled in afterwards; a null bundle fails
        // at the first put.
        super.setArguments(arguments);

        arguments.putParcelable(favoriteLocationKey, favoriteLocation);
        arguments.putParcelableArrayList(locationsKey, locations);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // favoriteLocation may be null, and then no row is checked.
            favoriteLocation = arguments.getParcelable(favoriteLocationKey);
            locations = arguments.getParcelableArrayList(locationsKey);
        } else {
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<String> locationLabels = new ArrayList<String>();
        // Locations whose label is empty are left out of the list shown.
        shownLocations.clear();
        for (Location loc : locations) {
            if (!TextUtils.isEmpty(LocationLabels.getLabel(loc, getActivity()))) {
                locationLabels.add(LocationLabels.getLabel(loc, getActivity()));
                shownLocations.add(loc);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, locationLabels);
        // -1 leaves no row checked. It also stays -1 when the favorite has an empty label or
        // equals no entry.
        int favorite = -1;
        if (favoriteLocation != null && !TextUtils.isEmpty(LocationLabels.getLabel(
                favoriteLocation, getActivity()))) {
            for (Location loc : locations) {
                if (loc.equals(favoriteLocation)) {
                    // indexOf returns the first equal entry, so duplicates map to the first one.
                    favorite = shownLocations.indexOf(loc);
                }
            }
        }

        builder.setSingleChoiceItems(adapter, favorite, new LocationClickListener());

        builder.setTitle(getString(AppResources.StringIds.levelup_favorite_location_picker_dialog_title));

        return builder.create();
    }

    /**
     * Called when the user has selected a location.
     * 
     * @param location the location selected.
     */
    protected abstract void onLocationPicked(Location location);

    /**
     * Keeps track of location clicks.
     */
    private final class LocationClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // An index at or beyond the list size reports no location, but the call below still
            // runs.
            if (which < shownLocations.size()) {
                onLocationPicked(shownLocations.get(which));
            }
            dismiss();
        }
    }
}
