package com.meldelia.levelup.ui.revieworder;

import android.database.DataSetObserver;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * The category navigation list: an "all" row followed by the rows of a {@link CursorSpinnerAdapter}
 * of categories, all with the same layout. An item is its category id, or null for the "all"
 * row.
 */
public final class CategoryNavigationAdapter extends BaseAdapter implements SpinnerAdapter {

    @NonNull
    private final CursorSpinnerAdapter wrapped;

    @LayoutRes
    private final int itemLayoutResId;

    @NonNull
    private final CharSequence allLabel;

    /**
     * @param wrapped the categories.
     * @param itemLayoutResId the layout of the "all" row, with a text view {@code text1}.
     * @param allLabel the label of the "all" row.
     */
    public CategoryNavigationAdapter(@NonNull final CursorSpinnerAdapter wrapped,
            @LayoutRes final int itemLayoutResId, @NonNull final CharSequence allLabel) {
        this.wrapped = wrapped;
        this.itemLayoutResId = itemLayoutResId;
        this.allLabel = allLabel;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + 1;
    }

    @Override
    public Object getItem(final int position) {
        return 0 == position ? null : wrapped.getItem(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return 0 == position ? -1 : wrapped.getItemId(position - 1);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (0 != position) {
            return wrapped.getView(position - 1, convertView, parent);
        }
        final View view = null != convertView ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(itemLayoutResId, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(allLabel);
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
            final ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
