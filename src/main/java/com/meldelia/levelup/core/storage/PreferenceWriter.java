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

    /**
     * @param context the context.
     * @param key the preference key.
     * @return the stored boolean, or true when the key is not stored: an unset toggle is on, as
     *         the database's upgrade to version 40 takes it.
     */
    public static boolean getBoolean(@NonNull final Context context, @NonNull final String key) {
        return PreferenceReader.getBoolean(context, key, true);
    }

    private PreferenceWriter() {
        throw new UnsupportedOperationException();
    }
}
