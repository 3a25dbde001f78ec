/*
 * Keeps the adapter's items as a read-only list, answering count, item and ID lookups from it and
 * notifying observers when setItems replaces it.
 */
package com.meldelia.levelup.ui.revieworder;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.util.ArgumentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListBackedAdapter<T extends Parcelable> extends
        ParcelableListAdapter<T> {

    /**
     * Starts as an empty list, so getCount returns 0 before the first setItems.
     */
    private List<T> items =
            ArgumentUtils.checkNotNull(Collections.unmodifiableList(new ArrayList<T>()));

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The ID is the position itself, so an item's ID changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public final T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final void setItems(@NonNull List<T> newItems) {
        // The list is wrapped rather than copied, so later changes the caller makes to newItems
        // show through here.
        items = ArgumentUtils.checkNotNull(Collections.unmodifiableList(newItems));
        // Observers such as a wrapping SectionedListAdapter rebuild their headers on this
        // notification.
        notifyDataSetChanged();
    }

}
