package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * An error the API reports: {@code {"message": ..., "object": ..., "code": ...}}. Every field may
 * be null.
 */
@Data
public final class Error implements Parcelable {

    /**
     * Text to show the user.
     */
    private final String message;

    /**
     * The kind of object the error is about, for example "order".
     */
    private final String object;

    /**
     * The error code, for example "cart_invalid".
     */
    private final String code;

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(final Parcel source) {
            return new Error(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Error[] newArray(final int size) {
            return new Error[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        dest.writeString(object);
        dest.writeString(code);
    }
}
