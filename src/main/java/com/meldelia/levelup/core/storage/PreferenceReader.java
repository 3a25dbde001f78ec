package com.meldelia.levelup.core.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.LevelUpProvider;

/**
 * The app's preferences: rows of the {@code preferences(key, value)} table, read and written
 * through {@link LevelUpProvider#getContentUri(Context)}. Values are stored as text; a boolean is
 * stored as "true" or "false".
 */
public final class PreferenceReader {

    /**
     * The preferences table.
     */
    private static final String TABLE = "preferences";

    /**
     * The key column.
     */
    private static final String KEY = "key";

    /**
     * The value column.
     */
    private static final String VALUE = "value";

    /**
     * Selects the row of one key, given as the only argument.
     */
    private static final String KEY_SELECTION = KEY + " = ?";

    /**
     * @param context the context.
     * @param key the preference key.
     * @param defaultValue the value when the key is not stored.
     * @return the stored boolean, or {@code defaultValue}.
     */
    public static boolean getBoolean(@NonNull final Context context, @NonNull final String key,
            final boolean defaultValue) {
        final String value = getString(context, key, null);
        return null == value ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * @param context the context.
     * @param key the preference key.
     * @param value the value to store.
     */
    public static void putBoolean(@NonNull final Context context, @NonNull final String key,
            final boolean value) {
        putString(context, key, Boolean.toString(value));
    }

    /**
     * Stores a boolean straight into the given database. For use while that database is being
     * created or upgraded, when the provider cannot open it.
     *
     * @param db the app's database.
     * @param key the preference key.
     * @param value the value to store.
     */
    public static void putBoolean(@NonNull final SQLiteDatabase db, @NonNull final String key,
            final boolean value) {
        final ContentValues values = new ContentValues(2);
        values.put(KEY, key);
        values.put(VALUE, Boolean.toString(value));
        // The key column is unique, so this replaces a row stored under the same key.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @param context the context.
     * @param key the preference key.
     * @param defaultValue the value when the key is not stored.
     * @return the stored value, which may be null, or {@code defaultValue}.
     */
    @Nullable
    public static String getString(@NonNull final Context context, @NonNull final String key,
            @Nullable final String defaultValue) {
        final Cursor cursor = context.getContentResolver().query(
                LevelUpProvider.getContentUri(context), new String[] { VALUE }, KEY_SELECTION,
                new String[] { key }, null);

        if (null == cursor) {
            return defaultValue;
        }

        try {
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * @param context the context.
     * @param key the preference key.
     * @param value the value to store.
     */
    public static void putString(@NonNull final Context context, @NonNull final String key,
            @Nullable final String value) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = LevelUpProvider.getContentUri(context);
        final ContentValues values = new ContentValues(2);
        values.put(VALUE, value);

        if (0 == resolver.update(uri, values, KEY_SELECTION, new String[] { key })) {
            values.put(KEY, key);
            resolver.insert(uri, values);
        }
    }

    /**
     * Removes a preference.
     *
     * @param context the context.
     * @param key the preference key.
     */
    public static void remove(@NonNull final Context context, @NonNull final String key) {
        context.getContentResolver().delete(LevelUpProvider.getContentUri(context), KEY_SELECTION,
                new String[] { key });
    }

    private PreferenceReader() {
        throw new UnsupportedOperationException();
    }
}
