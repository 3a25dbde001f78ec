package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * The answer of the registration check for an email that already has an account: the app the
 * account was made with ({@code app_name}) and a text about it ({@code description}).
 */
@Data
public final class Registration implements Parcelable {

    /**
     * The name of the app the account belongs to; may be null.
     */
    private final String appName;

    /**
     * A text to show with the login form; may be null.
     */
    private final String description;

    public static final Creator<Registration> CREATOR = new Creator<Registration>() {
        @Override
        public Registration createFromParcel(final Parcel source) {
            return new Registration(source.readString(), source.readString());
        }

        @Override
        public Registration[] newArray(final int size) {
            return new Registration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(appName);
        dest.writeString(description);
    }
}
