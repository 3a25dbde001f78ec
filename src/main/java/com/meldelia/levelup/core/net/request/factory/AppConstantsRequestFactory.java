package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

/**
 * Builds the request for the app's constants, {@code GET v15/apps/<app id>}.
 */
public final class AppConstantsRequestFactory {

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public AppConstantsRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @param baseUrl the API's base URL.
     * @param appId the app's id.
     * @return the request for the app's constants.
     */
    @NonNull
    public AbstractRequest newAppConstantsRequest(@NonNull final String baseUrl,
            final int appId) {
        final Uri url = Uri.parse(baseUrl).buildUpon().appendPath("v15").appendPath("apps")
                .appendPath(Integer.toString(appId)).build();
        return new LevelUpRequest(context, HttpMethod.GET, url, accessTokenRetriever);
    }
}
