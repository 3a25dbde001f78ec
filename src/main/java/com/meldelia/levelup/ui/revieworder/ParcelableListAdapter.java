package com.meldelia.levelup.ui.revieworder;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelia.levelup.core.util.ArgumentUtils;

import java.util.List;

/**
 * Simple wrapper class for adapters that contain parcelable objects.
 *
 * @param <T> The type of object returned - must implement {@link android.os.Parcelable}
 * @see ItemsAdapter
 */
public abstract class ParcelableListAdapter<T extends Parcelable> extends BaseAdapter
        implements ItemsAdapter<T> {

    /**
     * Routes through the typed getter so that both lookups stay consistent.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * @param position The position in the list to retrieve a view object for.
     * @param view     A view to reuse, or null to inflate a new one, bound with the underlying
     *                 data.
     * @param parent   The parent view group (a ListView, Gridview, or similar). This is <b>not</b>
     *                 where the view should be inflated into, use this instead to get a
     *                 {@link android.content.Context} or set
     *                 {@link android.view.ViewGroup.LayoutParams}.
     * @return The view object to represent the given position in the dataset.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when nothing is recycled. bindView runs on every call, so it must reset
        // everything it shows.
        if (view == null) {
            view = ArgumentUtils.checkNotNull(
                    View.inflate(parent.getContext(), getLayoutId(), null));
        }
        // Reads the item at call time, so the view reflects the current data.
        bindView(view, getItemAt(position));
        return view;
    }

    /**
     * Returns the layout to use to inflate an object of type {@code T} for.
     */
    protected abstract int getLayoutId();

    /**
     * Retrieve the object at {@code position} in the adapter.
     */
    public abstract T getItemAt(int position);

    /**
     * Binds the type {@code T} data to {@code view}.
     */
    protected abstract void bindView(View view, T item);

    /**
     * Change the adapter's data to {@code items}.
     */
    @Override
    public abstract void setItems(@NonNull List<T> items);

}
