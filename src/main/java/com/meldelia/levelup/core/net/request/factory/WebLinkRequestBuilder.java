package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;

/**
 * Builds the requests for a location's web links, sent with the cached access token.
 */
public final class WebLinkRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     */
    public WebLinkRequestBuilder(@NonNull final Context context) {
        super(context, new AccessTokenCacheRetriever());
    }
}
