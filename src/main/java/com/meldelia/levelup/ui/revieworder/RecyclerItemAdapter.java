package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.WebImageView;

import java.util.List;

/**
 * Presents a card for every object in the provided {@link List}, and provides events when the
 * various cards are clicked.
 *
 * @param <T> The type of object for which to display a card for.
 */
public abstract class RecyclerItemAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View holder for an item card.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final TextView nameView;
        private final TextView priceView;
        private final WebImageView imageView;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        private ItemViewHolder(@NonNull final View _itemView) {
            super(_itemView);
            nameView =
                    (TextView) ViewFinder.findViewById(_itemView,
                            AppResources.IdResources.levelup_order_ahead_menu_item_card_name);
            priceView =
                    (TextView) ViewFinder.findViewById(
                            _itemView,
                            AppResources.IdResources.levelup_order_ahead_menu_item_card_price);
            imageView =
                    (WebImageView) ViewFinder.findViewById(
                            _itemView,
                            AppResources.IdResources.levelup_order_ahead_menu_item_card_web_image);
            // The holder handles its own clicks, so a recycled card reports the item at its
            // current position.
            _itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View v) {
            final int position = getAdapterPosition();
            // -1 means the holder has no position.
            if (position != -1) {
                // Looked up at click time rather than bind time, so the result follows the list's
                // current contents.
                onItemClick(items.get(position));
            }
        }
    }

    final List<T> items;

    public final Context context;

    /**
     * Initializes the adapter.
     *
     * @param _context The current context.
     * @param _items   The items the Recycler adapter displays as cards.
     */
    public RecyclerItemAdapter(@NonNull final Context _context, @NonNull final List<T> _items) {
        items = _items;
        context = _context;
    }

    /**
     * Binds {@code _item} to the given cards' {@link TextView}s and {@link WebImageView}.
     */
    protected abstract void bindItem(@NonNull T _item, @NonNull TextView _reuse,
            @NonNull TextView _secondaryReuse, @NonNull WebImageView _imageReuse);

    /**
     * Creates a new {@link ItemViewHolder} for an inflated item card.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup _parent,
            final int _viewType) {
        // Inflated against the parent for its layout params but not attached; the recycler
        // attaches it.
        final View view = LayoutInflater.from(_parent.getContext()).inflate(
                AppResources.LayoutIds.levelup_order_ahead_menu_item_card,
                _parent,
                false);
        return new ItemViewHolder(view);
    }

    /**
     * Binds the item at {@code _position} using
     * {@link #bindItem(Object, TextView, TextView, WebImageView)} with the views of the
     * {@link RecyclerItemAdapter.ItemViewHolder}.
     */
    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder _holder,
            final int _position) {
        // Only ItemViewHolder instances are created above, so the cast holds.
        final ItemViewHolder vh = (ItemViewHolder) _holder;
        // Rebinds reuse the same views, so bindItem must overwrite every value it sets.
        bindItem(items.get(_position), vh.nameView, vh.priceView, vh.imageView);
    }

    /**
     * Returns the size of the underlying collection.
     */
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Override this method to do something when an object is selected.
     *
     * @param _selectedItem the object that was selected.
     */
    protected abstract void onItemClick(@NonNull final T _selectedItem);
}
