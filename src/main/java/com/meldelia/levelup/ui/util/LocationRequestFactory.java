package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * What location list requests are built with.
 */
public final class LocationRequestFactory {

    /**
     * @param context the context.
     * @return the id of the app whose locations are listed (see
     * {@link LevelUpKeyProvider#getAppId}).
     */
    public static long create(@NonNull final Context context) {
        return LevelUpKeyProvider.getAppId(context);
    }

    private LocationRequestFactory() {
        throw new UnsupportedOperationException();
    }
}
