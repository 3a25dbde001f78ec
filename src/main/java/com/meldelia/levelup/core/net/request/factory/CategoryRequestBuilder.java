package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Builds the location categories request, which is sent without an access token.
 */
public final class CategoryRequestBuilder extends ApiRequestBuilder {

    /**
     * @param context the context.
     */
    public CategoryRequestBuilder(@NonNull final Context context) {
        super(context, null);
    }
}
