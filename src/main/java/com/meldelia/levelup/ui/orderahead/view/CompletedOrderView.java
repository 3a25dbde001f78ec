package com.meldelia.levelup.ui.orderahead.view;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.net.LevelUpResponse;

/**
 * Public interface for the visual portion of the order ahead Activity that shows off the order's
 * completion details.
 */
public interface CompletedOrderView {

    /**
     * Show the order-ahead's completed state.
     *
     * @param completedOrder the completed order to use when showing the completed state view.
     */
    void showCompletedOrder(CompletedOrder completedOrder);

    /**
     * Used to dial the given phone number.
     *
     * @param phone the phone number to dial.
     */
    void dialPhoneNumber(String phone);

    /**
     * Show the progress bar, if it's not already being displayed to the user.
     */
    void showProgress();

    /**
     * Hides the progress bar, if it's currently being shown.
     */
    void hideProgress();

    /**
     * Method to display error messages. When implementing this interface, this method should
     * inspect the response for the most appropriate way to show the user the error.
     *
     * @param response the hydrated response from the server; this can be used to populate any
     * necessary errors in a view.
     */
    void showError(LevelUpResponse response);

    /**
     * Helper method to retrieve the string representing the order's completed URL
     *
     * @return the string representation of the order URL; may be {@code null}.
     */
    String getCompletionUrl();

    /**
     * Show a view on a provided map with the given coordinates.
     *
     * @param latitude the latitude to show on the map.
     * @param longitude the longitude to show on the map.
     */
    void showLocation(double latitude, double longitude);

    /**
     * Get the current completed order being used by the view.
     *
     * @return the current completed order, or {@code null}.
     * @see #showCompletedOrder(CompletedOrder)
     */
    CompletedOrder getCompletedOrder();
}
