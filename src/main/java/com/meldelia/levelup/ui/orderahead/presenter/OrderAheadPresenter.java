package com.meldelia.levelup.ui.orderahead.presenter;

import android.text.TextUtils;
import android.util.Patterns;

import com.meldelia.levelup.async.SubscriberAdapter;
import com.meldelia.levelup.data.resource.Resource;
import com.meldelia.levelup.core.model.User;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.Order;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.ViewableOrder;
import com.meldelia.levelup.storage.orderahead.ContentValuesProvider;
import com.meldelia.levelup.storage.orderahead.DateField;
import com.meldelia.levelup.storage.orderahead.OrderAheadConfigEntry;
import com.meldelia.levelup.storage.orderahead.StringField;
import com.meldelia.levelup.ui.orderahead.view.OrderAheadView;
import com.meldelia.levelup.usecase.UseCase;
import com.meldelia.levelup.usecase.holder.OrderAheadConfigSource;
import com.meldelia.levelup.usecase.holder.ServiceHolder;
import com.meldelia.levelup.usecase.orderahead.CartItemsUseCase;
import com.meldelia.levelup.usecase.orderahead.CurrentUserUseCase;
import com.meldelia.levelup.usecase.orderahead.OrderAheadConfigurationUseCase;
import com.meldelia.levelup.usecase.orderahead.OrderCompletionUseCase;
import com.meldelia.levelup.usecase.orderahead.UserRefreshUseCase;

import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * Coordinates the order-ahead screen. ConfigurationCallback, CartItemsCallback,
 * ViewableOrderCallback and PhoneUserCallback read and write its fields directly, so all of them
 * share this state.
 */
public final class OrderAheadPresenter implements Presenter<OrderAheadView> {

    final ServiceHolder component;

    public final UseCase<OrderAheadConfiguration> configurationRequest;

    public final UseCase<List<OrderAheadCartItem>> cartItemsRequest;

    public final UseCase<User> userRequest;

    /**
     * The use case that handles requesting the completed order.
     */
    public UseCase<Resource<CompletedOrder>> completedOrderRequest;

    public OrderAheadConfiguration configuration;

    /**
     * The user's phone number; set from the current user unless a valid phone is required and
     * the current user's phone is not valid.
     */
    public String phone;

    /**
     * Whether {@link #phone} was valid when last entered.
     */
    public boolean isPhoneNumberValid;

    /**
     * Whether or not we should use the phone look up; this is turned off after a successful
     * lookup.
     */
    public boolean usePhoneLookup;

    /**
     * Reference to the order as it will be submitted to the server.
     *
     * <p><b>NB</b>: This object will be {@code null} if uninitialized or if the configuration
     * yields no order for the cart items.
     */
    /* package */ Order order;

    /**
     * The viewable order returned by the server; this is reset when the order is reloaded.
     */
    public ViewableOrder viewableOrder;

    /**
     * List of current cart items.
     *
     * <p><b>NB</b>: This object will be {@code null} if uninitialized.
     */
    /* package */ List<OrderAheadCartItem> cartItems;

    /**
     * Flag for indicating whether the order should be submitted automatically once the viewable
     * order request finishes successfully.
     */
    public boolean reloadPending;

    /**
     * Reference to the text to submit as special instructions.
     */
    public CharSequence specialInstructions;

    /**
     * Use case that handles requesting the viewable order.
     */
    public UseCase<Resource<ViewableOrder>> viewableOrderRequest;

    /**
     * Use case that handles looking up the user with the entered phone.
     */
    public UseCase<Resource<User>> phoneUserRequest;

    /**
     * Reference to the view.
     */
    public OrderAheadView view;

    /**
     * Mandatory constructor.
     *
     * @param component the holder to use
     */
    public OrderAheadPresenter(ServiceHolder component) {
        this.component = component;
        // These three use cases are built here but never subscribed in this class; subscribing
        // them is left to the caller.
        configurationRequest = new OrderAheadConfigurationUseCase(component.service);
        cartItemsRequest = new CartItemsUseCase(component.service);
        userRequest = new CurrentUserUseCase(component.service);
    }

    /**
     * Helper to update the configuration with the special instructions entered. This method does
     * not send data to the server if the data has not actually changed.
     */
    public final void updateSpecialInstructions() {
        view.clearErrors();

        final String newSpecialInstructions = specialInstructions != null ?
                specialInstructions.toString() : null;
        // The server round trip is skipped when the text equals the configuration's value, so
        // repeated calls with unchanged text send nothing.
        if (hasInstructionChanged()) {
            sendRequest(new StringField(newSpecialInstructions));
        }
    }

    /**
     * Helper to submit the viewable order and request the completed order from the server; this
     * method is also used as the second part of the submit operation when the phone number needs
     * to be looked up first.
     */
    /* package */ final void loadViewableOrder() {
        // This needs viewableOrder from a successful ViewableOrderCallback; the field is reset to
        // null each time the order is rebuilt.
        completedOrderRequest = new OrderCompletionUseCase(component.service, viewableOrder);
        completedOrderRequest.subscribe(createCompletedOrderCallback());
    }

    /**
     * Helper to submit the order, looking up the user with the entered phone first if needed.
     */
    public final void submitOrder() {
        view.clearErrors();

        // The phone is checked only while the field is shown. With the field hidden, a null or
        // invalid phone goes on to the lookup or the submit.
        if (view.isPhoneFieldShown() && !isValidPhone(this.phone)) {
            view.showPhoneError();
        } else {
            view.clearPhoneError();

            // With lookup on, submitting waits for createUserCallback to succeed. That callback
            // clears usePhoneLookup, so later submits go straight to loadViewableOrder.
            if (usePhoneLookup) {
                // Stop the current request, if it exists.
                if (phoneUserRequest != null) {
                    phoneUserRequest.unsubscribe();
                }

                // Lookup the user with the new phone.
                phoneUserRequest = new UserRefreshUseCase(component.service, phone);
                phoneUserRequest.subscribe(createUserCallback());

            } else if (viewableOrder == null) {
                // The order is submitted once the viewable order request finishes.
                reloadPending = true;
            } else {
                // Stop the current request, if it exists.
                if (completedOrderRequest != null) {
                    // Unsubscribing first keeps a stale completion result from reaching the view
                    // after the new request starts.
                    completedOrderRequest.unsubscribe();
                }

                loadViewableOrder();
            }
        }
    }

    //region Callbacks

    /**
     * Helper method to create the callback to handle when a completed order is returned from the
     * server.
     *
     * @return the callback.
     */
    public final Subscriber<Resource<CompletedOrder>> createCompletedOrderCallback() {
        return new SubscriberAdapter<Resource<CompletedOrder>>() {
            @Override
            public void onNext(Resource<CompletedOrder> result) {
                // Progress is hidden on both outcomes; showSuccess runs only when the server
                // reports success.
                view.hideProgress();

                if (result.response.isSuccess()) {
                    view.showSuccess();
                    view.showCompletedOrder(result.data);

                } else {
                    view.showSubmitError(result.response);
                }
            }
        };
    }

    /**
     * Helper method to create the callback to handle the result of looking up the user with the
     * entered phone.
     *
     * @return the callback.
     */
    public final Subscriber<Resource<User>> createUserCallback() {
        return new SubscriberAdapter<Resource<User>>() {
            @Override
            public void onNext(Resource<User> result) {
                if (result.response.isSuccess()) {
                    // This is cleared only on success, so a failed lookup is retried on the next
                    // submit. On failure progress is hidden here; on success it stays up until the
                    // completion callback.
                    usePhoneLookup = false;
                    loadViewableOrder();

                } else {
                    view.hideProgress();
                    view.showSubmitError(result.response);
                }
            }
        };
    }

    //endregion

    /**
     * Flag to indicate whether or not the given phone is valid; the phone number is valid if it
     * is non-{@code null}, and matches {@link Patterns#PHONE}.
     *
     * @param phone the phone to check; can be {@code null}.
     * @return {@code true} if the phone is valid, {@code false} otherwise.
     */
    public static boolean isValidPhone(String phone) {
        // The whole string must match, so null, an empty string, or a number followed by extra
        // text is invalid. For example, "617 555 0100" passes.
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Helper to check if the special instructions have changed; this check accounts for
     * {@code null} special instructions.
     *
     * @return {@code true} if the new special instructions differ from the original values, {@code
     * false} otherwise.
     */
    public final boolean hasInstructionChanged() {
        final String newSpecialInstructions = specialInstructions != null ?
                specialInstructions.toString() : null;
        // TextUtils.equals treats null and "" as different, so going from a null value to empty
        // text counts as a change. Requires configuration to be set.
        return !TextUtils.equals(newSpecialInstructions, configuration.getSpecialInstructions());
    }

    /**
     * Helper to update the scheduled ready time.
     *
     * @param readyAt the new ready time.
     */
    public final void scheduleReadyTime(Date readyAt) {
        // The callbacks pass null when the stored ready time is no longer reachable, to force the
        // server to pick a new one.
        sendRequest(new DateField(readyAt));
    }

    /**
     * Helper to send the request to the server. This method abstracts the boilerplate code required
     * to communicate with the server.
     *
     * @param contentValuesProvider an instance of {@link ContentValuesProvider} to use when
     * submitting the request to the server.
     * @see OrderAheadConfigEntry
     * @see ContentValuesProvider
     */
    public final void sendRequest(ContentValuesProvider contentValuesProvider) {
        // The updated configuration is consumed by an empty subscriber; no presenter field changes
        // here.
        new OrderAheadConfigEntry(new OrderAheadConfigSource(component, contentValuesProvider)).subscribe(
                new SubscriberAdapter<OrderAheadConfiguration>());
    }

}
