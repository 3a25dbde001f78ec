package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.AbstractLocationDetailsFragment;

/**
 * Activity used to display a store/merchant's details.
 */
public class LocationDetailsActivity extends BaseDrawerActivity {

    /**
     * {@link AbstractLocationDetailsFragment} implementation.
     */
    public static final class LocationDetailsFragment extends AbstractLocationDetailsFragment {
    }

    /**
     * Extra key for the {@link Location} object to display.
     */
    private static final String locationExtra =
            ExtraKeys.getExtraKey(LocationDetailsActivity.class,
                    "location");

    /**
     * The key that will be used to store ("put") a {@link Location} into the passed intent and also
     * to retrieve that Location from the intent.
     * 
     * @param intent the {@link Intent} in which to put a {@link Location} using the
     *        {@code LocationDetailsActivity} key.
     * @param location the Location to place in the intent.
     */
    public static void putLocationExtra(final Intent intent, final Location location) {
        intent.putExtra(locationExtra, location);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_location_details);
        setTitle(R.string.levelup_title_location_details);

        // The location extra is required. Without it, start-up fails here instead of later when
        // the id is read.
        if (!getIntent().hasExtra(locationExtra)) {
            throw new IllegalArgumentException("location cannot be null");
        }

        if (null == savedInstanceState) {
            // Only add the fragment when starting for the first time.

            final long locationId =
                    ((Location) getIntent().getParcelableExtra(locationExtra)).getId();

            // Only the location's id is handed to the fragment, not the whole Location.
            final LocationDetailsFragment locationDetailsFragment = new LocationDetailsFragment();
            locationDetailsFragment
                    .putLocationId(new Bundle(), locationId);

            // Tagged with the fragment's class name so it can be found later. On recreation it is
            // not added again.
            getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.levelup_activity_content,
                            locationDetailsFragment,
                            locationDetailsFragment.getClass().getName())
                    .commit();
        }
    }
}
