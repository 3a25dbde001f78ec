/*
 * Checks the user in at a beacon when a beacon discovery broadcast arrives. onReceive returns
 * early on null or unsafe intents, on any other action, and when either beacon ID is missing.
 * Otherwise it builds a JSON body holding the two IDs plus context and device properties. It then
 * passes a POST to "beacon_checkins" to SilentNetworkRequestService.startRequest.
 */
package com.meldelia.levelup.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestBodyHelper;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.BeaconCheckinRequestBuilder;
import com.meldelia.levelup.core.service.SilentNetworkRequestService;
import com.meldelia.levelup.core.util.intent.IntentSafety;

/**
 * A beacon discovered receiver checks in with the server.
 */
public final class BeaconDiscoveredReceiver extends BroadcastReceiver {
    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent sentIntent) {
        // Verify that the intent is safe for us to open.
        if ((sentIntent == null) || IntentSafety.isUnsafe(sentIntent)) {
            return;
        }

        // Only handle beacon discovery broadcasts
        final String action = sentIntent.getAction();
        if (!"com.meldelia.levelup.beacon.intent.action.BEACON_DISCOVERED".equals(action)) {
            return;
        }

        // Skip if we didn't find both major and minor ids
        final String majorId =
                sentIntent.getStringExtra("com.meldelia.levelup.beacon.intent.extra.MAJOR_ID");
        final String minorId =
                sentIntent.getStringExtra("com.meldelia.levelup.beacon.intent.extra.MINOR_ID");
        // getStringExtra returns null for an extra of a different type, so an ID sent as a number
        // is treated as missing and no check-in is sent.
        if ((majorId == null) || (minorId == null)) {
            return;
        }

        // Fire off a request
        final ApiRequestBuilder builder =
                new BeaconCheckinRequestBuilder(context, new AccessTokenCacheRetriever());
        // The body takes the form {"beacon": {"major_id": "12", "minor_id": "7"}} for major ID 12
        // and minor ID 7.
        final JsonObject beacon = new JsonObject();
        beacon.addProperty("major_id", majorId);
        beacon.addProperty("minor_id", minorId);
        final JsonObject body = new JsonObject();
        body.add("beacon", beacon);
        // Context and device properties are added to the top-level object, next to "beacon", not
        // inside it.
        RequestBodyHelper.addContextProperties(builder.context, body);
        RequestBodyHelper.addDeviceProperties(builder.context, body);

        // The request is created with the builder's context and access token retriever, so it uses
        // the same credentials as other check-in requests built this way.
        SilentNetworkRequestService.startRequest(
                context,
                new LevelUpRequest(builder.context, HttpMethod.POST, "v15", "beacon_checkins",
                        null, new JsonElementRequestBody(body), builder.accessTokenRetriever));
    }
}
