package com.meldelia.levelup.core.net;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.AccessToken;

/**
 * Gives a request the access token it authenticates with. Parcelable so that it travels with its
 * request.
 */
public interface AccessTokenRetriever extends Parcelable {

    /**
     * @param context the context.
     * @return the access token, or null if there is none. Called off the main thread.
     */
    @Nullable
    AccessToken getAccessToken(Context context);
}
