package com.meldelia.levelup.core.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

/**
 * Adds the app's identity and the device to the body of a device registration.
 */
public final class RequestHelper {

    /**
     * Adds the app that registers, as {@link RequestBodyHelper#addContextProperties} does.
     *
     * @param context the context.
     * @param object the object to add to.
     */
    public static void addIdentity(@NonNull final Context context,
            @NonNull final JsonObject object) {
        RequestBodyHelper.addContextProperties(context, object);
    }

    /**
     * Adds the device, as {@link RequestBodyHelper#addDeviceProperties} does.
     *
     * @param context the context.
     * @param body the body to add to.
     */
    public static void addPayload(@NonNull final Context context, @NonNull final JsonObject body) {
        RequestBodyHelper.addDeviceProperties(context, body);
    }

    private RequestHelper() {
        throw new UnsupportedOperationException();
    }
}
