package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.PermissionsRequest;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;

import java.util.Collections;
import java.util.Locale;

/**
 * Builds the requests on the user's permissions requests (apps asking for access to the
 * account).
 */
public final class PermissionStateRequestFactory {

    @NonNull
    private final Context context;

    @Nullable
    private final AccessTokenRetriever accessTokenRetriever;

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public PermissionStateRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        this.context = context.getApplicationContext();
        this.accessTokenRetriever = accessTokenRetriever;
    }

    /**
     * @return the request for the user's oldest pending permissions request,
     *         {@code GET v15/permissions_requests?state=pending}; its answer is empty when there
     *         is none.
     */
    @NonNull
    public AbstractRequest newPermissionStateRequest() {
        return new LevelUpRequest(context, HttpMethod.GET, "v15", "permissions_requests",
                Collections.singletonMap("state", "pending"), null, accessTokenRetriever);
    }

    /**
     * @param requestId the permissions request's id.
     * @return the request for that permissions request, {@code GET v15/permissions_requests/<id>}.
     */
    @NonNull
    public AbstractRequest newPermissionStateRequest(final long requestId) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                "permissions_requests/" + requestId, null, null, accessTokenRetriever);
    }

    /**
     * @param requestId the permissions request's id.
     * @param state the new state, {@link PermissionsRequest.State#ACCEPTED} or
     *        {@link PermissionsRequest.State#REJECTED}.
     * @return the request {@code PUT v15/permissions_requests/<id>} with
     *         {@code {"permissions_request":{"state":"accepted"}}}; the server answers 409 when the
     *         request is no longer pending.
     */
    @NonNull
    public AbstractRequest buildStateChangeRequest(final long requestId,
            @NonNull final PermissionsRequest.State state) {
        final JsonObject fields = new JsonObject();
        fields.addProperty("state", state.name().toLowerCase(Locale.US));
        final JsonObject body = new JsonObject();
        body.add("permissions_request", fields);
        return new LevelUpRequest(context, HttpMethod.PUT, "v15",
                "permissions_requests/" + requestId, null, new JsonElementRequestBody(body),
                accessTokenRetriever);
    }
}
