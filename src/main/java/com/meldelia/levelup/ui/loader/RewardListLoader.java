/*
 * Turns every row of the account URI, sorted by _ID, into one Reward in a RewardList. readCursor
 * reads each column by name and maps nullable columns to null; getDefaultResult supplies an empty
 * list rather than null.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Reward;
import com.meldelia.levelup.core.model.RewardList;
import com.meldelia.levelup.core.storage.provider.ProviderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored rewards in the order they were stored, and loads them again when they change.
 */
public final class RewardListLoader extends ContentCursorLoader<RewardList> {

    /**
     * @param context the context.
     */
    public RewardListLoader(@NonNull final Context context) {
        super(context, ProviderHelper.getAccountUri(context), null, null, BaseColumns._ID);
    }

    @NonNull
    @Override
    protected RewardList readCursor(@NonNull final Cursor cursor) {
        // Sized from the row count, since each row becomes exactly one reward.
        final List<Reward> rewards = new ArrayList<Reward>(cursor.getCount());
        // Walks from the cursor's current position, so a cursor still before its first row yields
        // every row.
        while (cursor.moveToNext()) {
            // These two columns may be null, so each is checked with isNull and kept as null
            // rather than read as a number.
            final int campaign = cursor.getColumnIndexOrThrow("source_campaign_id");
            final int value = cursor.getColumnIndexOrThrow("value_remaining_amount");
            rewards.add(new Reward(string(cursor, "id"), string(cursor, "title"),
                    string(cursor, "description"), string(cursor, "created_at"),
                    string(cursor, "expires_at"), string(cursor, "tags"), bool(cursor, "pausable"),
                    bool(cursor, "paused"), bool(cursor, "usable"),
                    bool(cursor, "usable_as_credit"), bool(cursor, "usable_now"),
                    cursor.isNull(campaign) ? null : cursor.getLong(campaign),
                    cursor.isNull(value) ? null : new MonetaryValue(cursor.getLong(value))));
        }
        // An empty cursor gives an empty list here, the same as getDefaultResult.
        return new RewardList(rewards);
    }

    @NonNull
    @Override
    protected RewardList getDefaultResult() {
        return new RewardList(new ArrayList<Reward>());
    }

    @Nullable
    private static String string(@NonNull final Cursor cursor, @NonNull final String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, rather
        // than reading some other column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean bool(@NonNull final Cursor cursor, @NonNull final String column) {
        // Stored as an integer: 0 reads as false and any other value, such as 1, as true.
        return 0 != cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
