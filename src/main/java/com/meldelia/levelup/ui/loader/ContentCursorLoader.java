package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a result read from a query of the content provider, and loads again whenever the queried
 * data changes.
 *
 * @param <T> the result type.
 */
public abstract class ContentCursorLoader<T> extends AsyncTaskLoader<T> {

    /**
     * The application context.
     */
    @NonNull
    protected final Context context;

    @NonNull
    private final Uri uri;

    @Nullable
    private final String selection;

    @Nullable
    private final String[] selectionArgs;

    @Nullable
    private final String sortOrder;

    @NonNull
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Nullable
    private T result;

    private boolean observing;

    /**
     * @param context the context.
     * @param uri the URI to query.
     * @param selection the selection, or null.
     * @param selectionArgs the selection's arguments, or null.
     * @param sortOrder the sort order, or null.
     */
    public ContentCursorLoader(@NonNull final Context context, @NonNull final Uri uri,
            @Nullable final String selection, @Nullable final String[] selectionArgs,
            @Nullable final String sortOrder) {
        super(context);
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * @param cursor the query's cursor, before its first row; closed by the caller.
     * @return the result read from it.
     */
    protected abstract T readCursor(@NonNull Cursor cursor);

    /**
     * @return the result when the query gives no cursor.
     */
    protected abstract T getDefaultResult();

    @Override
    public T loadInBackground() {
        final Cursor cursor = context.getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder);
        if (null == cursor) {
            return getDefaultResult();
        }
        try {
            return readCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void deliverResult(final T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            // Changes to the queried URI load the result again.
            context.getContentResolver().registerContentObserver(uri, true, observer);
            observing = true;
        }
        if (null != result) {
            deliverResult(result);
        }
        if (takeContentChanged() || null == result) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        context.getContentResolver().unregisterContentObserver(observer);
        observing = false;
        result = null;
    }
}
