package com.meldelia.levelup.core.net;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Parameters every anonymous request carries.
 */
public final class RequestUtils {

    /**
     * The query key naming the app that sends the request.
     */
    public static final String PARAM_CLIENT_ID = "client_id";

    /**
     * Puts the parameters that identify the app into a request's query.
     *
     * @param context the context.
     * @param params the query parameters to add to.
     */
    public static void putStandardParams(@NonNull final Context context,
            @NonNull final Map<String, String> params) {
        params.put(PARAM_CLIENT_ID, context.getPackageName());
    }

    private RequestUtils() {
        throw new UnsupportedOperationException();
    }
}
