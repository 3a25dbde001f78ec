package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request of a location's image; its URL is what image views load.
 */
public final class LocationRequest extends ApiRequestBuilder {

    /**
     * @param context the context.
     */
    public LocationRequest(@NonNull final Context context) {
        super(context, null);
    }

    /**
     * @param context the context, whose display density the image is asked for.
     * @param locationId the location's id.
     * @return the request for {@code locations/<id>/image}, sent without a token.
     */
    @NonNull
    public AbstractRequest build(@NonNull final Context context, final long locationId) {
        final Map<String, String> query = new HashMap<String, String>();
        query.put("density", DisplayUtils.getDensityString(context));
        query.put("width", "320");
        query.put("height", "212");
        return new LevelUpRequest(this.context, HttpMethod.GET, "v14",
                "locations/" + locationId + "/image", query, null);
    }
}
