package com.meldelia.levelup.core.net.request.builder;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds requests for locations.
 */
public final class LocationRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context; the requests carry the cached access token.
     */
    public LocationRequestBuilder(@NonNull final Context context) {
        this(context, new AccessTokenCacheRetriever());
    }

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     */
    public LocationRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param locationId the location's id.
     * @return the request for the location ({@code GET v15/locations/<id>}).
     */
    @NonNull
    public AbstractRequest getLocation(final long locationId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "locations/" + locationId, null,
                null, accessTokenRetriever);
    }

    /**
     * @param appId the id of the app whose locations are listed.
     * @param location the device's location, or null.
     * @return the request for the first page of the app's locations, nearest first
     * ({@code GET v15/apps/<app id>/locations?lat=&lng=}).
     */
    @NonNull
    public AbstractRequest forNearbyLocations(final long appId, @Nullable final Location location) {
        Map<String, String> query = null;
        if (null != location) {
            query = new HashMap<String, String>();
            query.put("lat", Double.toString(location.getLatitude()));
            query.put("lng", Double.toString(location.getLongitude()));
        }
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "apps/" + appId + "/locations",
                query, null, accessTokenRetriever);
    }
}
