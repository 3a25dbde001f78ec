package com.meldelia.levelup.core.storage;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Writes the app's preferences; the same store as {@link PreferenceReader}, which it writes
 * through.
 */
public final class PreferenceWriter {

    /**
     * @param context the context.
     * @param key the preference key.
     * @param value the value to store, as text.
     */
    public static void putLong(@NonNull final Context context, @NonNull final String key,
            final long value) {
        PreferenceReader.putString(context, key, Long.toString(value));
    }

    private PreferenceWriter() {
        throw new UnsupportedOperationException();
    }
}
