package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ArgumentUtils;

/**
 * Spinner adapter over a cursor that must have "id" and "name" columns. Items are the ids and
 * labels are the names.
 */
public final class CursorSpinnerAdapter extends android.support.v4.widget.CursorAdapter {

    private final int layoutResId;

    /**
     * Gets the ID column from the {@link Cursor} at the given position.
     */
    @Override
    public final Object getItem(final int _position) {
        // Reads the id column of the row for this position.
        final Cursor cursor = (Cursor) super.getItem(_position);

        // The int is boxed, so callers get an Integer. A cursor without an "id" column throws
        // IllegalArgumentException.
        return ArgumentUtils.checkNotNull(
                cursor.getInt(cursor.getColumnIndexOrThrow("id")));
    }

    /**
     * Initializes the adapter.
     *
     * @param _context  the current context.
     * @param _layoutId the layout ID to create a new view from (this layout must have a {@link android.widget.TextView}
     *                  with ID = {@link android.R.id#text1}.
     */
    public CursorSpinnerAdapter(@NonNull final Context _context, @LayoutRes final int _layoutId) {
        super(_context, null, 0);
        layoutResId = _layoutId;
    }

    /**
     * Binds the name column to the {@link android.widget.TextView} of the layout given to
     * {@link #CursorSpinnerAdapter(Context, int)}.
     */
    @Override
    public final void bindView(@NonNull final View view, @NonNull final Context context,
            @NonNull final Cursor cursor) {
        final TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // A missing "name" column throws instead of showing blank text.
        tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));

    }

    @NonNull
    @Override
    public final View newView(@NonNull final Context context, @NonNull final Cursor cursor,
            @NonNull final ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached.
        return ArgumentUtils.checkNotNull(LayoutInflater.from(context)
                .inflate(layoutResId, parent, false));
    }
}
