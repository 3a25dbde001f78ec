package com.meldelia.levelup.core.model.orderahead;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.ParcelableArrayList;

import java.util.List;

/**
 * A list of {@link SuggestedOrder}s that can be parcelled.
 */
public final class SuggestedOrderList extends ParcelableArrayList<SuggestedOrder> {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<SuggestedOrderList> CREATOR =
            creator(SuggestedOrderList.class, SuggestedOrder.CREATOR,
                    SuggestedOrderList::new);

    /**
     * @param suggestedOrders the suggested orders, copied.
     */
    public SuggestedOrderList(@NonNull final List<SuggestedOrder> suggestedOrders) {
        super(suggestedOrders);
    }
}
