package com.meldelia.levelup.ui.orderahead.view;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.net.LevelUpResponse;

import java.util.List;

/**
 * View interface to be implemented by the main OrderAhead view.
 */
public interface OrderAheadView {

    /**
     * Clear the phone error on the phone EditText view.
     */
    void clearPhoneError();

    /**
     * Show the phone error on the phone EditText view.
     */
    void showPhoneError();

    /**
     * @return if this instance is configured to require a phone before allowing an order to be
     * submitted.
     */
    boolean isPhoneRequired();

    /**
     * @return if the phone field is being shown.
     */
    boolean isPhoneFieldShown();

    /**
     * Show the user a loading indicator (a progress bar, for example).
     */
    void showProgress();

    /**
     * Hide the loading indicator (a progress bar, for example).
     */
    void hideProgress();

    /**
     * @param items the items to show in the list.
     */
    void showCartItems(List<OrderAheadCartItem> items);

    /**
     * Update this view with the given item.
     *
     * @param item the item to use to update the UI.
     */
    void showCartItem(OrderAheadCartItem item);

    /**
     * Show the empty state.
     */
    void showEmptyState();

    /**
     * Show that the order has been submitted successfully.
     */
    void showSuccess();

    /**
     * Show the completed order returned by the server.
     *
     * @param completedOrder the completed order to show.
     */
    void showCompletedOrder(CompletedOrder completedOrder);

    /**
     * Display a generic message to the user.
     *
     * @param messageId the id of the string to display to the user.
     */
    void showMessage(int messageId);

    /**
     * Show that there was an error submitting the order.
     *
     * @param response the response from the server to display to the user.
     */
    void showSubmitError(LevelUpResponse response);

    /**
     * Show the order details view. This method is called once a viewable order is received.
     */
    void showOrderDetails();

    /**
     * Update the view with the given state.
     *
     * @param order the order to use when displaying the view.
     * @param configuration the order-ahead configuration to use.
     */
    void showViewableOrder(
            ViewableOrder order, OrderAheadConfiguration configuration);

    /**
     * Update this view with the given special instructions value and instruction limit.
     *
     * @param instructions the instructions to use when updating the view.
     * @param characterLimit the maximum number of characters accepted.
     */
    void setSpecialInstructions(String instructions, int characterLimit);

    /**
     * Helper used to set the phone field with a new value; the given value can be {@code null}.
     * This method <em>does not</em> alter the {@linkplain #isPhoneFieldShown() visibility} of the
     * phone field; it is up to the user of this interface to determine if the phone field should
     * be shown.
     *
     * @param phone the phone to use, or {@code null} to empty the field.
     */
    void setPhone(String phone);

    /**
     * Show that there was an error loading data.
     *
     * @param response the response to use when showing the error.
     */
    void showLoadError(LevelUpResponse response);

    /**
     * Show that there was an error with the cart.
     */
    void showCartError();

    /**
     * Method to clear any existing errors from the UI before the presenter requests data from
     * the server.
     */
    void clearErrors();

    /**
     * Show that the cart is no longer valid.
     */
    void showCartInvalid();
}
