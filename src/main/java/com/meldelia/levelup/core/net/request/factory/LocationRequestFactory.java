package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.ContextDataRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests for locations.
 */
public final class LocationRequestFactory extends ApiRequestBuilder {

    @Nullable
    private final ContextDataRetriever contextData;

    @Nullable
    private final android.location.Location location;

    @Nullable
    private final Uri pageUri;

    /**
     * @param context the context.
     */
    public LocationRequestFactory(@NonNull final Context context) {
        this(context, new AccessTokenCacheRetriever(), null, null, null);
    }

    /**
     * @param context the context.
     * @param accessTokenRetriever the token's retriever.
     * @param contextData the app's data for the locations request, or null.
     * @param location the device's location, or null.
     * @param pageUri the page of locations to get, or null for the first one.
     */
    public LocationRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever,
            @Nullable final ContextDataRetriever contextData,
            @Nullable final android.location.Location location, @Nullable final Uri pageUri) {
        super(context, accessTokenRetriever);
        this.contextData = contextData;
        this.location = location;
        this.pageUri = pageUri;
    }

    /**
     * @param locationId the location's id.
     * @return {@code GET v15/locations/{id}}.
     */
    @NonNull
    public AbstractRequest newLocationRequest(final long locationId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "locations/" + locationId, null,
                null, accessTokenRetriever);
    }

    /**
     * @return the page of the app's locations, nearest first when the device's location is known:
     *         {@code GET v15/apps/<app id>/locations?lat=&lng=}, or the page URI given.
     */
    @NonNull
    public AbstractRequest buildLocationsRequest() {
        if (null != pageUri) {
            return new LevelUpRequest(context, HttpMethod.GET, pageUri, accessTokenRetriever);
        }
        final ContextDataRetriever data =
                null == contextData ? new ContextDataRetriever(context) : contextData;
        final Map<String, String> query = new HashMap<String, String>();
        data.putStandardParams(query);
        if (null != location) {
            query.put("lat", Double.toString(location.getLatitude()));
            query.put("lng", Double.toString(location.getLongitude()));
        }
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                "apps/" + data.getAppId() + "/locations", query, null, accessTokenRetriever);
    }
}
