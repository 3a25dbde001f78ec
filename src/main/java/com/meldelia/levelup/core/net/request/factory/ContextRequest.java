package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.NetworkInfoProvider;
import com.meldelia.levelup.ui.util.LevelUpKeyProvider;

/**
 * The paged list of all the app's locations, whatever the device location.
 */
public final class ContextRequest extends LocationListRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     * @param networkInfoProvider the device's network information.
     */
    public ContextRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever,
            @NonNull final NetworkInfoProvider networkInfoProvider) {
        super(context, accessTokenRetriever, networkInfoProvider,
                LevelUpKeyProvider.getAppId(context), null);
    }
}
