/*
 * Builds a Volley JSON request that fetches the credit of one nearby location, and is meant to be
 * paired with a listener such as LocationCreditListener. A LevelUpRequest is built only to work
 * out the URL and the headers. The JsonObjectRequest that is returned is the one that goes on the
 * queue.
 */
package com.meldelia.levelup.ui.credit;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.LocationCreditRequestBuilder;
import com.meldelia.levelup.core.util.EndpointUtils;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.Map;

import org.json.JSONObject;

/**
 * Factory to create requests for location credit.
 */
public final class LocationCreditRequestFactory {

    /**
     * Create a Location Credit request.
     *
     * @param context the application context
     * @param location the location associated the request
     * @param listener the callback to be run on a successful response
     * @return the request
     */
    public JsonObjectRequest createCreditRequest(final Context context,
            final ProximateLocation location,
            final Response.Listener<JSONObject> listener) {
        final ApiRequestBuilder apiRequestBuilder = new LocationCreditRequestBuilder(context,
                new AccessTokenCacheRetriever());
        // The path carries the location ID; for example, ID 42 gives "locations/42/credit" before
        // EndpointUtils.prepare runs.
        final String endpoint = EndpointUtils.prepare(String.format(
                "locations/%s/credit", Long.toString(location.location.getId())));
        final AbstractRequest request = new LevelUpRequest(apiRequestBuilder.context,
                HttpMethod.GET, "v15", endpoint, null, null,
                apiRequestBuilder.accessTokenRetriever);
        final String url;
        // If the URL cannot be built, the checked exception is rethrown unchecked, so the caller
        // gets an exception rather than a request without a URL.
        try {
            url = request.getUrl().toString();
        } catch (final AbstractRequest.RequestException e) {
            throw new RuntimeException(e);
        }

        // No error listener is passed, so only successful responses reach the given listener.
        final JsonObjectRequest lvRequest =
                new JsonObjectRequest(url, listener, null) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers come from the LevelUpRequest each time Volley asks for them, so
                        // the access token is read at send time, not at creation time.
                        return request.getRequestHeaders(context);
                    }
                };
        // Tagging with the listener lets callers cancel every request tied to that listener
        // through the queue's cancelAll(tag).
        lvRequest.setTag(listener);
        return lvRequest;
    }
}
