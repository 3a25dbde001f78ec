package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A carrier billing account being set up: its id and the carrier's lookup URL ({@code ev_url}),
 * which the server gives once it is ready.
 */
@Data
public final class CarrierAccount implements Parcelable {

    private final long id;

    /**
     * The carrier's lookup URL; null while the server prepares it.
     */
    private final String evUrl;

    public static final Creator<CarrierAccount> CREATOR = new Creator<CarrierAccount>() {
        @Override
        public CarrierAccount createFromParcel(final Parcel source) {
            return new CarrierAccount(source.readLong(), source.readString());
        }

        @Override
        public CarrierAccount[] newArray(final int size) {
            return new CarrierAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(evUrl);
    }
}
