package com.meldelia.levelup.core.util.intent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Checks Intents from outside the app before their extras are read.
 */
public final class IntentSafety {

    private IntentSafety() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * An Intent is unsafe when its extras cannot be read, for example because they hold a class
     * this app does not have.
     *
     * @param intent the Intent to check.
     * @return true if reading the extras fails.
     */
    public static boolean isUnsafe(@NonNull final Intent intent) {
        try {
            final Bundle extras = intent.getExtras();
            if (null != extras) {
                for (final String key : extras.keySet()) {
                    extras.get(key);
                }
            }
        } catch (final RuntimeException e) {
            return true;
        }

        return false;
    }

    /**
     * Checks that an Intent is safe.
     *
     * @param intent the Intent to check.
     * @throws IllegalArgumentException if the Intent is unsafe.
     */
    public static void verify(@NonNull final Intent intent) {
        if (isUnsafe(intent)) {
            throw new IllegalArgumentException("The Intent's extras cannot be read");
        }
    }
}
