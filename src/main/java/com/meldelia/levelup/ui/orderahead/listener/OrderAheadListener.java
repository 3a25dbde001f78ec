package com.meldelia.levelup.ui.orderahead.listener;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;

/**
 * LevelUp OrderAhead callbacks.
 */
public interface OrderAheadListener {

    /**
     * Callback for when the ordering section has completed.
     *
     * @param completedOrder the completed order.
     */
    void onCompletedOrder(CompletedOrder completedOrder);

    /**
     * Callback for a cart item.
     *
     * @param item the cart item.
     */
    void onCartItem(OrderAheadCartItem item);

    /**
     * Callback for retrying.
     */
    void onRetry();

    /**
     * Callback for ending the ordering flow.
     */
    void onDismissFragment();

    /**
     * Callback for continuing with the ordering flow.
     */
    void onContinue();
}
