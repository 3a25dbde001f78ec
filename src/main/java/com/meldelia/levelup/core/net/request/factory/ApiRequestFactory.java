package com.meldelia.levelup.core.net.request.factory;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Holds what requests sent without an access token are built with, such as an app's public
 * information.
 */
public final class ApiRequestFactory extends ApiRequestBuilder {

    /**
     * @param context the context.
     */
    public ApiRequestFactory(@NonNull final Context context) {
        super(context, null);
    }
}
