package com.meldelia.levelup.ui.util;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * What an activity's requests are built with.
 */
public final class ActivityHelper {

    /**
     * @param activity the activity.
     * @return the id of the app whose locations the activity lists (see
     * {@link LevelUpKeyProvider#getAppId}).
     */
    public static long getLocationRequestTag(@NonNull final Activity activity) {
        return LevelUpKeyProvider.getAppId(activity);
    }

    private ActivityHelper() {
        throw new UnsupportedOperationException();
    }
}
