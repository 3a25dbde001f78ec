package com.meldelia.levelup.data.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.LevelUpResponse;

/**
 * The outcome of an API request: its response and, when the response carried one, the model
 * read from it.
 *
 * @param <T> the model type.
 */
public final class Resource<T> {

    /**
     * The response.
     */
    @NonNull
    public final LevelUpResponse response;

    /**
     * The model read from the response; null when the request failed or is still processing.
     */
    @Nullable
    public final T data;

    /**
     * @param response the response, which carried no model.
     */
    public Resource(@NonNull final LevelUpResponse response) {
        this(response, null);
    }

    /**
     * @param response the response.
     * @param data the model read from it, or null.
     */
    public Resource(@NonNull final LevelUpResponse response, @Nullable final T data) {
        this.response = response;
        this.data = data;
    }
}
