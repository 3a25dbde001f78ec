/*
 * Reads the single app constants row through the ContentCursorLoader base, which queries the URI
 * off the main thread, closes the cursor and reloads when that URI reports a change. Only the
 * first row is read. Its columns become an AppConstants, with the custom attributes decoded from a
 * blob and the merchant ids parsed from a JSON array string.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.storage.provider.AppConstantsUriBuilder;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the stored app constants (the {@code app_constants} table), or null before the first
 * refresh, and loads again when the table changes.
 */
public final class AppConstantsLoader extends ContentCursorLoader<AppConstants> {

    /**
     * @param context the context.
     */
    public AppConstantsLoader(@NonNull final Context context) {
        // No selection, arguments or sort order are given, so the whole URI is queried and the
        // first row the provider returns is the one used.
        super(context, AppConstantsUriBuilder.build(context), null, null, null);
    }

    @Nullable
    @Override
    protected AppConstants readCursor(@NonNull final Cursor cursor) {
        // An empty table, as before the first refresh, yields null instead of failing on column
        // reads.
        if (!cursor.moveToFirst()) {
            return null;
        }
        return new AppConstants(string(cursor, "android_deeplink_prefix"),
                ContentUriBuilder.readCustomAttributes(
                        cursor.getBlob(cursor.getColumnIndexOrThrow("custom_attributes"))),
                string(cursor, "description"), readIds(string(cursor, "merchant_ids")),
                cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                string(cursor, "image_url"), string(cursor, "ios_deeplink_prefix"),
                string(cursor, "menu_url"), string(cursor, "name"),
                string(cursor, "online_order_url"), string(cursor, "windows_deeplink_prefix"));
    }

    @Nullable
    @Override
    protected AppConstants getDefaultResult() {
        return null;
    }

    @NonNull
    private static int[] readIds(@Nullable final String json) {
        // A null column gives an empty array, not null, so AppConstants always receives an array.
        if (null == json) {
            return new int[0];
        }
        try {
            final JSONArray array = new JSONArray(json);
            final int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
            return ids;
        } catch (JSONException e) {
            return new int[0];
        }
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
