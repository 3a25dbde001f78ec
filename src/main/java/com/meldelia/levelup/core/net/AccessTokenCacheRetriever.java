/*
 * Reads the access token stored in the content provider's oauths table; it holds no state, so
 * parceling writes nothing and the creator builds a new instance. getAccessToken asks for three
 * columns, takes the first row only, and keeps absent user or merchant ids as null.
 */
package com.meldelia.levelup.core.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.AccessToken;
import com.meldelia.levelup.core.storage.provider.ProviderContract;

/**
 * Retrieves the access token stored by the last login (the {@code oauths} table).
 */
public class AccessTokenCacheRetriever implements AccessTokenRetriever {

    /**
     * Parcelable creator.
     */
    public static final Creator<AccessTokenCacheRetriever> CREATOR =
            new Creator<AccessTokenCacheRetriever>() {
                @Override
                public AccessTokenCacheRetriever createFromParcel(final Parcel in) {
                    // Nothing was written to the parcel, so a fresh instance is all there is to
                    // restore.
                    return new AccessTokenCacheRetriever();
                }

                @Override
                public AccessTokenCacheRetriever[] newArray(final int size) {
                    return new AccessTokenCacheRetriever[size];
                }
            };

    /**
     * @param context the context.
     * @return the URI of the {@code oauths} table.
     */
    @NonNull
    public static Uri getOauthsUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("oauths").build();
    }

    @Nullable
    @Override
    public AccessToken getAccessToken(@NonNull final Context context) {
        // The column order fixes the indexes 0, 1 and 2 read below.
        final Cursor cursor = context.getContentResolver().query(getOauthsUri(context),
                new String[] { "oauth_token", "user_id", "merchant_id" }, null, null, null);
        // A null cursor means the query could not run, which is treated as no token.
        if (null == cursor) {
            return null;
        }
        try {
            // An empty table means no login has stored a token yet.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Without the isNull checks, getLong would turn a missing id into 0.
            return new AccessToken(cursor.getString(0), cursor.isNull(1) ? null : cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getLong(2));
        } finally {
            // Closes the cursor on every path, including the early return for an empty table.
            cursor.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
