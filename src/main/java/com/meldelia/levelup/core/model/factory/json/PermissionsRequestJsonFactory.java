package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.PermissionsRequest;

/**
 * Reads a {@link PermissionsRequest} from {@code {"permissions_request": {"id", "app_id", "state",
 * "description", "accept_text", "reject_text", "permissions": [{"description", "keyname"}]}}}.
 */
public final class PermissionsRequestJsonFactory {

    /**
     * @param json the wrapped permissions request.
     * @return the permissions request.
     * @throws com.google.gson.JsonParseException if the text holds no permissions request.
     */
    @NonNull
    public PermissionsRequest from(@NonNull final String json) {
        return ModelGson.fromWrapped(json, "permissions_request", PermissionsRequest.class);
    }
}
