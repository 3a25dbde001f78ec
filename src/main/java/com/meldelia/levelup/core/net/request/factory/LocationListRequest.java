package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.request.builder.LocationRequestBuilder;

/**
 * Builds the request for the first page of an app's locations.
 */
public final class LocationListRequest extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public LocationListRequest(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param appId the id of the app whose locations are listed.
     * @param userLocation the device's location, or null.
     * @return the request for the first page, nearest first when the location is known.
     */
    @NonNull
    public AbstractRequest build(final long appId, @Nullable final Location userLocation) {
        return new LocationRequestBuilder(context, accessTokenRetriever)
                .forNearbyLocations(appId, userLocation);
    }
}
