package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter with one inflated View per item. Pages can be made clickable through an optional
 * callback.
 */
public abstract class ItemPagerAdapter<T> extends PagerAdapter {

    /**
     * Interface definition for a callback to be invoked when an item is clicked.
     *
     * @param <R> the type of the item.
     */
    public interface ItemClickCallback<R> {
        /**
         * Called when a pager item is clicked.
         *
         * @param item the selected item.
         */
        void onItemClick2(@NonNull final R item);
    }

    /**
     * An {@link android.view.View.OnClickListener} that calls back to item click methods.
     */
    private static final class ItemClickListener<R> implements View.OnClickListener {
        private final ItemPagerAdapter<R> owner;
        private final ItemClickCallback<R> callback;
        private final R item;
        private final int position;

        /**
         * @param _owner    the instance from which the pager items came.
         * @param _callback the callback to be called when an item is clicked.
         * @param _item     the item we'll pass to the callback.
         * @param _position the position of the item in the list.
         */
        public ItemClickListener(@NonNull final ItemPagerAdapter<R> _owner,
                @NonNull final ItemClickCallback<R> _callback, @NonNull final R _item,
                final int _position) {
            owner = _owner;
            callback = _callback;
            item = _item;
            position = _position;
        }

        /**
         * Calls the callback.
         */
        @Override
        public final void onClick(final View _view) {
            callback.onItemClick2(item);
        }
    }

    /**
     * Holds the caller's list as given; it is not copied.
     */
    private List<T> items;
    private final Context context;
    private final ItemClickCallback<T> itemClickCallback;

    public ItemPagerAdapter(@NonNull final Context _context, @NonNull final List<T> _items,
            @Nullable final ItemClickCallback<T> _itemClickCallback) {
        // Only the application context is held, so the adapter does not keep an activity alive.
        context = _context.getApplicationContext();
        setItems(_items);
        itemClickCallback = _itemClickCallback;
    }

    @Override
    public final void destroyItem(final ViewGroup _container, final int _position, final Object _object) {
        // Pages are the Views this adapter creates, so the cast holds.
        final View view = (View) _object;
        // A listener was set only when a callback exists, so clearing is needed only then.
        if (null != itemClickCallback) {
            // Release the click listener.
            //
            view.setOnClickListener(null);
        }
        _container.removeView(view);
    }

    @Override
    public final int getItemPosition(final Object _object) {
        // Always recreate the pages when the data set changes.
        //
        return -2;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * Gets the item for the given position in the dataset.
     */
    private T getItem(final int _position) {
        return items.get(_position);
    }

    /**
     * Gets the layout ID to instantiate to bind a single {@code T} for the {@link ItemPagerAdapter}
     * to bind.
     */
    protected abstract int getLayoutId();

    /**
     * Binds the given {@code _item} to the given {@code _view}.
     */
    public abstract void bindView(@NonNull View _view, @NonNull T _item);

    @Override
    public final Object instantiateItem(final ViewGroup _container, final int _position) {
        // Inflated against the container for its layout params but not attached, so binding
        // happens before addView.
        final View v = LayoutInflater.from(context).inflate(getLayoutId(), _container, false);
        bindView(v, getItem(_position));
        _container.addView(v);
        if (null != itemClickCallback) {
            // The item is captured when the page is created, so a click reports the item that page
            // was bound with.
            v.setOnClickListener(new ItemClickListener<T>(this, itemClickCallback,
                    getItem(_position), _position));
        }
        return v;
    }

    @Override
    public final boolean isViewFromObject(final View _view, final Object _object) {
        // A page object is its own View, so identity is the match.
        return _view == _object;
    }

    /**
     * @param _items the new objects to bind to the set of views presented to the user.
     */
    public final void setItems(@NonNull final List<T> _items) {
        // Stored by reference. Later edits to the caller's list are not seen until the next
        // setItems.
        items = _items;
        notifyDataSetChanged();
    }
}
