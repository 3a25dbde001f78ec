/*
 * Reacts to a loaded cart by storing it on the shared presenter, showing it, and then rebuilding
 * the order from the configuration and requesting its viewable form. It reads and writes the same
 * presenter fields as ConfigurationCallback, so the viewable-order request can start from
 * whichever of the two callbacks finds both the cart and the configuration present; results go to
 * ViewableOrderCallback.
 */
package com.meldelia.levelup.ui.orderahead.presenter;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.core.model.orderahead.Order;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.usecase.orderahead.OrderSubmitUseCase;

import java.util.List;

/** Subscriber implementation for handling when a cart is retrieved. */
public final class CartItemsCallback extends SubscriberAdapter<List<OrderAheadCartItem>> {
    /* package */ final OrderAheadPresenter presenter;

    /**
     * Mandatory constructor.
     *
     * @param presenter the main presenter.
     */
    public CartItemsCallback(OrderAheadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(List<OrderAheadCartItem> cartItems) {

        // An empty list only shows the empty state, leaving any earlier cart, order and running
        // request in place.
        if (cartItems.isEmpty()) {
            presenter.view.showEmptyState();

        } else {
            presenter.cartItems = cartItems;

            presenter.view.showCartItems(presenter.cartItems);

            // The configuration is null until ConfigurationCallback stores it, so the order is
            // rebuilt only after both results exist.
            if (presenter.configuration != null && presenter.cartItems != null) {
                // Kept so an unchanged order can reuse the existing use case.
                final Order previousOrder = presenter.order;

                presenter.order = presenter.configuration.getOrder(presenter.cartItems);

                if (presenter.order != null) {
                    presenter.view.showProgress();

                    // Reset the viewable order.
                    presenter.viewableOrder = null;

                    //before we call subscribe again, we should cancel if it's already running.
                    if (presenter.viewableOrderRequest != null) {
                        // Ends the earlier subscription before the new subscribe below.
                        presenter.viewableOrderRequest.unsubscribe();
                    }
                    // For example, an order equal to the previous one resubscribes the same use
                    // case, while a changed order gets a new OrderSubmitUseCase.
                    if (presenter.viewableOrderRequest == null
                            || !presenter.order.equals(previousOrder)) {
                        presenter.viewableOrderRequest =
                                new OrderSubmitUseCase(presenter.component.service, presenter.order);
                    }
                    presenter.viewableOrderRequest.subscribe(new ViewableOrderCallback(presenter));

                } else {
                    // A configuration that yields no order for these items is shown as empty.
                    presenter.view.showEmptyState();
                }
            }
        }
    }
}
