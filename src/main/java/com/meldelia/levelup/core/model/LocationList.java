package com.meldelia.levelup.core.model;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A list of {@link Location}s that can be parcelled, e.g. as a worker's result.
 */
public final class LocationList extends ParcelableArrayList<Location> {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<LocationList> CREATOR =
            creator(LocationList.class, Location.CREATOR, LocationList::new);

    /**
     * @param locations the locations, copied.
     */
    public LocationList(@NonNull final List<Location> locations) {
        super(locations);
    }
}
