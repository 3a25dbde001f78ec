/*
 * Queries the user-state URI for rows whose campaign_id matches one campaign. readCursor turns the
 * first matching row into a UserState, read column by column, and both an empty cursor and
 * getDefaultResult give null.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.UserState;
import com.meldelia.levelup.core.storage.provider.UserStateUriBuilder;

/**
 * Loads the stored {@link UserState} of a campaign, and loads it again when it changes; null until
 * one is stored.
 */
public final class UserStateLoader extends ContentCursorLoader<UserState> {

    /**
     * @param context the context.
     * @param campaignId the campaign.
     */
    public UserStateLoader(@NonNull final Context context, final long campaignId) {
        // The id is bound as text to the placeholder, so 42 becomes the argument "42" rather than
        // being written into the SQL.
        super(context, UserStateUriBuilder.getUserStateUri(context), "campaign_id = ?",
                new String[] { Long.toString(campaignId) }, null);
    }

    @Nullable
    @Override
    protected UserState readCursor(@NonNull final Cursor cursor) {
        // No row for this campaign gives null, matching getDefaultResult.
        if (!cursor.moveToFirst()) {
            return null;
        }
        // The percent is read as a double and the visit counts as ints, passed in the UserState
        // constructor's order.
        return new UserState(cursor.getLong(cursor.getColumnIndexOrThrow("campaign_id")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("current_cycle_percent_complete")),
                cursor.getInt(cursor.getColumnIndexOrThrow("current_cycle_visit_number")),
                cursor.getInt(cursor.getColumnIndexOrThrow("num_qualified_visits")),
                cursor.getInt(cursor.getColumnIndexOrThrow("num_visits_from_next_reward")),
                cursor.getInt(cursor.getColumnIndexOrThrow("visit_number_of_next_reward")));
    }

    @Nullable
    @Override
    protected UserState getDefaultResult() {
        return null;
    }
}
