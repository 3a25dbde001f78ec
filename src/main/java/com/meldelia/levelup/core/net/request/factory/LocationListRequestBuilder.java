package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.NetworkInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The paged list of the app's locations: {@code GET v15/apps/{app id}/locations}, with
 * {@code lat} and {@code lng} when the device location is known (the server then lists the
 * nearest first). Later pages are the URIs the answers give.
 */
public class LocationListRequestBuilder implements Request {

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    private final long appId;

    @Nullable
    private final Location location;

    @Nullable
    private Uri pageUri;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     * @param networkInfoProvider the device's network information.
     * @param appId the app's id.
     * @param location the device location, or null if unknown.
     */
    public LocationListRequestBuilder(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever,
            @NonNull final NetworkInfoProvider networkInfoProvider, final long appId,
            @Nullable final Location location) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
        this.appId = appId;
        this.location = location;
    }

    @Override
    public final void setPageUri(@Nullable final Uri uri) {
        pageUri = uri;
    }

    @NonNull
    @Override
    public final AbstractRequest buildRequest(@Nullable final Uri uri) {
        final Uri page = null == uri ? pageUri : uri;
        if (null != page) {
            return new LevelUpRequest(context, HttpMethod.GET, page, accessTokenRetriever);
        }
        Map<String, String> query = null;
        if (null != location) {
            query = new HashMap<String, String>();
            query.put("lat", Double.toString(location.getLatitude()));
            query.put("lng", Double.toString(location.getLongitude()));
        }
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                "apps/" + appId + "/locations", query, null, accessTokenRetriever);
    }
}
