/*
 * Holds a claimed campaign's id and credited value, and writes them to a Parcel and reads them
 * back in one fixed order: the id first, then the value.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A claimed campaign: the campaign and the value it credited.
 */
@Data
public final class Claim implements Parcelable {

    private final long campaignId;

    /**
     * The value credited ({@code value_amount}); may be null.
     */
    private final MonetaryValue value;

    public static final Creator<Claim> CREATOR = new Creator<Claim>() {
        @Override
        public Claim createFromParcel(final Parcel source) {
            // Reads in the order writeToParcel writes: the long id, then the value, loaded with
            // MonetaryValue's class loader.
            return new Claim(source.readLong(),
                    source.<MonetaryValue>readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public Claim[] newArray(final int size) {
            return new Claim[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any change to this order must also be made in CREATOR.
        dest.writeLong(campaignId);
        dest.writeParcelable(value, flags);
    }
}
