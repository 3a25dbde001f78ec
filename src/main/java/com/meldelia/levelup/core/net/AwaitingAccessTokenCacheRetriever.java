package com.meldelia.levelup.core.net;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.AccessToken;

/**
 * An {@link AccessTokenCacheRetriever} that waits a while for a token to be stored (for example
 * while a login is finishing) before giving up. Called off the main thread.
 */
public final class AwaitingAccessTokenCacheRetriever extends AccessTokenCacheRetriever {

    /**
     * Parcelable creator.
     */
    public static final Creator<AwaitingAccessTokenCacheRetriever> CREATOR =
            new Creator<AwaitingAccessTokenCacheRetriever>() {
                @Override
                public AwaitingAccessTokenCacheRetriever createFromParcel(final Parcel in) {
                    return new AwaitingAccessTokenCacheRetriever();
                }

                @Override
                public AwaitingAccessTokenCacheRetriever[] newArray(final int size) {
                    return new AwaitingAccessTokenCacheRetriever[size];
                }
            };

    /**
     * How long to wait for a token, in milliseconds.
     */
    private static final long WAIT_MILLIS = 5000;

    /**
     * How often to look for a token while waiting, in milliseconds.
     */
    private static final long POLL_MILLIS = 100;

    @Nullable
    @Override
    public AccessToken getAccessToken(@NonNull final Context context) {
        final long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        AccessToken token = super.getAccessToken(context);
        while (null == token && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            token = super.getAccessToken(context);
        }
        return token;
    }
}
