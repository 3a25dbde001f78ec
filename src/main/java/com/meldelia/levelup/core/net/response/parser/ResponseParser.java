package com.meldelia.levelup.core.net.response.parser;

import android.support.annotation.NonNull;

/**
 * Reads a model from the body of a successful response.
 *
 * @param <T> the model type.
 */
public interface ResponseParser<T> {

    /**
     * @param body the response body.
     * @return the model.
     * @throws com.google.gson.JsonParseException if the body holds no such model.
     */
    @NonNull
    T parse(@NonNull String body);
}
