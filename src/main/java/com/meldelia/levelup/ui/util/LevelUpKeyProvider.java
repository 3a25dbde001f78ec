package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.ui.R;

/**
 * The app's identity at the API.
 */
public final class LevelUpKeyProvider {

    /**
     * @param context the context.
     * @return the app's id, the integer resource {@code levelup_app_id}.
     */
    public static long getAppId(@NonNull final Context context) {
        return context.getResources().getInteger(R.integer.levelup_app_id);
    }

    private LevelUpKeyProvider() {
        throw new UnsupportedOperationException();
    }
}
