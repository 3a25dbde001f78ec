/*
 * Holds one address of the user and carries it through parcels field by field. Gson maps the API's
 * lowercase type names through SerializedName, while the parcel holds the constant's name(), which
 * valueOf restores. CREATOR passes its reads straight into the constructor. Their order must
 * therefore match both writeToParcel and the field order of the constructor Lombok generates.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * An address of the user, such as a delivery address. Stored as a row of {@code user_addresses},
 * where {@code address_type} holds the type's name.
 */
@Data
public final class UserAddress implements Parcelable {

    /**
     * The kinds of addresses; the API sends the lowercase name ("delivery").
     */
    public enum AddressType {
        @SerializedName("delivery")
        DELIVERY
    }

    private final long id;

    @RequiredField
    private final AddressType addressType;

    private final String extendedAddress;

    private final double latitude;

    @RequiredField
    private final String locality;

    private final double longitude;

    @RequiredField
    private final String postalCode;

    @RequiredField
    private final String region;

    @RequiredField
    private final String streetAddress;

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(final Parcel source) {
            // Java evaluates arguments left to right, so the reads run in the write order: id,
            // type, extended address, latitude, locality, longitude, postal code, region, street.
            return new UserAddress(source.readLong(), AddressType.valueOf(source.readString()),
                    source.readString(), source.readDouble(), source.readString(),
                    source.readDouble(), source.readString(), source.readString(),
                    source.readString());
        }

        @Override
        public UserAddress[] newArray(final int size) {
            return new UserAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        // addressType must be non-null, because name() is called on it.
        dest.writeString(addressType.name());
        dest.writeString(extendedAddress);
        dest.writeDouble(latitude);
        dest.writeString(locality);
        dest.writeDouble(longitude);
        dest.writeString(postalCode);
        dest.writeString(region);
        dest.writeString(streetAddress);
    }
}
