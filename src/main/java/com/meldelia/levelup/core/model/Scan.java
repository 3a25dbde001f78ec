package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * A scanned or linked code waiting to be claimed: a row of the {@code scans} table.
 */
@Data
public final class Scan implements Parcelable {

    /**
     * The text of the code: a campaign code, or a link whose last path segment is one.
     */
    private final String data;

    public static final Creator<Scan> CREATOR = new Creator<Scan>() {
        @Override
        public Scan createFromParcel(final Parcel source) {
            return new Scan(source.readString());
        }

        @Override
        public Scan[] newArray(final int size) {
            return new Scan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(data);
    }
}
