package com.meldelia.levelup.ui.orderahead.presenter;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.model.orderahead.Order;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.usecase.orderahead.OrderSubmitUseCase;

/**
 * Subscriber class for handling when the presenter's use case has retrieved the order-ahead
 * configuration.
 */
public final class ConfigurationCallback extends SubscriberAdapter<OrderAheadConfiguration> {
    /* package */ final OrderAheadPresenter presenter;

    /**
     * Mandatory constructor.
     *
     * @param presenter the main presenter.
     */
    public ConfigurationCallback(OrderAheadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(OrderAheadConfiguration configuration) {

        // Update the configuration.
        presenter.configuration = configuration;

        // A ready time already in the past is rescheduled instead of building the order. On this
        // path specialInstructions keeps its earlier value.
        if (presenter.configuration.isReadyTimeBefore(DateUtils.now())) {
            // Force the ready at time to be updated and refreshed.
            presenter.scheduleReadyTime(null);

        } else {
            // Start from the configured special instructions.
            presenter.specialInstructions = configuration.getSpecialInstructions();

            // configuration was just assigned, so only cartItems decides whether the order can be
            // built yet; otherwise CartItemsCallback builds it later.
            if (presenter.configuration != null && presenter.cartItems != null) {
                final Order previousOrder = presenter.order;

                presenter.order = presenter.configuration.getOrder(presenter.cartItems);

                if (presenter.order != null) {
                    presenter.view.showProgress();

                    // Reset the viewable order.
                    presenter.viewableOrder = null;
                    //before we call subscribe again, we should cancel if it's already
                    // running.
                    if (presenter.viewableOrderRequest != null) {
                        presenter.viewableOrderRequest.unsubscribe();
                    }
                    // An unchanged order reuses the just-unsubscribed use case; a different order
                    // gets a new one.
                    if (presenter.viewableOrderRequest == null
                            || !presenter.order.equals(previousOrder)) {
                        presenter.viewableOrderRequest =
                                new OrderSubmitUseCase(presenter.component.service,
                                        presenter.order);
                    }
                    presenter.viewableOrderRequest.subscribe(new ViewableOrderCallback(presenter));

                } else {
                    presenter.view.showEmptyState();
                }
            }
        }
    }
}
