package com.meldelia.levelup.core.model.factory.json.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.factory.json.ModelGson;
import com.meldelia.levelup.core.model.orderahead.Menu;

/**
 * Reads a {@link Menu} from {@code {"menu": {"categories": [...]}}}. Nested objects (categories,
 * items, option groups, options) are plain objects with snake_case keys; money is in cents.
 */
public final class MenuJsonFactory {

    /**
     * @param json the response body.
     * @return the menu.
     * @throws com.google.gson.JsonParseException if the body holds no menu.
     */
    @NonNull
    public Menu from(@NonNull final String json) {
        return ModelGson.fromWrapped(json, "menu", Menu.class);
    }
}
