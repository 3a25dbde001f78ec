package com.meldelia.levelup.core.storage.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's {@link ContentProvider} over the database of {@link DatabaseHelper}.
 * <p>
 * Its URIs are {@code content://<authority>/<table>} for a whole table and
 * {@code content://<authority>/<table>/<_id>} for one row, where the authority is the one of
 * {@link ProviderContract#getBaseUri(Context)}. A query whose projection is only
 * {@link BaseColumns#_COUNT} gives one row holding the number of rows selected. Every change
 * notifies the URI it was made on, after its transaction commits.
 */
public final class LevelUpProvider extends ContentProvider {

    /**
     * The tables {@link DatabaseHelper} creates; no other path is served.
     */
    private static final Set<String> TABLES = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("app_constants", "apps", "campaign_details", "campaigns",
                    "campaigns_v15", "categories", "cause_affiliations", "claims", "credit_cards",
                    "last_updates", "locations", "loyalties", "oauths", "order_ahead_cart_items",
                    "order_ahead_configurations", "orders", "payment_methods", "payment_tokens",
                    "preferences", "recently_completed_orders", "rewards", "scans",
                    "user_addresses", "user_states", "users", "web_link")));

    /**
     * The projection that counts the selected rows into a column named {@link BaseColumns#_COUNT}.
     */
    private static final String[] COUNT_PROJECTION = new String[] {
        "COUNT(*) AS " + BaseColumns._COUNT
    };

    /**
     * The URIs to notify when the batch running on this thread commits; null outside a batch.
     */
    private final ThreadLocal<Set<Uri>> mPendingNotifications = new ThreadLocal<Set<Uri>>();

    /**
     * @param context the context.
     * @return the URI of the {@code preferences} table (columns {@code key}, {@code value}).
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("preferences").build();
    }

    @Override
    public boolean onCreate() {
        // The database is opened on first use, not here.
        return true;
    }

    @Override
    @Nullable
    public String getType(@NonNull final Uri uri) {
        final Target target = new Target(uri, null, null);
        final String kind = target.mIsRow ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + "vnd." + uri.getAuthority() + "." + target.mTable;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder) {
        final Target target = new Target(uri, selection, selectionArgs);
        final boolean isCount = null != projection && 1 == projection.length
                && BaseColumns._COUNT.equals(projection[0]);
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target.mTable);

        final Cursor cursor = builder.query(getDatabase().getReadableDatabase(),
                isCount ? COUNT_PROJECTION : projection, target.mSelection,
                target.mSelectionArgs, null, null, isCount ? null : sortOrder);
        if (!isCount) {
            // A count is a one-off check (the screens repeat it on resume); observing it would
            // re-run the check, and what it starts, on every change of the table.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        final Target target = new Target(uri, null, null);

        if (target.mIsRow) {
            throw new IllegalArgumentException("Cannot insert into a row URI: " + uri);
        }

        final long rowId = getDatabase().getWritableDatabase().insertOrThrow(target.mTable, null,
                values);
        notifyChange(uri);
        return uri.buildUpon().appendPath(Long.toString(rowId)).build();
    }

    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        final Target target = new Target(uri, null, null);

        if (target.mIsRow) {
            throw new IllegalArgumentException("Cannot insert into a row URI: " + uri);
        }

        final SQLiteDatabase db = getDatabase().getWritableDatabase();
        db.beginTransaction();
        try {
            for (final ContentValues row : values) {
                db.insertOrThrow(target.mTable, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (0 < values.length) {
            notifyChange(uri);
        }

        return values.length;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values,
            @Nullable final String selection, @Nullable final String[] selectionArgs) {
        final Target target = new Target(uri, selection, selectionArgs);
        final int count = getDatabase().getWritableDatabase().update(target.mTable, values,
                target.mSelection, target.mSelectionArgs);

        if (0 < count) {
            notifyChange(uri);
        }

        return count;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection,
            @Nullable final String[] selectionArgs) {
        final Target target = new Target(uri, selection, selectionArgs);
        // A where clause of "1" makes SQLite count the rows it deletes when all rows go.
        final int count = getDatabase().getWritableDatabase().delete(target.mTable,
                null == target.mSelection ? "1" : target.mSelection, target.mSelectionArgs);

        if (0 < count) {
            notifyChange(uri);
        }

        return count;
    }

    /**
     * Applies the operations in one transaction: all of them take effect, or none. Observers are
     * notified once it commits.
     */
    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(
            @NonNull final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = getDatabase().getWritableDatabase();
        final Set<Uri> pending = new LinkedHashSet<Uri>();
        final ContentProviderResult[] results;

        mPendingNotifications.set(pending);
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            mPendingNotifications.remove();
        }

        for (final Uri uri : pending) {
            notifyChange(uri);
        }

        return results;
    }

    @NonNull
    private DatabaseHelper getDatabase() {
        return DatabaseHelper.getInstance(getContext());
    }

    /**
     * Notifies the observers of a changed URI, or keeps it for the end of the running batch.
     */
    private void notifyChange(@NonNull final Uri uri) {
        final Set<Uri> pending = mPendingNotifications.get();

        if (null != pending) {
            pending.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * The table a URI names and the selection that applies to it.
     */
    private static final class Target {

        /**
         * The table name, one of {@link #TABLES}.
         */
        @NonNull
        final String mTable;

        /**
         * Whether the URI names one row by its {@code _id}.
         */
        final boolean mIsRow;

        /**
         * The selection, including the row id test for a row URI.
         */
        @Nullable
        final String mSelection;

        /**
         * The selection arguments, starting with the row id for a row URI.
         */
        @Nullable
        final String[] mSelectionArgs;

        Target(@NonNull final Uri uri, @Nullable final String selection,
                @Nullable final String[] selectionArgs) {
            final List<String> segments = uri.getPathSegments();

            if (segments.isEmpty() || 2 < segments.size() || !TABLES.contains(segments.get(0))) {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            mTable = segments.get(0);
            mIsRow = 2 == segments.size();

            if (!mIsRow) {
                mSelection = selection;
                mSelectionArgs = selectionArgs;
            } else {
                // The row id goes in as the first argument, ahead of the caller's arguments.
                mSelection = BaseColumns._ID + " = ?"
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                final int argCount = null == selectionArgs ? 0 : selectionArgs.length;
                mSelectionArgs = new String[argCount + 1];
                mSelectionArgs[0] = segments.get(1);

                if (0 < argCount) {
                    System.arraycopy(selectionArgs, 0, mSelectionArgs, 1, argCount);
                }
            }
        }
    }
}
