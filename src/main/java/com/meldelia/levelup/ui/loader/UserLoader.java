/*
 * Turns the first row of the user URI into a User, or null when the cursor is empty. read maps
 * each column by name: the custom_attributes blob is decoded by
 * ContentUriBuilder.readCustomAttributes, the gender text becomes a User.Gender constant, and
 * credit and savings become MonetaryValue. The string, bool and money helpers use
 * getColumnIndexOrThrow, so a missing column fails loudly.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;

/**
 * Loads the stored user (the first row of the {@code users} table), or null when logged out, and
 * loads again when the table changes.
 */
public final class UserLoader extends ContentCursorLoader<User> {

    /**
     * @param context the context.
     */
    public UserLoader(@NonNull final Context context) {
        super(context, ContentUriBuilder.getUri(context), null, null, null);
    }

    @Nullable
    @Override
    protected User readCursor(@NonNull final Cursor cursor) {
        // Only the first row is read; any later rows are ignored.
        return cursor.moveToFirst() ? read(cursor) : null;
    }

    @Nullable
    @Override
    protected User getDefaultResult() {
        return null;
    }

    @NonNull
    private static User read(@NonNull final Cursor cursor) {
        // Read ahead so a null gender stays null. Otherwise Enum.valueOf needs the exact constant
        // name and throws IllegalArgumentException for any other text.
        final String gender = string(cursor, "gender");
        // Arguments follow the User constructor's order, and id is read straight as a long.
        return new User(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                string(cursor, "born_at"), bool(cursor, "connected_to_facebook"),
                ContentUriBuilder.readCustomAttributes(
                        cursor.getBlob(cursor.getColumnIndexOrThrow("custom_attributes"))),
                bool(cursor, "debit_card_only"), string(cursor, "email"),
                string(cursor, "first_name"), null == gender ? null : User.Gender.valueOf(gender),
                string(cursor, "last_name"),
                cursor.getInt(cursor.getColumnIndexOrThrow("merchants_visited_count")),
                cursor.getInt(cursor.getColumnIndexOrThrow("order_count")),
                string(cursor, "phone"), string(cursor, "terms_accepted_at"),
                money(cursor, "global_credit_amount"), money(cursor, "total_savings_amount"));
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean bool(@NonNull final Cursor cursor, @NonNull final String column) {
        // 0 reads as false and any other stored integer as true.
        return 0 != cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    @Nullable
    private static MonetaryValue money(@NonNull final Cursor cursor, @NonNull final String column) {
        // A null column gives a null amount rather than zero. For example, a stored 250 becomes
        // new MonetaryValue(250).
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : new MonetaryValue(cursor.getLong(index));
    }
}
