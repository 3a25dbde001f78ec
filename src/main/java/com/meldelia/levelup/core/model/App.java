package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * The public information of an app built on the API, such as one asking for permissions.
 */
@Data
public final class App implements Parcelable {

    @RequiredField
    private final String name;

    private final String description;

    /**
     * The URL of the app's logo, or null.
     */
    private final String imageUrl;

    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(final Parcel source) {
            return new App(source.readString(), source.readString(), source.readString());
        }

        @Override
        public App[] newArray(final int size) {
            return new App[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imageUrl);
    }
}
