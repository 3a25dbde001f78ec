package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.util.ArgumentUtils;

/**
 * Builds the image request of a status goal.
 */
public final class ImageRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     * @param accessTokenRetriever the access token's retriever.
     */
    public ImageRequestFactory(@NonNull final Context context,
            @Nullable final AccessTokenRetriever accessTokenRetriever) {
        super(context, accessTokenRetriever);
    }

    /**
     * @param type the kind of goal, "spend_based_goals" or "visit_based_goals".
     * @param id the goal.
     * @return GET v15/{type}/{id}/image; only its URL is used.
     */
    @NonNull
    public AbstractRequest buildImageRequest(@NonNull final String type, final long id) {
        return new LevelUpRequest(context, HttpMethod.GET, "v15",
                ArgumentUtils.format("%s/%d/image", type, id), null, null, accessTokenRetriever);
    }
}
