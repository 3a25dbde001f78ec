package com.meldelia.levelup.core.storage.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The base of the content URIs served by {@link LevelUpProvider}.
 */
public final class ProviderContract {

    /**
     * Appended to the application id to give the provider's authority.
     */
    private static final String AUTHORITY_SUFFIX = ".levelup.provider";

    /**
     * @param context the context, whose package name is the application id.
     * @return {@code content://<application id>.levelup.provider}.
     */
    @NonNull
    public static Uri getBaseUri(@NonNull final Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName() + AUTHORITY_SUFFIX).build();
    }

    private ProviderContract() {
        throw new UnsupportedOperationException();
    }
}
