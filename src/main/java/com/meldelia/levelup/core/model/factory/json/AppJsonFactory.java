package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.App;

/**
 * Reads an {@link App} from {@code {"app": {"name": ..., "description": ..., "image_url": ...}}}.
 */
public final class AppJsonFactory {

    /**
     * @param json the wrapped app.
     * @return the app.
     * @throws com.google.gson.JsonParseException if the text holds no app.
     */
    @NonNull
    public App from(@NonNull final String json) {
        return ModelGson.fromWrapped(json, "app", App.class);
    }
}
