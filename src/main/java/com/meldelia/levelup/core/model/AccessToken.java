package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NonNull;

/**
 * An API access token and the user and merchant it belongs to. Stored in the {@code oauths}
 * table ({@code oauth_token}, {@code user_id}, {@code merchant_id}).
 */
@Data
public final class AccessToken implements Parcelable {

    /**
     * The token sent with authenticated requests.
     */
    @NonNull
    private final String accessToken;

    /**
     * The user's id; null when the token has none.
     */
    private final Long userId;

    /**
     * The merchant's id; null for a user token.
     */
    private final Long merchantId;

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(final Parcel source) {
            return new AccessToken(source.readString(), (Long) source.readValue(null),
                    (Long) source.readValue(null));
        }

        @Override
        public AccessToken[] newArray(final int size) {
            return new AccessToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(accessToken);
        dest.writeValue(userId);
        dest.writeValue(merchantId);
    }
}
