package com.meldelia.levelup.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of locations, each shown in one row.
 *
 * @param <T> the type of the items, which carry a location.
 */
public abstract class LocationListAdapter<T> extends BaseAdapter {

    @NonNull
    private final List<T> locations = new ArrayList<T>();

    /**
     * @param locations the items to show, copied.
     */
    public void setLocations(@NonNull final List<T> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public T getItem(final int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = null == convertView
                ? View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null)
                : convertView;
        bindView(view, getItem(position));
        return view;
    }

    /**
     * Shows the item in a {@code simple_list_item_2} row.
     *
     * @param view the row.
     * @param item the item.
     */
    protected abstract void bindView(@NonNull View view, @NonNull T item);
}
