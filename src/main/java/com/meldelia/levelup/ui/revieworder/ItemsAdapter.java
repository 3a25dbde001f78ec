package com.meldelia.levelup.ui.revieworder;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * An adapter whose items can be replaced.
 *
 * @param <T> the type of the items.
 */
public interface ItemsAdapter<T> {

    /**
     * @param items the new items.
     */
    void setItems(@NonNull List<T> items);
}
