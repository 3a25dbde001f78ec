package com.meldelia.levelup.ui.orderahead.presenter;

import android.text.TextUtils;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.core.model.Error;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.error.ErrorCode;
import com.meldelia.levelup.core.net.error.ErrorObject;

public final class ViewableOrderCallback extends SubscriberAdapter<Resource<ViewableOrder>> {

    /* package */ final OrderAheadPresenter presenter;

    public ViewableOrderCallback(OrderAheadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Resource<ViewableOrder> result) {

        // Retrieve the reload state and immediately clear the reload state.
        final boolean reload = presenter.reloadPending;
        // The flag is read and cleared before any branch, so one pending reload triggers at most
        // one submit, and none after a failure.
        presenter.reloadPending = false;

        final LevelUpResponse r = result.response;

        if (result.response.isSuccess()) {
            //
            // SUCCESS.
            //

            presenter.viewableOrder = result.data;

            // The ready time is reset instead of showing the order when the configured time is
            // before the soonest time the order can be ready.
            if (presenter.configuration
                    .isReadyTimeBefore(presenter.viewableOrder.getSoonestAvailableReadyTime())) {
                // Keep a waiting submit pending until the refreshed order arrives.
                presenter.reloadPending = reload;
                // Force the ready at time to be updated and refreshed.
                presenter.scheduleReadyTime(null);

            } else {
                presenter.view.showViewableOrder(presenter.viewableOrder, presenter.configuration);
                // Only show the special instructions if the order allows them.
                if (presenter.viewableOrder
                        .allowsSpecialInstructions()) {
                    presenter.view.setSpecialInstructions(
                            presenter.configuration.getSpecialInstructions(),
                            presenter.viewableOrder.getSpecialInstructionsCharacterLimit());
                }

                presenter.view.showOrderDetails();

                // Submit the order if a submit was waiting on this reload.
                if (reload) {
                    presenter.submitOrder();
                }
            }

        } else {
            //
            // FAILURE.
            //

            // Check for an invalid cart.
            final ErrorObject orderObject = ErrorObject.ORDER;
            final ErrorCode cartInvalidCode = ErrorCode.CART_INVALID;
            Error cartInvalidError = null;
            // Only the first error whose object is ORDER and whose code is CART_INVALID is used.
            // Both are compared by the enum's string form.
            for (final Error error : r.errors) {
                if (TextUtils.equals(orderObject.toString(), error.getObject())
                        && TextUtils.equals(cartInvalidCode.toString(), error.getCode())) {
                    cartInvalidError = error;
                    break;
                }
            }
            final boolean cartInvalid = cartInvalidError != null;

            if (cartInvalid) {
                // Show the cart invalid UI.
                presenter.view.showCartInvalid();
                presenter.view.showSuccess();
                presenter.view.showCartError();

            } else if (r.status == ResponseCode.ERROR_SERVER) {
                // Some other server error.
                presenter.view.showLoadError(r);
                presenter.view.showEmptyState();

            } else {
                // Some other error.
                presenter.view.showSubmitError(r);
                presenter.view.showEmptyState();
            }
        }
    }
}
