package com.meldelia.levelup.ui.orderahead.presenter;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.ui.orderahead.view.CompletedOrderView;
import com.meldelia.levelup.usecase.UseCase;
import com.meldelia.levelup.usecase.holder.ServiceHolder;
import com.meldelia.levelup.usecase.orderahead.CompletedOrderUseCase;

import rx.Subscriber;

/**
 * Presents one completed order. It is fetched once through the view's completion URL, then cached
 * in completedOrder so later loads only redraw.
 */
public final class CompletedOrderPresenter implements Presenter<CompletedOrderView> {

    private final ServiceHolder component;

    /**
     * The completed order to present in the view.
     *
     * <p><b>NB</b>: While this is {@code null}, the completed order is requested from the server.
     */
    public CompletedOrder completedOrder;

    /**
     * The use case that handles requesting the completed order.
     */
    public UseCase<Resource<CompletedOrder>> completedOrderRequest;

    /**
     * Reference to the view.
     */
    public CompletedOrderView view;

    /**
     * Mandatory constructor.
     *
     * @param component the component to use.
     */
    public CompletedOrderPresenter(ServiceHolder component) {
        this.component = component;
    }

    /**
     * Helper to create the callback that handles responses from the completed order request.
     *
     * @return the callback.
     */
    public final Subscriber<Resource<CompletedOrder>> createResultCallback() {
        return new SubscriberAdapter<Resource<CompletedOrder>>() {
            @Override
            public void onNext(Resource<CompletedOrder> result) {
                // A null result is thrown as a programming error instead of being shown to the
                // user.
                if (result == null) {
                    throw new IllegalStateException(
                            "Error retrieving response from completed order request.");
                }

                if (result.response.isSuccess()) {
                    // The order is cached before loadCompletedOrder runs, so that call takes the
                    // display branch instead of requesting again.
                    completedOrder = result.data;
                    loadCompletedOrder();

                } else {
                    view.showError(result.response);
                }
            }
        };
    }

    /**
     * Helper to refresh the view with our current state.
     */
    public final void loadCompletedOrder() {
        if (completedOrder != null) {
            view.hideProgress();
            view.showCompletedOrder(completedOrder);

        } else {
            view.showProgress();

            final String completionUrl = view.getCompletionUrl();
            // This fails after progress is already shown, because the request cannot be built
            // without the URL.
            if (completionUrl == null) {
                throw new IllegalArgumentException(
                        "Completion URL cannot be null when requesting a completed order.");
            }

            // Each load without a cached order replaces this use case with a new one; the previous
            // one is unsubscribed first.
            if (completedOrderRequest != null) {
                completedOrderRequest.unsubscribe();
            }
            completedOrderRequest =
                    new CompletedOrderUseCase(component.service, completionUrl);
            completedOrderRequest.subscribe(createResultCallback());
        }
    }
}
