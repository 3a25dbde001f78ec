package com.meldelia.levelup.push.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.e;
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
import java.security.KeyPair;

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
        // IntentService uses TAG to name its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Null or unsafe intents are dropped before any Play Services work.
        if (null == intent || IntentSafety.isUnsafe(intent)) {
            return;
        }

        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean playServicesAvailable = com.google.android.gms.common.ConnectionResult.SUCCESS
                == resultCode;

        try {
            // Without Play Services nothing is registered and no error is raised.
            if (playServicesAvailable) {
                final InstanceID instanceID = InstanceID.getInstance(this);
                final String senderId = getString(PushResources.string.levelup_gcm_sender_id);

                // A missing sender id fails loudly; IllegalStateException is not caught by the
                // IOException handler below.
                if (TextUtils.isEmpty(senderId)) {
                    throw new IllegalStateException("@string/levelup_gcm_sender_id is not set in "
                            + "res/values/strings_api_keys.xml");
                }

                String token = null;
                boolean needToUpdateToken;
                String storedToken;
                String appVersion;
                Long storedTokenTime;

                // Token fetching must not run on the main thread; the IOException is caught below,
                // so registration is just skipped.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    throw new IOException("MAIN_THREAD");
                }

                // A stored token is reused unless the app version changed or it is older than a
                // week.
                appVersion = InstanceID.c.a("appVersion");
                if (appVersion != null && appVersion
                        .equals(InstanceID.h)) {
                    storedToken = InstanceID.c.a("lastToken");
                    if (storedToken == null) {
                        needToUpdateToken = true;
                    } else {
                        // lastToken holds a time in seconds; parseLong throws
                        // NumberFormatException on a non-numeric value, which the IOException
                        // handler does not catch.
                        storedTokenTime = Long.parseLong(storedToken);
                        // Compared in seconds: 604800 is 7 × 24 × 3600. A token stored 8 days ago
                        // (691200 s) is refreshed.
                        needToUpdateToken = System.currentTimeMillis() / 1000L - storedTokenTime
                                .longValue() > 604800L;
                    }
                } else {
                    needToUpdateToken = true;
                }

                // A recent token is used only if the store still holds one for this sender and the
                // GCM scope; otherwise a new one is requested.
                if (!needToUpdateToken) {
                    storedToken = InstanceID.c
                            .a(instanceID.f, senderId, "GCM");
                    if (storedToken != null) {
                        token = storedToken;
                    }
                }

                // Starts true; the checks below can only clear it.
                boolean shouldCache = true;
                if (token == null) {
                    final Bundle bundle = new Bundle();
                    if (bundle.getString("ttl") != null) {
                        shouldCache = false;
                    }

                    if ("jwt".equals(bundle.getString("type"))) {
                        shouldCache = false;
                    }

                    bundle.putString("scope", "GCM");
                    bundle.putString("sender", senderId);
                    String string;
                    // When f is empty, the sender id is used as the subtype.
                    if ("".equals(instanceID.f)) {
                        string = senderId;
                    } else {
                        string = instanceID.f;
                    }

                    // The subscription and subtype keys, plain and X- prefixed, are added only
                    // when legacy.register is absent.
                    if (!bundle.containsKey("legacy.register")) {
                        bundle.putString("subscription", senderId);
                        bundle.putString("subtype", string);
                        bundle.putString("X-subscription", senderId);
                        bundle.putString("X-subtype", string);
                    }

                    final e requester = InstanceID.d;
                    // A stored key pair is loaded first; a new one is created only if none is
                    // stored, with g set to the current time.
                    if (instanceID.e == null) {
                        instanceID.e = InstanceID.c.d(instanceID.f);
                    }

                    if (instanceID.e == null) {
                        instanceID.g = System.currentTimeMillis();
                        instanceID.e = InstanceID.c.a(instanceID.f,
                                instanceID.g);
                    }

                    final KeyPair keyPair = instanceID.e;
                    Intent regIntent = requester.a(bundle, keyPair);
                    // Requested once more when the first reply carries google.messenger.
                    if (regIntent != null && regIntent.hasExtra("google.messenger")) {
                        regIntent = requester.a(bundle, keyPair);
                    }

                    token = e.a(regIntent);

                    // Only a non-null token is cached, and only while shouldCache is still true.
                    if (token != null && shouldCache) {
                        InstanceID.c.a(instanceID.f, senderId, "GCM", token, InstanceID.h);
                    }
                }

                // The server is told only about a non-empty token; null or empty skips the
                // request.
                if (!TextUtils.isEmpty(token)) {

                    final ApiRequestBuilder requestBuilder = new AuthenticatedRequestBuilder(this,
                            new AccessTokenCacheRetriever());
                    final JsonObject content = new JsonObject();
                    content.addProperty("registration_id", token);
                    RequestHelper.addIdentity(requestBuilder.context, content);

                    final JsonObject serviceUri = new JsonObject();
                    serviceUri.add("gcm_device", content);
                    // Payload shape: {"gcm_device": {"registration_id": token, plus what
                    // addIdentity adds}}.
                    RequestHelper.addPayload(requestBuilder.context, serviceUri);

                    final LevelUpRequest request = new LevelUpRequest(requestBuilder.context,
                            HttpMethod.POST,
                            "v15",
                            "gcm_devices",
                            null,
                            new JsonElementRequestBody(serviceUri),
                            requestBuilder.accessTokenRetriever);

                    // Queued for a background service rather than sent on this thread.
                    SilentNetworkRequestService
                            .enqueue(this, request);
                }
            }
        } catch (final IOException e) {
            // The token could not be obtained; nothing is registered.
        }
    }
}
