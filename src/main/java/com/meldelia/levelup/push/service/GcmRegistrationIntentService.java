/*
 * Registers this device for push messages. When Google Play services is available, it gets an
 * instance-ID token for the configured sender id and, if the token is not empty, passes an
 * authenticated POST to the v15 gcm_devices endpoint to SilentNetworkRequestService.
 * onHandleIntent runs on the IntentService worker thread, so the blocking token call is made off
 * the main thread.
 */
package com.meldelia.levelup.push.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.RequestHelper;
import com.meldelia.levelup.core.net.request.builder.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.builder.AuthenticatedRequestBuilder;
import com.meldelia.levelup.core.service.SilentNetworkRequestService;
import com.meldelia.levelup.core.util.intent.IntentSafety;
import com.meldelia.levelup.push.PushResources;

import java.io.IOException;

/**
 * Service used to subscribe to push messages.
 */
public final class GcmRegistrationIntentService extends IntentService {

    /**
     * Tag for debugging.
     */
    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();

    /**
     * Create a new {@link GcmRegistrationIntentService}.
     */
    public GcmRegistrationIntentService() {
        // The tag also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent, or one that IntentSafety judges unsafe, is dropped before any other work
        // is done.
        if (null == intent || IntentSafety.isUnsafe(intent)) {
            return;
        }

        // Any result other than SUCCESS, such as Play services missing or out of date, skips
        // registration without logging anything.
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean playServicesAvailable = com.google.android.gms.common.ConnectionResult.SUCCESS
                == resultCode;

        try {
            if (playServicesAvailable) {
                final InstanceID instanceID = InstanceID.getInstance(this);
                final String senderId = getString(PushResources.string.levelup_gcm_sender_id);

                // Only IOException is caught below, so this exception escapes onHandleIntent
                // instead of being logged.
                if (TextUtils.isEmpty(senderId)) {
                    throw new IllegalStateException("@string/levelup_gcm_sender_id is not set in "
                            + "res/values/strings_api_keys.xml");
                }

                // This is a blocking network call; an IOException here goes to the catch block and
                // nothing is sent.
                final String token = instanceID.getToken(senderId, "GCM", null);

                // A null or empty token means no request is built.
                if (!TextUtils.isEmpty(token)) {

                    final ApiRequestBuilder requestBuilder = new AuthenticatedRequestBuilder(this,
                            new AccessTokenCacheRetriever());
                    final JsonObject content = new JsonObject();
                    content.addProperty("registration_id", token);
                    RequestHelper.addIdentity(requestBuilder.context, content);

                    // The body nests the token object under gcm_device: {"gcm_device":
                    // {"registration_id": token, ...}}, with whatever addIdentity added alongside
                    // the token.
                    final JsonObject serviceUri = new JsonObject();
                    serviceUri.add("gcm_device", content);
                    RequestHelper.addPayload(requestBuilder.context, serviceUri);

                    // The access-token retriever from the authenticated builder travels with the
                    // request.
                    final LevelUpRequest request = new LevelUpRequest(requestBuilder.context,
                            HttpMethod.POST,
                            "v15",
                            "gcm_devices",
                            null,
                            new JsonElementRequestBody(serviceUri),
                            requestBuilder.accessTokenRetriever);

                    SilentNetworkRequestService
                            .startRequest(this, request);
                }
            }
        } catch (final IOException e) {
            // The token could not be obtained; nothing is registered.
            Log.e(TAG, "Failed to obtain GCM registration token", e);
        }
    }
}
