package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link Location}s that can be parcelled, e.g. as a worker's result.
 */
public final class LocationList extends ArrayList<Location> implements Parcelable {

    private static final long serialVersionUID = 1L;

    public static final Creator<LocationList> CREATOR = new Creator<LocationList>() {
        @Override
        public LocationList createFromParcel(final Parcel source) {
            final List<Location> locations = new ArrayList<Location>();
            source.readTypedList(locations, Location.CREATOR);
            return new LocationList(locations);
        }

        @Override
        public LocationList[] newArray(final int size) {
            return new LocationList[size];
        }
    };

    /**
     * @param locations the locations, copied.
     */
    public LocationList(@NonNull final List<Location> locations) {
        super(locations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }
}
