package com.meldelia.levelup.core.storage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Writes rows through the content provider.
 */
public final class ProviderSelectionBuilder {

    /**
     * Updates the row whose {@code keyColumn} equals the value's, or inserts it if there is none.
     *
     * @param context the context.
     * @param uri the table's URI.
     * @param values the row's values, including {@code keyColumn}.
     * @param keyColumn the column that identifies the row.
     */
    public static void insertOrUpdate(@NonNull final Context context, @NonNull final Uri uri,
            @NonNull final ContentValues values, @NonNull final String keyColumn) {
        final ContentResolver resolver = context.getContentResolver();
        final String[] args = {
            values.getAsString(keyColumn)
        };
        if (0 == resolver.update(uri, values, keyColumn + " = ?", args)) {
            resolver.insert(uri, values);
        }
    }

    /**
     * @param where a selection, or null.
     * @param extra a selection to AND with it.
     * @return both selections joined with AND, or {@code extra} alone.
     */
    @NonNull
    public static String appendSelection(@Nullable final String where,
            @NonNull final String extra) {
        return TextUtils.isEmpty(where) ? extra : "(" + where + ") AND (" + extra + ")";
    }

    /**
     * @param args selection arguments, or null.
     * @param extra the argument of the appended selection.
     * @return the arguments followed by {@code extra}.
     */
    @NonNull
    public static String[] appendSelectionArgs(@Nullable final String[] args,
            @NonNull final String extra) {
        final int length = null == args ? 0 : args.length;
        final String[] result = new String[length + 1];
        if (0 < length) {
            System.arraycopy(args, 0, result, 0, length);
        }
        result[length] = extra;
        return result;
    }

    /**
     * Updates the rows selected; for the main thread, as the provider works quickly.
     *
     * @param context the context.
     * @param uri the table's URI.
     * @param values the values to write.
     * @param selection the selection, or null for every row.
     * @return the number of rows updated.
     */
    public static int update(@NonNull final Context context, @NonNull final Uri uri,
            @NonNull final ContentValues values, @Nullable final String selection) {
        return context.getContentResolver().update(uri, values, selection, null);
    }

    /**
     * Updates the rows selected, from a background thread.
     *
     * @param context the context.
     * @param uri the table's URI.
     * @param values the values to write.
     * @param selection the selection, or null for every row.
     * @return the number of rows updated.
     */
    public static int updateInBackground(@NonNull final Context context, @NonNull final Uri uri,
            @NonNull final ContentValues values, @Nullable final String selection) {
        return update(context, uri, values, selection);
    }

    private ProviderSelectionBuilder() {
        throw new UnsupportedOperationException();
    }
}
