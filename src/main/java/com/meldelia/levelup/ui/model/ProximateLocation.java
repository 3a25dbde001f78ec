/*
 * Pairs a Location with its distance and an optional credit amount, and can be passed as a
 * Parcelable. writeToParcel and the private parcel constructor share one field order: location,
 * distance, credit. equals and hashCode both use all three fields, so two instances that differ
 * only in credit are not equal.
 */
package com.meldelia.levelup.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.MonetaryValue;

/**
 * Models a location with its distance.
 */
public final class ProximateLocation implements Parcelable {
    /**
     * The distance to the location.
     */
    public final float distance;
    /**
     * The location.
     */
    public final Location location;
    /**
     * The public constructor always sets this to null; only the parcel constructor can give it a
     * value.
     */
    private final MonetaryValue credit;
    public static final Creator<ProximateLocation> CREATOR = new Creator<ProximateLocation>() {
        public ProximateLocation createFromParcel(final Parcel source) {
            return new ProximateLocation(source);
        }

        public ProximateLocation[] newArray(final int size) {
            return new ProximateLocation[size];
        }

    };

    /**
     * Create a proximate location.
     *
     * @param location the location to create a proximate location for.
     * @param distance the distance to the location
     */
    public ProximateLocation(final Location location, final float distance) {
        this.location = location;
        this.distance = distance;
        this.credit = null;
    }
    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing the order on one
     * side only would load values into the wrong fields.
     */
    private ProximateLocation(final Parcel source) {
        this.location = source.readParcelable(Location.class.getClassLoader());
        this.distance = source.readFloat();
        this.credit = source.readParcelable(MonetaryValue.class.getClassLoader());
    }

    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(location, flags);
        dest.writeFloat(distance);
        // writeParcelable accepts null, so a missing credit is written and read back as null.
        dest.writeParcelable(credit, flags);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // floatToIntBits turns the float into an int so the distance can take part in the hash.
        result = prime * result + Float.floatToIntBits(this.distance);
        result = prime * result + ((this.credit == null) ? 0 : credit.hashCode());
        // location is dereferenced with no null check, both here and in equals, so instances need
        // a non-null location.
        result = prime * result + this.location.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ProximateLocation other = (ProximateLocation)obj;
        // Credit is compared null-safely: two null credits match, but null against a value does
        // not.
        if (credit == null) {
            if (other.credit != null) {
                return false;
            }
        } else if (!credit.equals(other.credit)) {
            return false;
        }
        if (distance != other.distance) {
            return false;
        }
        if (!location.equals(other.location)) {
            return false;
        }
        return true;
    }
}
