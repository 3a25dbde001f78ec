package com.meldelia.levelup.core.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.ui.R;

/**
 * The API server's base URL: the string resource {@code levelup_api_base_url}, overridden by the
 * system property {@value #BASE_URL_PROPERTY}.
 */
public final class ServerUrls {

    /**
     * The system property that overrides the base URL.
     */
    public static final String BASE_URL_PROPERTY = "levelup.api.base_url";

    /**
     * @param context the context.
     * @return the base URL, without a trailing slash.
     */
    @NonNull
    public static String getBaseUrl(@NonNull final Context context) {
        final String url = System.getProperty(BASE_URL_PROPERTY,
                context.getString(R.string.levelup_api_base_url));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private ServerUrls() {
        throw new UnsupportedOperationException();
    }
}
