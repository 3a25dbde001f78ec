package com.meldelia.levelup.core.net;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

/**
 * Adds what the server is told about the app and the device to a request body.
 */
public final class RequestBodyHelper {

    /**
     * Adds the app that sends the request: {@link RequestUtils#PARAM_CLIENT_ID}.
     *
     * @param context the context.
     * @param body the body to add to.
     */
    public static void addContextProperties(@NonNull final Context context,
            @NonNull final JsonObject body) {
        body.addProperty(RequestUtils.PARAM_CLIENT_ID, context.getPackageName());
    }

    /**
     * Adds the device: {@code device_model} and {@code os_version}.
     *
     * @param context the context.
     * @param body the body to add to.
     */
    public static void addDeviceProperties(@NonNull final Context context,
            @NonNull final JsonObject body) {
        body.addProperty("device_model", Build.MODEL);
        body.addProperty("os_version", Build.VERSION.RELEASE);
    }

    private RequestBodyHelper() {
        throw new UnsupportedOperationException();
    }
}
