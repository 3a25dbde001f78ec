package com.meldelia.levelup.ui.orderahead.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldelia.levelup.tip.label.AdapterItem;

/**
 * A view holder that binds one kind of {@link AdapterItem}.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * @param itemView the row's view.
     */
    public BaseViewHolder(@NonNull final View itemView) {
        super(itemView);
    }

    /**
     * Shows the item in the row.
     *
     * @param item the item.
     * @param position the item's position in the adapter.
     */
    public abstract void bind(@NonNull AdapterItem item, int position);
}
