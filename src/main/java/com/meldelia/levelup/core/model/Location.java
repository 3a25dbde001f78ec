package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A merchant's location, as the API returns it and the {@code locations} table keeps it. Equal
 * locations have equal fields.
 */
@Data
public final class Location implements Parcelable {

    private final long id;

    private final long merchantId;

    private final String merchantName;

    private final String name;

    private final String streetAddress;

    private final String extendedAddress;

    private final String locality;

    private final String region;

    private final String postalCode;

    private final String phone;

    private final String hours;

    private final double latitude;

    private final double longitude;

    /**
     * The menu for pickup orders; null if the location takes none.
     */
    private final String pickupMenuUrl;

    /**
     * The menu for delivery orders; null if the location delivers none.
     */
    private final String deliveryMenuUrl;

    /**
     * The ids of the location's categories ({@code categories}); empty if it has none.
     */
    private long[] categoryIds = new long[0];

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(final Parcel source) {
            final Location location = new Location(source.readLong(), source.readLong(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readDouble(), source.readDouble(), source.readString(),
                    source.readString());
            location.setCategoryIds(source.createLongArray());
            return location;
        }

        @Override
        public Location[] newArray(final int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeLong(merchantId);
        dest.writeString(merchantName);
        dest.writeString(name);
        dest.writeString(streetAddress);
        dest.writeString(extendedAddress);
        dest.writeString(locality);
        dest.writeString(region);
        dest.writeString(postalCode);
        dest.writeString(phone);
        dest.writeString(hours);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(pickupMenuUrl);
        dest.writeString(deliveryMenuUrl);
        dest.writeLongArray(categoryIds);
    }
}
