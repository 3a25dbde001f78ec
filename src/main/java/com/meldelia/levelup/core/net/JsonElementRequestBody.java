/*
 * Wraps a Gson JSON tree as a request body sent as application/json, serialized again on each
 * getContent call.
 */
package com.meldelia.levelup.core.net;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;

/**
 * A JSON request body.
 */
public final class JsonElementRequestBody implements RequestBody {

    @NonNull
    private final JsonElement element;

    /**
     * @param element the body's JSON.
     */
    public JsonElementRequestBody(@NonNull final JsonElement element) {
        this.element = element;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getContent() {
        // Gives the tree's compact JSON text.
        return element.toString();
    }
}
