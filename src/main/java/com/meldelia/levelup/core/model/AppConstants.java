package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import lombok.Data;

/**
 * The app's configuration from the API ({@code {"app": {...}}}). The fields and the constructor
 * follow the columns of the {@code app_constants} table; {@code merchant_ids} is
 * {@link #getDisplayMerchantIds()}.
 */
@Data
public final class AppConstants implements Parcelable {

    private final String androidDeeplinkPrefix;

    /**
     * Free string attributes such as {@code loyalty_campaign_id}; may be null.
     */
    private final Map<String, String> customAttributes;

    private final String description;

    /**
     * The merchants the app shows, the first one being its own; may be null.
     */
    private final int[] displayMerchantIds;

    private final long id;

    private final String imageUrl;

    private final String iosDeeplinkPrefix;

    private final String menuUrl;

    private final String name;

    /**
     * The online-ordering URL template, with {@code %@}/{@code $@} placeholders.
     */
    private final String onlineOrderUrl;

    private final String windowsDeeplinkPrefix;

    public static final Creator<AppConstants> CREATOR = new Creator<AppConstants>() {
        @Override
        public AppConstants createFromParcel(final Parcel source) {
            final String androidDeeplinkPrefix = source.readString();
            //noinspection unchecked
            final Map<String, String> customAttributes =
                    source.readHashMap(String.class.getClassLoader());
            final String description = source.readString();
            final int[] displayMerchantIds = source.createIntArray();
            final long id = source.readLong();
            final String imageUrl = source.readString();
            final String iosDeeplinkPrefix = source.readString();
            final String menuUrl = source.readString();
            final String name = source.readString();
            final String onlineOrderUrl = source.readString();
            final String windowsDeeplinkPrefix = source.readString();
            return new AppConstants(androidDeeplinkPrefix, customAttributes, description,
                    displayMerchantIds, id, imageUrl, iosDeeplinkPrefix, menuUrl, name,
                    onlineOrderUrl, windowsDeeplinkPrefix);
        }

        @Override
        public AppConstants[] newArray(final int size) {
            return new AppConstants[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in {@link #CREATOR} must match this field for field.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(androidDeeplinkPrefix);
        dest.writeMap(customAttributes);
        dest.writeString(description);
        dest.writeIntArray(displayMerchantIds);
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeString(iosDeeplinkPrefix);
        dest.writeString(menuUrl);
        dest.writeString(name);
        dest.writeString(onlineOrderUrl);
        dest.writeString(windowsDeeplinkPrefix);
    }
}
