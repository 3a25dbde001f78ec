/*
 * Runs the order-ahead screen. It loads app constants first, then watches two stored things
 * through loaders: the cart item list and the order-ahead configuration. Each new configuration is
 * compared with the previous one to decide which network requests to start: cart location,
 * delivery address, most recent addresses, nearby locations or menu. Parcelable callback classes
 * run by LevelUpWorkerFragment deliver the results into the activity fields menu, suggestedOrders
 * and pickupLocation, and the menu fragment is shown once both menu and suggested orders are
 * present. Nested fragments and dialogs change the cart or configuration through the content
 * provider, and setContentLoading switches between the progress view and the content view around
 * each load.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.LocationList;
import com.meldelia.levelup.core.model.UserAddress;
import com.meldelia.levelup.core.model.UserAddressList;
import com.meldelia.levelup.core.model.factory.json.LocationJsonFactory;
import com.meldelia.levelup.core.model.factory.json.UserAddressJsonFactory;
import com.meldelia.levelup.core.model.factory.json.orderahead.MenuJsonFactory;
import com.meldelia.levelup.core.model.factory.json.orderahead.SuggestedOrderJsonFactory;
import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.model.orderahead.Menu;
import com.meldelia.levelup.core.model.orderahead.MenuCategory;
import com.meldelia.levelup.core.model.orderahead.MenuItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.OrderConveyance;
import com.meldelia.levelup.core.model.orderahead.SuggestedOrder;
import com.meldelia.levelup.core.model.orderahead.SuggestedOrderItem;
import com.meldelia.levelup.core.model.orderahead.SuggestedOrderList;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.builder.LocationRequestBuilder;
import com.meldelia.levelup.core.net.request.builder.OrderAheadRequestBuilder;
import com.meldelia.levelup.core.net.request.builder.UserAddressRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.service.ContentProviderService;
import com.meldelia.levelup.core.storage.provider.CartItemContract;
import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;
import com.meldelia.levelup.core.storage.provider.OrderAheadConfigurationMapper;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.loader.CartItemsLoader;
import com.meldelia.levelup.ui.callback.AbstractErrorHandlingCallback;
import com.meldelia.levelup.ui.callback.AbstractLocationListRefreshCallback;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.UserAddressListRefreshCallback;
import com.meldelia.levelup.ui.util.ActivityHelper;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.DialogUtils;
import com.meldelia.levelup.ui.util.ErrorMessages;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.fragment.AbstractAddDeliveryAddressFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.orderahead.AbstractDeliveryAddressPickerFragment;
import com.meldelia.levelup.ui.fragment.orderahead.AbstractOrderAheadMenuFragment;
import com.meldelia.levelup.ui.fragment.orderahead.AbstractOrderAheadMenuItemDetailFragment;
import com.meldelia.levelup.ui.fragment.orderahead.AbstractPickupLocationPickerFragment;
import com.meldelia.levelup.ui.fragment.orderahead.OrderAheadReviewOrderFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.loader.LocationLoaderCallbacks;
import com.meldelia.levelup.ui.loader.OrderAheadLoaderCallbacks;
import com.meldelia.levelup.ui.orderahead.listener.OrderAheadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which handles LevelUp order ahead.
 */
public final class OrderAheadActivity extends BaseDrawerActivity implements OrderAheadListener {
    /**
     * Cart lifetime of one day (86,400,000 ms), counted from the configuration's last cart add
     * time; a changed configuration older than this clears the cart.
     */
    private static final long CART_EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * Ids for the four loaders this activity starts; initLoader, restartLoader and destroyLoader
     * look loaders up by these ids in the activity's LoaderManager.
     */
    private static final int CONSTANTS_LOADER_ID = IdGenerator.generateId();
    private static final int CART_ITEMS_LOADER_ID = IdGenerator.generateId();
    private static final int CONFIGURATION_LOADER_ID = IdGenerator.generateId();
    private static final int LAST_LOCATION_LOADER_ID = IdGenerator.generateId();
    /**
     * Intent extra carrying a Location chosen outside this screen. While it is present, the
     * configuration callback selects it as the pickup location, and dismissing the clear-cart
     * dialog finishes the activity; selectPickupLocation removes it.
     */
    private static final String EXTRA_NEW_PICKUP_LOCATION =
            ExtraKeys.getExtraKey(OrderAheadActivity.class, "newPickupLocation");

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the four values they
     * cover are the only activity fields that survive recreation.
     */
    static final String STATE_IS_GLOBAL_APP =
            ExtraKeys.getExtraKey(OrderAheadActivity.class, "mIsGlobalApp");
    static final String STATE_MENU =
            ExtraKeys.getExtraKey(OrderAheadActivity.class, "mMenu");
    static final String STATE_CONFIGURATION =
            ExtraKeys.getExtraKey(OrderAheadActivity.class, "mConfiguration");
    static final String STATE_SELECTED_LOCATION =
            ExtraKeys.getExtraKey(OrderAheadActivity.class, "mSelectedLocation");

    /**
     * The current menu for the current location.
     */
    Menu menu;

    /**
     * The current configuration.
     */
    OrderAheadConfiguration configuration;

    /**
     * Latest cart rows from CartItemsLoader. It starts empty so the isEmpty checks that decide
     * whether to ask before clearing work before the loader first delivers. The list is replaced
     * on each load, never edited here.
     */
    private List<OrderAheadCartItem> cartItems = new ArrayList<>();

    /**
     * Stays null until the suggested-order request for a location succeeds; showMenuIfReady waits
     * for it to be non-null, and location resets set it back to null.
     */
    private List<SuggestedOrder> suggestedOrders;

    /**
     * Starts true and becomes false when the constants loader reports a display merchant id. When
     * true, the menu title may use the location's merchant name and no picker title is built.
     */
    boolean isGlobalApp = true;

    /**
     * The currently selected location.
     */
    Location pickupLocation;

    /**
     * Not written to the saved state, so it is null after recreation. The configuration callback
     * only fetches the stored delivery address while this is null.
     */
    private UserAddress selectedDeliveryAddress;

    /**
     * Puts the location to show in the order ahead menu into the intent, if the location has a
     * pickup menu.
     *
     * @param intent the intent to write extras into.
     * @param location the location to show
     */
    public static void putPickupLocationExtra(final Intent intent, final Location location) {
        // Locations without a pickup menu URL are not passed on. The configuration callback relies
        // on this, since it checkNotNulls the pending location's pickup menu URL.
        if (location.getPickupMenuUrl() != null) {
            intent.putExtra(EXTRA_NEW_PICKUP_LOCATION, location);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must hold the content container and the progress view before
        // setContentLoading runs, because that method throws when either is missing.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.levelup_activity_order_ahead);

        // A fresh start shows the progress indicator until a menu or error is ready. A restored
        // start shows content at once, since the fragment manager restores the fragments that were
        // showing.
        if (savedInstanceState == null) {
            setTitle(AppResources.StringIds.levelup_title_order_ahead);
            setContentLoading(false);
        } else {
            isGlobalApp = savedInstanceState.getBoolean(STATE_IS_GLOBAL_APP);
            menu = savedInstanceState.getParcelable(STATE_MENU);
            configuration = savedInstanceState.getParcelable(STATE_CONFIGURATION);
            pickupLocation = savedInstanceState.getParcelable(STATE_SELECTED_LOCATION);
            setContentLoading(true);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fields onCreate restores. The cart list, suggested orders and selected
        // delivery address are not saved, so they are rebuilt by the loaders and requests.
        outState.putBoolean(STATE_IS_GLOBAL_APP, isGlobalApp);
        outState.putParcelable(STATE_MENU, menu);
        outState.putParcelable(STATE_CONFIGURATION, configuration);
        outState.putParcelable(STATE_SELECTED_LOCATION, pickupLocation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Constants must load first; only when they arrive are the cart and configuration loaders
        // started, so the configuration logic never runs before constants are known.
        getSupportLoaderManager().initLoader(CONSTANTS_LOADER_ID, null,
                new AppConstantsLoaderCallbacks(this) {

            @Override
            protected void onConstantsLoaded(final AppConstants appConstants) {
                super.onConstantsLoaded(appConstants);

                // restartLoader makes the cart list load again each time constants arrive.
                // initLoader for the configuration reuses an existing loader and its last result.
                OrderAheadActivity.this.getSupportLoaderManager().restartLoader(CART_ITEMS_LOADER_ID,
                        null, new CartItemsLoaderCallbacks());
                OrderAheadActivity.this.getSupportLoaderManager().initLoader(
                        CONFIGURATION_LOADER_ID, null, new CartConfigurationCallbacks());
            }

            @Override
            protected void onDisplayMerchantId(final int merchantId) {
                super.onDisplayMerchantId(merchantId);

                // A merchant id marks a single-merchant app. From then on, showMenuFragment keeps
                // the generic title and shows the location or address picker title.
                isGlobalApp = false;
            }
        });
    }

    @Override
    public void onRetry() {
        {
            // Deletes every cart row, because the delete has no selection. It is used whenever the
            // cart must be discarded: after expiry, after a confirmed clear-cart dialog, when the
            // menu URL changes and on a not-found delivery location.
            final Uri uri = CartItemContract.contentUri(this);
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(uri).build());
            ContentProviderService.execute(this, uri.getAuthority(), operations, null);
        }

        {
            // Resets the stored cart state: no last add time, version 0 and no pickup or delivery
            // menu URL. The update is applied to the configuration row chosen by selection().
            final ContentValues values = new OrderAheadConfigurationMapper.ValuesBuilder()
                    .setLastCartAddAt(null)
                    .setVersion(0)
                    .setPickupMenuUrl(null)
                    .setDeliveryMenuUrl(null)
                    .values;
            ProviderSelectionBuilder.update(
                    this,
                    OrderAheadConfigurationMapper.contentUri(this),
                    values,
                    OrderAheadConfigurationMapper.selection());
        }
    }

    @Override
    public void onDismissFragment() {
        // Returns to whatever is below on the back stack, usually the menu fragment that opened
        // the current screen.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCartItem(final OrderAheadCartItem item) {
        // Does nothing until a menu is loaded, because the cart item is matched against the menu's
        // items.
        if (menu != null) {

            final AbstractOrderAheadMenuItemDetailFragment fragment =
                    new OrderAheadMenuItemDetailFragmentImpl();
            final long id = item.getMenuItemId();
            MenuItem menuItem = null;
            // A labeled break leaves both loops at the first menu item whose id equals the cart
            // item's menu item id. If no item matches, checkNotNull on the next line rejects the
            // null.
            search:
            for (final MenuCategory category : ArgumentUtils.checkNotNull(menu).getCategories()) {
                for (final MenuItem candidate : category.getItems()) {
                    if (candidate.getId() == id) {
                        menuItem = candidate;
                        break search;
                    }
                }
            }
            final MenuItem selectedMenuItem = ArgumentUtils.checkNotNull(menuItem);
            // Passes the existing cart item along with the menu item, unlike onMenuItemSelected,
            // which passes null for a new item.
            fragment.putArguments(new Bundle(), selectedMenuItem, item);

            // Added to the back stack so that back, or onDismissFragment, returns to the menu.
            getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(AppResources.IdResources.levelup_activity_content, fragment,
                        AbstractOrderAheadMenuItemDetailFragment.class.getName())
                .commit();
        }
    }

    @Override
    public void onCompletedOrder(final CompletedOrder order) {
        // Hands the finished order to CompletedOrderActivity through the intent; the intent comes
        // from ActivityIntents using the string resource id.
        final Intent intent = ActivityIntents.getActivityIntent(this,
                AppResources.StringIds.levelup_activity_completed_order);
        CompletedOrderActivity.putCompletedOrder(intent, order);
        DialogUtils.startActivity(this, intent);
    }

    @Override
    public void onContinue() {
        // Shows the progress view and drops the current menu, then reloads it from the
        // configuration's URL. suggestedOrders is kept, so showMenuIfReady shows the menu as soon
        // as the new menu arrives. With no configuration or URL, the progress view stays.
        setContentLoading(false);

        menu = null;
        if (configuration != null && configuration.getMenuUrl() != null) {
            loadMenu(configuration.getMenuUrl());
        }
    }

    /**
     * Shows the content when {@code showContent} is true, the progress indicator otherwise.
     */
    private void setContentLoading(final boolean showContent) {
        // showContent true reveals the content container and hides progress; false does the
        // reverse. It throws if the root view, the content container or the progress view cannot
        // be found.
        final View rootView = getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);
        if (rootView == null) {
            throw new IllegalStateException("No root view");
        }

        final View content = rootView.findViewById(AppResources.IdResources.levelup_activity_content);
        if (content == null) {
            throw new RuntimeException("layout did not contain R.id.levelup_activity_content");
        }

        final View progress = rootView.findViewById(android.R.id.progress);
        if (progress == null) {
            throw new RuntimeException("layout did not contain android.R.id.progress");
        }

        final boolean shouldAnimate;
        final int progressAnimation;
        final int progressVisibility;
        final int contentAnimation;
        final int contentVisibility;

        // A fade is played only when the view being revealed is not already visible. For example,
        // calling setContentLoading(true) twice plays fades on the first call; on the second,
        // content is already VISIBLE, so animations are cleared and visibilities are just set
        // again.
        if (!showContent) {
            shouldAnimate = progress.getVisibility() != View.VISIBLE;
            progressAnimation = android.R.anim.fade_in;
            contentAnimation = android.R.anim.fade_out;
            progressVisibility = View.VISIBLE;
            contentVisibility = View.GONE;
        } else {
            shouldAnimate = content.getVisibility() != View.VISIBLE;
            progressAnimation = android.R.anim.fade_out;
            contentAnimation = android.R.anim.fade_in;
            progressVisibility = View.GONE;
            contentVisibility = View.VISIBLE;
        }

        if (shouldAnimate) {
            progress.startAnimation(AnimationUtils.loadAnimation(this, progressAnimation));
            content.startAnimation(AnimationUtils.loadAnimation(this, contentAnimation));
        } else {
            progress.clearAnimation();
            content.clearAnimation();
        }

        progress.setVisibility(progressVisibility);
        content.setVisibility(contentVisibility);
    }

    /**
     * Fetches the menu with a GET to the absolute URL stored in the configuration.
     * OrderAheadMenuRefreshCallback parses the body into a Menu and stores it on the activity.
     */
    private void loadMenu(final String menuUrl) {
        final ApiRequestBuilder requestBuilder = new OrderAheadRequestBuilder(this,
                new AccessTokenCacheRetriever());
        final LevelUpRequest request = new LevelUpRequest(requestBuilder.context, HttpMethod.GET,
                Uri.parse(menuUrl), requestBuilder.accessTokenRetriever);
        final OrderAheadMenuRefreshCallback callback =
                new OrderAheadMenuRefreshCallback(request);
        LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), request, callback);
    }

    /**
     * Requests past suggested orders for one location. For location id 42 the query is
     * location_id=42 and types set to the single type joined and lower-cased. The result is stored
     * by OrderAheadSuggestedOrderRefreshCallback.
     */
    private void loadSuggestedOrders(final Location location) {
        final ApiRequestBuilder requestBuilder = new OrderAheadRequestBuilder(this,
                new AccessTokenCacheRetriever());
        final long locationId = location.getId();
        final List<SuggestedOrder.Type> types = Collections.singletonList(SuggestedOrder.Type.PAST);
        final HashMap<String, String> query = new HashMap<>();
        query.put("location_id", Long.toString(locationId));
        query.put("types", TextUtils.join(",", types).toLowerCase());
        final LevelUpRequest request = new LevelUpRequest(requestBuilder.context, HttpMethod.GET,
                "v15", "order_ahead/orders/suggested", query, null,
                requestBuilder.accessTokenRetriever);
        final OrderAheadSuggestedOrderRefreshCallback callback =
                new OrderAheadSuggestedOrderRefreshCallback(request);
        LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), request, callback);
    }

    /**
     * Callbacks are static Parcelable classes with a Parcel constructor and CREATOR, so the worker
     * fragment can carry them across recreation. They reach the activity only through the activity
     * argument of onSuccess and never hold a reference to it.
     */
    private static final class OrderAheadMenuRefreshCallback
            extends AbstractRetryingRefreshCallback {
        public static final Parcelable.Creator<OrderAheadMenuRefreshCallback> CREATOR =
                createCreator(OrderAheadMenuRefreshCallback.class);

        public OrderAheadMenuRefreshCallback(final AbstractRequest request) {
            super(request, OrderAheadMenuRefreshCallback.class.getName());
        }

        public OrderAheadMenuRefreshCallback(final Parcel p) {
            super(p);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context,
                final LevelUpResponse r)
                throws LevelUpWorkerFragment.ResponseException {
            final String body = r.body;

            // A response without a body becomes a ResponseException, which the retrying base class
            // handles instead of calling onSuccess.
            if (null == body) {
                throw new LevelUpWorkerFragment.ResponseException(r, null);
            } else {
                return (Menu) new MenuJsonFactory().from(body);
            }
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final Menu menu = (Menu) result;
            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            // Stores the menu and tries to show it. The menu and suggested-order callbacks can
            // finish in either order, and whichever arrives second shows the menu fragment.
            oaa.menu = menu;
            oaa.showMenuIfReady();
        }
    }

    /**
     * Same pattern as the menu callback, but it parses the body as a list of suggested orders
     * wrapped in a parcelable SuggestedOrderList.
     */
    private static final class OrderAheadSuggestedOrderRefreshCallback
            extends AbstractRetryingRefreshCallback {
        public static final Parcelable.Creator<OrderAheadSuggestedOrderRefreshCallback> CREATOR =
                createCreator(OrderAheadSuggestedOrderRefreshCallback.class);

        public OrderAheadSuggestedOrderRefreshCallback(final AbstractRequest request) {
            super(request, OrderAheadSuggestedOrderRefreshCallback.class.getName());
        }

        public OrderAheadSuggestedOrderRefreshCallback(final Parcel p) {
            super(p);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context,
                final LevelUpResponse r)
                throws LevelUpWorkerFragment.ResponseException {
            final String body = r.body;

            if (null == body) {
                throw new LevelUpWorkerFragment.ResponseException(r, null);
            } else {
                return new SuggestedOrderList(new SuggestedOrderJsonFactory().fromList(body));
            }
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final SuggestedOrderList suggestedOrders = (SuggestedOrderList) result;
            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            oaa.suggestedOrders = suggestedOrders;
            oaa.showMenuIfReady();
        }
    }

    /**
     * Both halves must be present: the menu comes from a menu URL change in the configuration, and
     * the suggested orders come from selecting or applying a location.
     */
    private void showMenuIfReady() {
        if (menu != null && suggestedOrders != null) {
            showMenuFragment(menu.getCategories(), suggestedOrders, null);
        }
    }

    /**
     * Also shows error states: callers pass null categories and orders plus a message. It reads
     * configuration without a null check, so it must only run after the configuration loader has
     * delivered.
     */
    private void showMenuFragment(final List<MenuCategory> menuCategories,
            final List<SuggestedOrder> suggestedOrders,
            final CharSequence error) {
        final OrderAheadMenuFragmentImpl fragment = new OrderAheadMenuFragmentImpl();
        final Bundle state = new Bundle();
        final CharSequence title;
        // Only in the global app, with a location that has a merchant name, does that name become
        // the title. For example, a single-merchant app with the same location still shows the
        // generic order-ahead title.
        if (isGlobalApp && pickupLocation != null && pickupLocation.getMerchantName() != null) {
            title = pickupLocation.getMerchantName();
        } else {
            title = getText(AppResources.StringIds.levelup_title_order_ahead);
        }

        final OrderConveyance.FulfillmentType type = configuration.getFulfillmentType();

        String pickerTitle = null;
        // Non-global apps label the picker with the chosen delivery address's street, or with the
        // add-an-address prompt when none is chosen. Pickup uses the location's street. Otherwise
        // the picker title stays null.
        if (!isGlobalApp) {
            if (configuration.isDeliveryOrder()) {
                if (selectedDeliveryAddress != null) {
                    pickerTitle = selectedDeliveryAddress.getStreetAddress();
                } else {
                    pickerTitle = getString(
                            AppResources.StringIds.levelup_order_ahead_add_an_address);
                }
            } else if (pickupLocation != null) {
                pickerTitle = pickupLocation.getStreetAddress();
            }
        }

        fragment.saveMenuState(state, title, error, type, pickerTitle,
                menuCategories, suggestedOrders);

        // The menu replaces the content container without a back-stack entry, so it is the root
        // that other screens pop back to.
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.IdResources.levelup_activity_content, fragment,
                        AbstractOrderAheadMenuFragment.class.getName())
                .commit();
        // Switches from the progress view to the content now that the fragment is in place.
        setContentLoading(true);
    }

    /**
     * Remembers the address in memory, persists its id as both the current and last delivery
     * address, shows progress, and asks the server for the location that delivers to this address.
     * A successful result goes to applyLocation.
     */
    private void selectDeliveryAddress(final UserAddress address) {
        selectedDeliveryAddress = address;

        setContentLoading(false);
        saveDeliveryAddressId(address.getId());

        final long userAddressId = address.getId();
        final ApiRequestBuilder requestBuilder = new OrderAheadRequestBuilder(this,
                new AccessTokenCacheRetriever());
        // For address id 17 this builds user_addresses/17/delivery_location.
        final String resource =
                ArgumentUtils.format("user_addresses/%d/delivery_location", userAddressId);
        final LevelUpRequest request = new LevelUpRequest(requestBuilder.context, HttpMethod.GET,
                "v15", resource, null, null, requestBuilder.accessTokenRetriever);
        final DeliveryLocationRefreshCallback callback =
                new DeliveryLocationRefreshCallback(request);
        LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), request, callback);
    }

    /**
     * Result handler for the delivery-location request. Success applies the location directly,
     * skipping handleLocationChange and its clear-cart checks; a not-found status gets its own
     * handling instead of the usual error dialog.
     */
    private static final class DeliveryLocationRefreshCallback
            extends AbstractRetryingRefreshCallback {
        public static final Parcelable.Creator<DeliveryLocationRefreshCallback> CREATOR =
                createCreator(DeliveryLocationRefreshCallback.class);

        public DeliveryLocationRefreshCallback(final AbstractRequest request) {
            super(request, DeliveryLocationRefreshCallback.class.getName());
        }

        public DeliveryLocationRefreshCallback(final Parcel p) {
            super(p);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context,
                final LevelUpResponse r)
                throws LevelUpWorkerFragment.ResponseException, JSONException {
            final String body = r.body;

            if (null == body) {
                throw new LevelUpWorkerFragment.ResponseException(r, null);
            } else {
                return (Location) new LocationJsonFactory().from(new JSONObject(body));
            }
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final Location location = (Location) result;
            // A parsed location is applied without going through handleLocationChange, so no
            // clear-cart prompt is shown on this path.
            if (location != null) {
                ((OrderAheadActivity) activity).applyLocation(location);
            }
        }

        /**
         * A not-found status gets no error dialog, since onErrorHandled deals with it. Every other
         * status keeps the default dialog.
         */
        @Override
        public boolean shouldShowErrorDialog(
                final android.support.v4.app.FragmentActivity activity,
                final LevelUpResponse r,
                final boolean isFatal) {
            return r.status != ResponseCode.ERROR_NOT_FOUND;
        }

        @Override
        public void onErrorHandled(final android.support.v4.app.FragmentActivity activity,
                final LevelUpResponse r,
                final boolean isRetryPending) {
            if (r.status == ResponseCode.ERROR_NOT_FOUND) {
                final OrderAheadActivity act = (OrderAheadActivity) activity;
                // handleLocationChange(null) clears the cart and drops the menu, location and
                // suggested orders. The menu fragment then shows the server's error message with
                // no categories.
                act.handleLocationChange(null);
                act.showMenuFragment(
                        null,
                        null,
                        ErrorMessages.getErrorMessage(activity.getApplicationContext(), r));
            }
        }
    }

    /**
     * The extra is removed first so later configuration loads do not select this location again,
     * and so the clear-cart dialog's dismiss does not finish the activity.
     */
    private void selectPickupLocation(final Location location) {
        getIntent().removeExtra(EXTRA_NEW_PICKUP_LOCATION);

        pickupLocation = location;

        // One update sets cart location, pickup fulfillment, last pickup location and menu URL
        // together. A later configuration carrying the new menu URL makes the configuration
        // callback load that menu.
        final ContentValues values =
                new OrderAheadConfigurationMapper.ValuesBuilder()
                        .setCartLocationId(location.getId())
                        .setFulfillmentType(OrderConveyance.FulfillmentType.PICKUP)
                        .setLastPickupLocationId(location.getId())
                        .setMenuUrl(location.getPickupMenuUrl())
                        .values;
        ProviderSelectionBuilder.update(
                this,
                OrderAheadConfigurationMapper.contentUri(this),
                values,
                OrderAheadConfigurationMapper.selection());

        loadSuggestedOrders(location);
        setContentLoading(false);
    }

    /**
     * Decides how a new location is applied. Example: a menu is loaded for URL A, the location's
     * URL is B, the app is not a multi-merchant whitelabel, and the cart has two items; a
     * clear-cart dialog is shown carrying the location. With an empty cart the location is applied
     * at once, and a multi-merchant whitelabel applies it and clears a non-empty cart without
     * asking.
     */
    private void handleLocationChange(final Location location) {
        if (location != null) {
            final String menuUrl = getMenuUrlForLocation(location);
            if (menuUrl != null) {
                // Whenever no menu is held yet, or the URL matches the stored one, the location is
                // applied without any cart check.
                if (menu != null && !menuUrl.equals(configuration.getMenuUrl())) {
                    if (getResources().getBoolean(
                            AppResources.BoolIds.levelup_is_multi_merchant_whitelabel)) {
                        applyLocation(location);
                        if (!cartItems.isEmpty()) {
                            onRetry();
                        }
                    } else if (cartItems.isEmpty()) {
                        applyLocation(location);
                    } else {
                        final ClearCartDialogFragment dialog = new ClearCartDialogFragment();
                        dialog.putPickupLocation(new Bundle(), location);
                        showClearCartDialog(dialog);
                    }
                } else {
                    applyLocation(location);
                }
            } else {
                // The location has no menu for the current fulfillment type. It is kept as
                // pickupLocation so the title and picker can use it, and the menu fragment shows
                // the missing-menu message.
                pickupLocation = location;
                showMenuFragment(
                        null,
                        null,
                        getString(AppResources.StringIds.levelup_order_ahead_menu_missing));
            }
        } else {
            // A null location clears the cart and the in-memory location state, so the next menu
            // shown starts over.
            onRetry();

            menu = null;
            pickupLocation = null;
            suggestedOrders = null;
        }
    }

    /**
     * Persists the cart location id, and the last pickup id for pickup orders, then stores the
     * location's menu URL, which may be null. It then starts the suggested-order request and shows
     * progress until menu and suggestions are both ready.
     */
    private void applyLocation(final Location location) {
        pickupLocation = location;
        saveCartLocationId(location.getId());

        if (configuration.isPickupOrder()) {
            final Long locationId = location.getId();
            final ContentValues values =
                    new OrderAheadConfigurationMapper.ValuesBuilder()
                            .setLastPickupLocationId(locationId)
                            .values;
            ProviderSelectionBuilder.update(this,
                    OrderAheadConfigurationMapper.contentUri(this), values,
                    OrderAheadConfigurationMapper.selection());
        }
        {
            final ContentValues values =
                    new OrderAheadConfigurationMapper.ValuesBuilder()
                            .setMenuUrl(getMenuUrlForLocation(location))
                            .values;
            ProviderSelectionBuilder.update(this,
                    OrderAheadConfigurationMapper.contentUri(this), values,
                    OrderAheadConfigurationMapper.selection());
        }

        loadSuggestedOrders(location);
        setContentLoading(false);
    }

    /**
     * Picks the pickup URL for pickup orders and the delivery URL for delivery orders, and returns
     * null when the matching URL is missing. For example, a delivery order at a location with only
     * a pickup URL gets null. configuration must already be loaded.
     */
    private String getMenuUrlForLocation(final Location location) {
        if (configuration.isPickupOrder() && location.getPickupMenuUrl() != null) {
            return location.getPickupMenuUrl();
        }
        if (configuration.isDeliveryOrder() && location.getDeliveryMenuUrl() != null) {
            return location.getDeliveryMenuUrl();
        }
        return null;
    }

    /**
     * Runs one cart insert, update or delete through ContentProviderService, then stamps
     * lastCartAddAt with the current time, so the one-day expiry counts from the latest change of
     * any kind.
     */
    private void executeCartOperation(final ContentProviderOperation operation) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(operation);
        final Uri uri = CartItemContract.contentUri(OrderAheadActivity.this);
        ContentProviderService.execute(OrderAheadActivity.this, uri.getAuthority(),
                operations, null);

        final long now = DateUtils.now().getTime();
        final ContentValues values = new OrderAheadConfigurationMapper.ValuesBuilder()
                .setLastCartAddAt(now)
                .values;
        ProviderSelectionBuilder.update(
                this,
                OrderAheadConfigurationMapper.contentUri(this),
                values,
                OrderAheadConfigurationMapper.selection());

    }

    /**
     * Writes only the cart location id; passing null clears it.
     */
    private void saveCartLocationId(final Long locationId) {
        final ContentValues values =
                new OrderAheadConfigurationMapper.ValuesBuilder()
                        .setCartLocationId(locationId)
                        .values;
        ProviderSelectionBuilder.update(this,
                OrderAheadConfigurationMapper.contentUri(this), values,
                OrderAheadConfigurationMapper.selection());
    }

    /**
     * Sets the current and the last delivery address id together; null clears both, so the
     * configuration callback will neither fetch nor restore an address.
     */
    private void saveDeliveryAddressId(final Long id) {
        final ContentValues values =
                new OrderAheadConfigurationMapper.ValuesBuilder()
                        .setDeliveryAddressId(id)
                        .setLastDeliveryAddressId(id)
                        .values;
        ProviderSelectionBuilder.update(this,
                OrderAheadConfigurationMapper.contentUri(this), values,
                OrderAheadConfigurationMapper.selection());
    }

    /**
     * commitAllowingStateLoss lets this run from network callbacks even after onSaveInstanceState,
     * at the cost that the transaction can be lost if the state is restored.
     */
    private void showAddDeliveryAddress() {
        final AbstractAddDeliveryAddressFragment addDeliveryAddressFragment =
                new OrderAheadAddDeliveryAddressFragmentImpl();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(AppResources.AnimIds.levelup_window_slide_up,
                        AppResources.AnimIds.levelup_window_slide_down)
                .replace(AppResources.IdResources.levelup_activity_content, addDeliveryAddressFragment,
                        AbstractAddDeliveryAddressFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Switches the fulfillment type and forgets everything tied to the old one: menu, location,
     * suggestions, address, stored cart location, address id and menu URL. It does not delete cart
     * rows; the clear-cart dialog calls onRetry after it for that.
     */
    private void resetCart(final OrderConveyance.FulfillmentType type) {
        setContentLoading(false);

        menu = null;
        pickupLocation = null;
        suggestedOrders = null;
        selectedDeliveryAddress = null;

        final ContentValues values =
                new OrderAheadConfigurationMapper.ValuesBuilder()
                        .setCartLocationId((Long) null)
                        .setDeliveryAddressId((Long) null)
                        .setFulfillmentType(type)
                        .setMenuUrl(null)
                        .values;
        ProviderSelectionBuilder.update(this,
                OrderAheadConfigurationMapper.contentUri(this), values,
                OrderAheadConfigurationMapper.selection());
    }

    /**
     * If a clear-cart dialog is already showing, the new one is dropped, so the first request's
     * argument wins.
     */
    private void showClearCartDialog(final ClearCartDialogFragment dialog) {
        final String tag = ClearCartDialogFragment.class.getName();
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(dialog, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Selects the delivery address, asking first to clear a non-empty cart. Without an address the
     * user is asked to add one.
     */
    private void handleDeliveryAddress(final UserAddress deliveryAddress) {
        if (deliveryAddress != null) {
            if (cartItems.isEmpty()) {
                selectDeliveryAddress(deliveryAddress);
            } else {
                final ClearCartDialogFragment dialog = new ClearCartDialogFragment();
                dialog.putDeliveryAddress(new Bundle(), deliveryAddress);
                showClearCartDialog(dialog);
            }
        } else {
            // A missing address clears the stored ids, so the configuration callback stops
            // fetching one. The menu area then shows the address-required message and the
            // add-address screen opens on top of it.
            saveDeliveryAddressId(null);
            showMenuFragment(
                    null,
                    null,
                    getString(
                            AppResources.StringIds.levelup_order_ahead_add_delivery_address_required));
            showAddDeliveryAddress();
        }
    }

    /**
     * Used for the nearby-location request. It takes the first returned location and sends it
     * through handleLocationChange.
     */
    public static class LocationListCallback extends AbstractLocationListRefreshCallback {
        public static final Parcelable.Creator<LocationListCallback> CREATOR =
                createCreator(LocationListCallback.class);

        public LocationListCallback(final AbstractRequest request) {
            super(request, LocationListCallback.class.getName());
        }

        public LocationListCallback(final Parcel p) {
            super(p);
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final LocationList locations = (LocationList) result;
            final Location location;
            // A null or empty list leaves location null, which shows the no-pickup-locations
            // message instead.
            if (locations != null && !locations.isEmpty()) {
                location = locations.get(0);
            } else {
                location = null;
            }

            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            if (location != null) {
                oaa.handleLocationChange(location);
            } else {
                oaa.showMenuFragment(
                        null,
                        null,
                        oaa.getString(
                                AppResources.StringIds.levelup_order_ahead_no_pickup_locations_found));
            }
        }
    }

    /**
     * Fetches the stored delivery address. It extends the non-retrying error callback, and its
     * attach and detach hooks do nothing.
     */
    private static final class UserAddressRefreshCallback extends AbstractErrorHandlingCallback {
        public static final Parcelable.Creator<UserAddressRefreshCallback> CREATOR =
                createCreator(UserAddressRefreshCallback.class);

        public UserAddressRefreshCallback() {
        }

        public UserAddressRefreshCallback(final Parcel p) {
            super(p);
        }

        @Override
        public void onAttach(final android.support.v4.app.FragmentActivity activity) {
        }

        @Override
        public void onDetach(final android.support.v4.app.FragmentActivity activity) {
        }

        @Override
        protected Parcelable parseResponse(
                final Context context,
                final LevelUpResponse r)
                throws LevelUpWorkerFragment.ResponseException {
            final String body = r.body;

            if (null == body) {
                throw new LevelUpWorkerFragment.ResponseException(r, null);
            } else {
                return (UserAddress) new UserAddressJsonFactory().from(body);
            }
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final UserAddress deliveryAddress = (UserAddress) result;
            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            // An empty cart selects the address at once. Otherwise the user must confirm clearing
            // the cart first, through the dialog that carries the address.
            if (deliveryAddress != null) {
                if (oaa.cartItems.isEmpty()) {
                    oaa.selectDeliveryAddress(deliveryAddress);
                } else {
                    final ClearCartDialogFragment dialog = new ClearCartDialogFragment();
                    dialog.putDeliveryAddress(new Bundle(), deliveryAddress);
                    oaa.showClearCartDialog(dialog);
                }
            } else {
                oaa.saveDeliveryAddressId(null);
                oaa.showMenuFragment(
                        null,
                        null,
                        oaa.getString(
                                AppResources.StringIds.levelup_order_ahead_add_delivery_address_required));
                oaa.showAddDeliveryAddress();
            }
        }

        /**
         * Any failed address fetch is handled like a missing address: stored ids are cleared, the
         * required message is shown, and the add-address screen opens. No error dialog is shown.
         */
        @Override
        protected void showErrorDialog(final android.support.v4.app.FragmentActivity activity,
                final LevelUpResponse r, final boolean isRetryPending) {
            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            oaa.saveDeliveryAddressId(null);
            oaa.showMenuFragment(
                    null,
                    null,
                    oaa.getString(
                            AppResources.StringIds.levelup_order_ahead_add_delivery_address_required));
            oaa.showAddDeliveryAddress();
        }
    }

    /**
     * Fetches the location stored as the cart location. The result goes through
     * handleLocationChange, so menu URL comparison and clear-cart rules still apply.
     */
    private static final class CartLocationRefreshCallback extends AbstractRetryingRefreshCallback {
        public static final Parcelable.Creator<CartLocationRefreshCallback> CREATOR =
                createCreator(CartLocationRefreshCallback.class);

        public CartLocationRefreshCallback(final AbstractRequest request) {
            super(request, CartLocationRefreshCallback.class.getName());
        }

        public CartLocationRefreshCallback(final Parcel source) {
            super(source);
        }

        @Override
        protected Parcelable parseResponse(
                final Context context,
                final LevelUpResponse r)
                throws LevelUpWorkerFragment.ResponseException, JSONException {
            final String body = r.body;

            if (null == body) {
                throw new LevelUpWorkerFragment.ResponseException(r, null);
            } else {
                return (Location) new LocationJsonFactory().from(new JSONObject(body));
            }
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final Location location = (Location) result;
            if (location != null) {
                ((OrderAheadActivity) activity).handleLocationChange(location);
            }
        }
    }

    /**
     * Keeps cartItems equal to the loader's latest list, which the clear-cart decisions depend on.
     */
    private final class CartItemsLoaderCallbacks
            implements android.support.v4.app.LoaderManager.LoaderCallbacks<List<OrderAheadCartItem>> {
        private CartItemsLoaderCallbacks() {
        }

        @Override
        public android.support.v4.content.Loader<List<OrderAheadCartItem>> onCreateLoader(final int id,
                final Bundle args) {
            return new CartItemsLoader(OrderAheadActivity.this);
        }

        @Override
        public void onLoadFinished(
                final android.support.v4.content.Loader<List<OrderAheadCartItem>> loader,
                final List<OrderAheadCartItem> data) {
            // Results that arrive while the activity is finishing are ignored.
            if (!isFinishing()) {
                (new Object[1])[0] = data;

                cartItems = data;
            }
        }

        @Override
        public void onLoaderReset(
                final android.support.v4.content.Loader<List<OrderAheadCartItem>> unused) {
        }
    }

    /**
     * Reacts to each configuration the loader delivers, comparing it with the previous one held in
     * configuration. The new one is stored only at the end of the last branch.
     */
    private final class CartConfigurationCallbacks extends OrderAheadLoaderCallbacks {
        public CartConfigurationCallbacks() {
            super(OrderAheadActivity.this);
        }

        @Override
        protected void onConfigurationLoaded(final OrderAheadConfiguration newConfig) {
            // Null-safe comparison of the last cart add time. Old null and new 1000 counts as
            // changed; both null counts as unchanged; old 1000 and new null counts as changed.
            final Long oldLastCartAddAt;
            if (configuration == null) {
                oldLastCartAddAt = null;
            } else {
                oldLastCartAddAt = configuration.getLastCartAddAt();
            }

            final Long newLastCartAddAt = newConfig.getLastCartAddAt();
            final boolean dataSetChanged;
            if (newLastCartAddAt != null) {
                dataSetChanged = !newLastCartAddAt.equals(oldLastCartAddAt);
            } else {
                dataSetChanged = oldLastCartAddAt != null;
            }

            // Expiry is checked only when the timestamp changed, including the first delivery,
            // where the old value is null. Example: now 90,000,000 and last add 3,000,000 give
            // 87,000,000, which is at least 86,400,000, so the cart is cleared and the menu
            // dropped. That branch leaves configuration as it was.
            final boolean timeExpired =
                    dataSetChanged
                            && newConfig.getLastCartAddAt() != null
                            && ((DateUtils.now().getTime()
                            - newConfig.getLastCartAddAt()) >= CART_EXPIRY_MILLIS);
            if (timeExpired) {
                onRetry();
                menu = null;
            } else if (getIntent().hasExtra(EXTRA_NEW_PICKUP_LOCATION)) {
                final Location pending = getIntent()
                        .getParcelableExtra(EXTRA_NEW_PICKUP_LOCATION);
                final String menuUrl = ArgumentUtils.checkNotNull(pending.getPickupMenuUrl());
                selectPickupLocation(pending);
                if (!cartItems.isEmpty() && !menuUrl.equals(newConfig.getMenuUrl())) {
                    onRetry();
                }
            } else {
                // Fetches the cart location only when its id changed to a real id, meaning not
                // null and not -1, and no menu or location is held yet.
                if (shouldRefreshCartLocation(newConfig)) {
                    final long cartLocationId =
                            ArgumentUtils.checkNotNull(newConfig.getCartLocationId());
                    final AbstractRequest request =
                            new LocationRequestBuilder(OrderAheadActivity.this)
                                    .getLocation(cartLocationId);
                    final CartLocationRefreshCallback callback =
                            new CartLocationRefreshCallback(request);
                    LevelUpWorkerFragment.startRequest(OrderAheadActivity.this.getSupportFragmentManager(),
                            request, callback);
                }

                // Refetch the delivery address only for delivery orders whose address id changed
                // to a value other than null and -1, while no address is selected in memory.
                final boolean shouldRefreshDeliveryLocation;
                if (newConfig.isDeliveryOrder()) {
                    final Long oldDeliveryAddressId;
                    if (configuration == null) {
                        oldDeliveryAddressId = null;
                    } else {
                        oldDeliveryAddressId = configuration.getDeliveryAddressId();
                    }

                    final Long newDeliveryAddressId = newConfig.getDeliveryAddressId();
                    final boolean newAddressSet;
                    if (newDeliveryAddressId != null) {
                        newAddressSet = !newDeliveryAddressId.equals(oldDeliveryAddressId);
                    } else {
                        newAddressSet = oldDeliveryAddressId != null;
                    }

                    shouldRefreshDeliveryLocation = newAddressSet
                            && newConfig.getDeliveryAddressId() != null
                            && newConfig.getDeliveryAddressId() != -1L
                            && selectedDeliveryAddress == null;
                } else {
                    shouldRefreshDeliveryLocation = false;
                }

                if (shouldRefreshDeliveryLocation) {
                    final ApiRequestBuilder requestBuilder = new UserAddressRequestBuilder(
                            OrderAheadActivity.this, new AccessTokenCacheRetriever());
                    final long id = ArgumentUtils.checkNotNull(newConfig.getDeliveryAddressId());
                    final String resource =
                            ArgumentUtils.format("user_addresses/%d", id);
                    // For address id 17 this requests user_addresses/17.
                    final LevelUpRequest request = new LevelUpRequest(requestBuilder.context,
                            HttpMethod.GET, "v15", resource, null, null,
                            requestBuilder.accessTokenRetriever);
                    final UserAddressRefreshCallback callback =
                            new UserAddressRefreshCallback();
                    LevelUpWorkerFragment.startRequest(
                            OrderAheadActivity.this.getSupportFragmentManager(), request, callback);
                }

                // A pickup order with no cart location but a known last pickup location writes the
                // last id back as the cart location, so a later configuration carries a cart
                // location to fetch.
                final boolean shouldRestoreCart = newConfig.isPickupOrder()
                        && newConfig.getCartLocationId() == null
                        && newConfig.getLastPickupLocationId() != null;
                if (shouldRestoreCart) {
                    saveCartLocationId(ArgumentUtils.checkNotNull(newConfig.getLastPickupLocationId()));
                }
                // The same restore for delivery: the last delivery address id becomes the current
                // one when none is set.
                if (newConfig.isDeliveryOrder() && newConfig.getDeliveryAddressId() == null
                        && newConfig.getLastDeliveryAddressId() != null) {
                    saveDeliveryAddressId(
                            ArgumentUtils.checkNotNull(newConfig.getLastDeliveryAddressId())
                    );
                }

                // With no cart location to fetch, no last pickup location and nothing shown yet,
                // the device location is used to look up nearby locations. initLoader keeps this
                // to one loader.
                final boolean shouldUseLastLocation =
                        !shouldRefreshCartLocation(newConfig)
                                && newConfig.isPickupOrder()
                                && newConfig.getLastPickupLocationId() == null
                                && menu == null
                                && pickupLocation == null;
                if (shouldUseLastLocation) {
                    OrderAheadActivity.this.getSupportLoaderManager().initLoader(LAST_LOCATION_LOADER_ID, null,
                            new LastLocationListener());
                }

                // A delivery order with no current or last address looks up the user's most recent
                // delivery addresses. This happens only when the fulfillment type differs from the
                // previous configuration, which includes the first delivery, so it runs once per
                // switch and not on every change.
                final boolean shouldRefreshMostRecentDeliveryLocation =
                        newConfig.isDeliveryOrder()
                                && newConfig.getDeliveryAddressId() == null
                                && newConfig.getLastDeliveryAddressId() == null;
                final boolean fulfillmentChanged;
                if (shouldRefreshMostRecentDeliveryLocation) {

                    final OrderConveyance.FulfillmentType oldFulfillmentType;
                    if (configuration == null) {
                        oldFulfillmentType = null;
                    } else {
                        oldFulfillmentType = configuration.getFulfillmentType();
                    }
                    fulfillmentChanged =
                            newConfig.getFulfillmentType() != oldFulfillmentType;
                } else {
                    fulfillmentChanged = false;
                }

                if (fulfillmentChanged) {
                    final AbstractRequest request =
                            new UserAddressRequestBuilder(OrderAheadActivity.this,
                                    new AccessTokenCacheRetriever())
                                    .mostRecentDeliveryAddresses();
                    final MostRecentDeliveryAddressRefreshCallback callback =
                            new MostRecentDeliveryAddressRefreshCallback(request);
                    LevelUpWorkerFragment.startRequest(
                            OrderAheadActivity.this.getSupportFragmentManager(), request, callback);
                }

                // Null-safe comparison of menu URLs. Only a changed, non-null new URL starts a
                // load; a URL that becomes null loads nothing.
                final String oldMenuUrl;
                if (configuration != null) {
                    oldMenuUrl = configuration.getMenuUrl();
                } else {
                    oldMenuUrl = null;
                }

                final String newMenuUrl = newConfig.getMenuUrl();
                final boolean shouldLoadNewMenu;
                if (newMenuUrl != null) {
                    shouldLoadNewMenu = !newMenuUrl.equals(oldMenuUrl);
                } else {
                    shouldLoadNewMenu = oldMenuUrl != null;
                }

                if (shouldLoadNewMenu && newConfig.getMenuUrl() != null) {
                    loadMenu(newConfig.getMenuUrl());
                }

                // Stored last, because every comparison above reads the previous configuration.
                if (!newConfig.equals(configuration)) {
                    configuration = newConfig;
                }
            }

        }

        /**
         * Example: old cart location 5 and new 7, with no menu and no pickup location, gives true.
         * Once a menu or location is held it gives false, and so does a new id of null or -1.
         */
        private boolean shouldRefreshCartLocation(
                final OrderAheadConfiguration newConfiguration) {
            final Long oldCartLocationId;
            if (configuration == null) {
                oldCartLocationId = null;
            } else {
                oldCartLocationId = configuration.getCartLocationId();
            }
            final Long newCartLocationId = newConfiguration.getCartLocationId();

            final boolean newLocationIdSet = newCartLocationId != null
                    ? !newCartLocationId.equals(oldCartLocationId)
                    : oldCartLocationId != null;

            return newLocationIdSet
                    && newConfiguration.getCartLocationId() != null
                    && newConfiguration.getCartLocationId() != -1L
                    && menu == null
                    && pickupLocation == null;
        }
    }

    /**
     * Pops itself off the back stack before passing the choice on, so whatever
     * handleLocationChange shows replaces the menu beneath it.
     */
    public static final class OrderAheadPickupLocationPickerFragmentImpl
            extends AbstractPickupLocationPickerFragment {
        public OrderAheadPickupLocationPickerFragmentImpl() {
        }

        @Override
        public void onLocationSelected(final Location location) {
            getFragmentManager().popBackStack();

            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            if (location != null) {
                oaa.handleLocationChange(location);
            } else {
                oaa.showMenuFragment(
                        null,
                        null,
                        oaa.getString(
                                AppResources.StringIds.levelup_order_ahead_no_pickup_locations_found));
            }
        }
    }

    /**
     * Both actions pop the picker first. A chosen address goes through handleDeliveryAddress, and
     * adding an address opens the add-address screen.
     */
    public static final class OrderAheadDeliveryAddressPickerFragmentImpl
            extends AbstractDeliveryAddressPickerFragment {
        @Override
        public void onAddressSelected(final UserAddress address) {
            getFragmentManager().popBackStack();
            ((OrderAheadActivity) getActivity()).handleDeliveryAddress(address);
        }

        @Override
        public void onAddAddressRequested() {
            getFragmentManager().popBackStack();
            ((OrderAheadActivity) getActivity()).showAddDeliveryAddress();
        }
    }

    /**
     * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every back-stack entry,
     * returning to the menu before the new address is handled.
     */
    public static final class OrderAheadAddDeliveryAddressFragmentImpl
            extends AbstractAddDeliveryAddressFragment {
        @Override
        public void onAddressCreated(final UserAddress address) {
            getFragmentManager().popBackStack(null,
                    android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((OrderAheadActivity) getActivity()).handleDeliveryAddress(address);
        }
    }

    /**
     * Each cart change goes through executeCartOperation, which also stamps the last add time, and
     * then pops back to the menu.
     */
    public static final class OrderAheadMenuItemDetailFragmentImpl
            extends AbstractOrderAheadMenuItemDetailFragment {
        @Override
        public void addToCart(final OrderAheadCartItem item) {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final Uri uri = CartItemContract.contentUri(oaa);
            final ContentValues values = CartItemContract.toContentValues(item);
            oaa.executeCartOperation(ContentProviderOperation.newInsert(uri).withValues(values)
                    .build());
            getFragmentManager().popBackStack();
        }

        @Override
        public void updateCart(final OrderAheadCartItem item) {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final Uri uri = CartItemContract.contentUri(oaa);
            // Matches the row by its _id. checkNotNull requires the cart item to have been stored
            // already; for example, id 8 gives selection _id = ? with argument 8.
            final String selection = String.format(Locale.US, "%s = ?", "_id");
            final String[] selectionArgs =
                    { Long.toString(ArgumentUtils.checkNotNull(item.getId()).longValue()) };
            final ContentValues values = CartItemContract.toContentValues(item);
            oaa.executeCartOperation(ContentProviderOperation.newUpdate(uri)
                    .withSelection(selection, selectionArgs).withValues(values).build());
            getFragmentManager().popBackStack();
        }

        @Override
        public void removeFromCart(final OrderAheadCartItem item) {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final long cartItemId = ArgumentUtils.checkNotNull(item.getId()).longValue();
            final Uri uri = CartItemContract.contentUri(oaa);
            final String selection = String.format(Locale.US, "%s = ?", "_id");
            final String[] selectionArgs = { Long.toString(cartItemId) };
            oaa.executeCartOperation(ContentProviderOperation.newDelete(uri)
                    .withSelection(selection, selectionArgs).build());
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Menu actions. Each one reads the activity's configuration and cartItems, so it assumes the
     * configuration has loaded.
     */
    public static final class OrderAheadMenuFragmentImpl extends AbstractOrderAheadMenuFragment {
        @Override
        public void onLocationPickerClicked() {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            // Pickup opens the location picker. Delivery opens the address picker only when an
            // address id is stored, and otherwise the add-address screen. Any other type does
            // nothing.
            if (oaa.configuration.isPickupOrder()) {
                final OrderAheadPickupLocationPickerFragmentImpl locationPickerFragment =
                        new OrderAheadPickupLocationPickerFragmentImpl();
                oaa.getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(AppResources.AnimIds.levelup_window_slide_up,
                                AppResources.AnimIds.levelup_window_slide_down)
                        .replace(AppResources.IdResources.levelup_activity_content,
                                locationPickerFragment,
                                AbstractPickupLocationPickerFragment.class.getName())
                        .commit();
            } else if (oaa.configuration.isDeliveryOrder()) {
                if (oaa.configuration.getDeliveryAddressId() != null) {
                    final OrderAheadDeliveryAddressPickerFragmentImpl locationPickerFragment =
                            new OrderAheadDeliveryAddressPickerFragmentImpl();
                    oaa.getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(AppResources.AnimIds.levelup_window_slide_up,
                                    AppResources.AnimIds.levelup_window_slide_down)
                            .replace(AppResources.IdResources.levelup_activity_content,
                                    locationPickerFragment,
                                    AbstractDeliveryAddressPickerFragment.class.getName())
                            .commitAllowingStateLoss();
                } else {
                    oaa.showAddDeliveryAddress();
                }
            }
        }

        @Override
        public void onPickupRequested() {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            // Switching to pickup with items in the cart asks first; confirming runs resetCart
            // with PICKUP and then onRetry. An empty cart resets at once.
            if (!oaa.cartItems.isEmpty()) {
                final ClearCartDialogFragment dialog = new ClearCartDialogFragment();
                dialog.putFulfillmentType(new Bundle(),
                        OrderConveyance.FulfillmentType.PICKUP);
                oaa.showClearCartDialog(dialog);
            } else {
                oaa.resetCart(OrderConveyance.FulfillmentType.PICKUP);
            }
        }

        @Override
        public void onDeliveryRequested() {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            if (!oaa.cartItems.isEmpty()) {
                final ClearCartDialogFragment dialog = new ClearCartDialogFragment();
                dialog.putFulfillmentType(new Bundle(),
                        OrderConveyance.FulfillmentType.DELIVERY);
                oaa.showClearCartDialog(dialog);
            } else {
                oaa.resetCart(OrderConveyance.FulfillmentType.DELIVERY);
            }
        }

        /**
         * Opens the review screen on the back stack so back returns to the menu.
         */
        @Override
        public void onReviewOrderClicked() {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final OrderAheadReviewOrderFragment reviewCartFragment =
                    new OrderAheadReviewOrderFragment();
            oaa.getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(AppResources.IdResources.levelup_activity_content, reviewCartFragment,
                            OrderAheadReviewOrderFragment.class.getName())
                    .commit();
        }

        @Override
        public void onMenuItemSelected(final MenuItem item) {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final OrderAheadMenuItemDetailFragmentImpl menuItemDetailFragment =
                    new OrderAheadMenuItemDetailFragmentImpl();
            // A null cart item marks this as a new item, unlike onCartItem, which passes the
            // existing one.
            menuItemDetailFragment.putArguments(new Bundle(), item, null);
            oaa.getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(AppResources.IdResources.levelup_activity_content,
                            menuItemDetailFragment,
                            AbstractOrderAheadMenuItemDetailFragment.class.getName())
                    .commit();
        }

        @Override
        public void onSuggestedOrderSelected(final SuggestedOrder suggestedOrder) {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            // An empty cart is rebuilt from the suggested order at once. Otherwise a confirmation
            // dialog is shown, and the tag check keeps it to one.
            if (oaa.cartItems.isEmpty()) {
                oaa.showRecreateOrder(suggestedOrder);
            } else {
                final String tag = RecreateOrderDialogFragment.class.getName();
                if (null == oaa.getSupportFragmentManager().findFragmentByTag(tag)) {
                    final RecreateOrderDialogFragment dialog = new RecreateOrderDialogFragment();
                    dialog.putSuggestedOrder(new Bundle(), suggestedOrder);
                    oaa.getSupportFragmentManager().beginTransaction().add(dialog, tag).commit();
                }
            }
        }
    }

    /**
     * Asks before replacing a non-empty cart with a suggested order. The positive button rebuilds
     * the cart; the negative button does nothing.
     */
    public static final class RecreateOrderDialogFragment extends DialogFragment {
        private static final String ARG_SUGGESTED_ORDER =
                ExtraKeys.getExtraKey(RecreateOrderDialogFragment.class, "mSuggestedOrder");

        private SuggestedOrder suggestedOrder;

        public RecreateOrderDialogFragment() {
        }

        /**
         * Must be called before the fragment is added, since onCreate reads the order back from
         * the arguments.
         */
        public void putSuggestedOrder(final Bundle args, final SuggestedOrder suggestedOrder) {
            super.setArguments(args);
            args.putParcelable(ARG_SUGGESTED_ORDER, suggestedOrder);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            suggestedOrder = (SuggestedOrder) getArguments().getParcelable(ARG_SUGGESTED_ORDER);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(AppResources.StringIds.levelup_order_ahead_recreate_order_title);
            builder.setMessage(AppResources.StringIds.levelup_order_ahead_recreate_order_message);
            builder.setNegativeButton(
                    AppResources.StringIds.levelup_order_ahead_recreate_order_negative_button_text,
                    null);
            builder.setPositiveButton(
                    AppResources.StringIds.levelup_order_ahead_recreate_order_positive_button_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final OrderAheadActivity oaa =
                                    (OrderAheadActivity) RecreateOrderDialogFragment.this.getActivity();
                            oaa.showRecreateOrder(ArgumentUtils.checkNotNull(
                                    RecreateOrderDialogFragment.this.suggestedOrder));
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Confirms clearing the cart before one of three actions: selecting a delivery address,
     * switching fulfillment type, or selecting a pickup location. Each put method replaces the
     * arguments with the given bundle, and every caller calls exactly one.
     */
    public static final class ClearCartDialogFragment extends DialogFragment {
        private static final String ARG_DELIVERY_ADDRESS =
                ExtraKeys.getExtraKey(ClearCartDialogFragment.class, "mDeliveryAddress");
        private static final String ARG_PICKUP_LOCATION =
                ExtraKeys.getExtraKey(ClearCartDialogFragment.class, "mPickupLocation");
        private static final String ARG_FULFILLMENT_TYPE =
                ExtraKeys.getExtraKey(ClearCartDialogFragment.class, "mFulfillmentType");

        private UserAddress deliveryAddress;

        private Location pickupLocation;

        private OrderConveyance.FulfillmentType fulfillmentType;

        public void putPickupLocation(final Bundle args, final Location location) {
            super.setArguments(args);
            args.putParcelable(ARG_PICKUP_LOCATION, location);
        }

        public void putFulfillmentType(final Bundle args,
                final OrderConveyance.FulfillmentType type) {
            super.setArguments(args);
            // The type is stored as its string and read back with valueOf, which works only if
            // toString returns the constant's name.
            args.putString(ARG_FULFILLMENT_TYPE, type.toString());
        }

        public void putDeliveryAddress(final Bundle args, final UserAddress address) {
            super.setArguments(args);
            args.putParcelable(ARG_DELIVERY_ADDRESS, address);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            deliveryAddress = (UserAddress) getArguments().getParcelable(ARG_DELIVERY_ADDRESS);
            pickupLocation = (Location) getArguments().getParcelable(ARG_PICKUP_LOCATION);
            final String type = getArguments().getString(ARG_FULFILLMENT_TYPE);
            if (type != null) {
                fulfillmentType = OrderConveyance.FulfillmentType.valueOf(type);
            }

            // Without any argument the positive button would have nothing to do, so creation
            // fails.
            if (deliveryAddress == null && fulfillmentType == null && pickupLocation == null) {
                throw new IllegalArgumentException("At least one argument must be provided.");
            }
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(AppResources.StringIds.levelup_order_ahead_clear_cart_title);
            builder.setMessage(AppResources.StringIds.levelup_order_ahead_clear_cart_message);
            builder.setNegativeButton(
                    AppResources.StringIds.levelup_order_ahead_clear_cart_negative_button_text, null);
            builder.setPositiveButton(
                    AppResources.StringIds.levelup_order_ahead_clear_cart_positive_button_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final OrderAheadActivity oaa =
                                    (OrderAheadActivity) ClearCartDialogFragment.this.getActivity();
                            // Only one action runs, in order of priority: address, then
                            // fulfillment type, then location. onRetry then deletes the cart rows
                            // and resets the last add time, version and the pickup and delivery
                            // menu URL fields.
                            if (ClearCartDialogFragment.this.deliveryAddress != null) {
                                oaa.selectDeliveryAddress(
                                        ClearCartDialogFragment.this.deliveryAddress);
                            } else if (ClearCartDialogFragment.this.fulfillmentType != null) {
                                oaa.resetCart(ClearCartDialogFragment.this.fulfillmentType);
                            } else if (ClearCartDialogFragment.this.pickupLocation != null) {
                                oaa.selectPickupLocation(
                                        ClearCartDialogFragment.this.pickupLocation);
                            }
                            oaa.onRetry();
                        }
                    });
            return builder.create();
        }

        /**
         * If the activity was opened with a pickup location extra that is still present,
         * dismissing finishes the activity. Confirming a pickup location removes the extra first,
         * so the activity stays.
         */
        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);

            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            if (oaa.getIntent().hasExtra(EXTRA_NEW_PICKUP_LOCATION)) {
                oaa.finish();
            }
        }
    }

    /**
     * Turns each suggested item into a cart item and adds a viewless RecreateOrderFragment, which
     * replaces the stored cart off the main thread and then opens the review screen.
     */
    private void showRecreateOrder(final SuggestedOrder suggestedOrder) {
        final List<OrderAheadCartItem> cartItems = new ArrayList<>();
        for (final SuggestedOrderItem item : suggestedOrder.getSuggestedOrderItems()) {
            cartItems.add(OrderAheadCartItem.fromSuggestedOrderItem(item));
        }

        final RecreateOrderFragment fragment = new RecreateOrderFragment();
        fragment.putCartItems(new Bundle(), cartItems);
        getSupportFragmentManager().beginTransaction()
                .add(fragment, RecreateOrderFragment.class.getName())
                .commit();
    }

    /**
     * A retained, viewless fragment that owns the cart rebuild. It starts the task on the first
     * resume and opens the review screen once the task is done.
     */
    public static final class RecreateOrderFragment extends Fragment {
        private static final String ARG_CART_ITEMS =
                ExtraKeys.getExtraKey(RecreateOrderFragment.class, "mCartItems");

        private RecreateCartTask cartItemsTask;

        private List<OrderAheadCartItem> cartItems;

        public RecreateOrderFragment() {
        }

        public void putCartItems(final Bundle args, final List<OrderAheadCartItem> cartItems) {
            super.setArguments(args);
            args.putParcelableArrayList(ARG_CART_ITEMS, new ArrayList<>(cartItems));
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes.
            setRetainInstance(true);

            cartItems = getArguments().getParcelableArrayList(ARG_CART_ITEMS);
        }

        @Override
        public void onResume() {
            super.onResume();

            // onStop cancels the task without interrupting it, so onPostExecute is skipped. The
            // task still reaches FINISHED, and the next onResume opens the review screen instead.
            if (cartItemsTask == null) {
                cartItemsTask = new RecreateCartTask();
                cartItemsTask.execute();
            } else if (cartItemsTask.getStatus() == AsyncTask.Status.FINISHED) {
                openReviewOrder();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (cartItemsTask != null) {
                cartItemsTask.cancel(false);
            }
        }

        private void openReviewOrder() {
            final OrderAheadActivity oaa = (OrderAheadActivity) getActivity();
            final OrderAheadReviewOrderFragment fragment = new OrderAheadReviewOrderFragment();
            oaa.getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(AppResources.IdResources.levelup_activity_content, fragment,
                            OrderAheadReviewOrderFragment.class.getName())
                    .commit();
            // Removes itself after navigating, so a later resume cannot open the review screen
            // twice.
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        private final class RecreateCartTask extends AsyncTask<Void, Void, Void> {

            /**
             * The application context is taken on the main thread when the task is built and used
             * from the background thread.
             */
            private final Context context = ArgumentUtils.checkNotNull(
                    getActivity().getApplicationContext()
            );

            private RecreateCartTask() {
            }

            @Override
            protected Void doInBackground(final Void... s) {
                {
                    // One batch deletes all cart rows and then inserts each recreated item,
                    // applied through ContentProviderUtils.applyBatch.
                    final Uri uri = CartItemContract.contentUri(context);
                    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    operations.add(ContentProviderOperation.newDelete(uri).build());

                    for (final OrderAheadCartItem item : cartItems) {
                        final ContentValues values = CartItemContract.toContentValues(item);
                        operations.add(ContentProviderOperation.newInsert(uri).withValues(values)
                                .build());
                    }

                    ContentProviderUtils.applyBatch(context, uri.getAuthority(), operations);
                }

                {
                    // Stamps the last cart add time after the batch, so the one-day expiry starts
                    // from the recreated cart.
                    final ContentValues values = new OrderAheadConfigurationMapper.ValuesBuilder()
                            .setLastCartAddAt(DateUtils.now().getTime())
                            .values;
                    ProviderSelectionBuilder.updateInBackground(context,
                            OrderAheadConfigurationMapper.contentUri(context),
                            values,
                            OrderAheadConfigurationMapper.selection());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                if (isAdded()) {
                    openReviewOrder();
                }
            }
        }
    }

    /**
     * Chooses the most recent delivery address from the user's addresses: only DELIVERY addresses
     * count, and the highest id is treated as the most recent.
     */
    public static class MostRecentDeliveryAddressRefreshCallback
            extends UserAddressListRefreshCallback {
        public static final Parcelable.Creator<MostRecentDeliveryAddressRefreshCallback> CREATOR =
                createCreator(MostRecentDeliveryAddressRefreshCallback.class);

        public MostRecentDeliveryAddressRefreshCallback(final AbstractRequest request) {
            super(request, MostRecentDeliveryAddressRefreshCallback.class.getName());
        }

        public MostRecentDeliveryAddressRefreshCallback(final Parcel p) {
            super(p);
        }

        @Override
        protected void onSuccess(final android.support.v4.app.FragmentActivity activity,
                final Parcelable result) {
            final UserAddressList deliveryAddresses = (UserAddressList) result;
            final OrderAheadActivity oaa = (OrderAheadActivity) activity;
            // A missing list or no delivery addresses both lead to the add-address flow: stored
            // ids are cleared and the required message is shown.
            if (deliveryAddresses == null) {
                oaa.saveDeliveryAddressId(null);
                oaa.showMenuFragment(
                        null,
                        null,
                        oaa.getString(
                                AppResources.StringIds.levelup_order_ahead_add_delivery_address_required));
                oaa.showAddDeliveryAddress();
                return;
            }

            final List<UserAddress> addresses = new ArrayList<>(deliveryAddresses.size());
            for (final UserAddress deliveryAddress : deliveryAddresses) {
                if (deliveryAddress.getAddressType() == UserAddress.AddressType.DELIVERY) {
                    addresses.add(deliveryAddress);
                }
            }
            if (addresses.isEmpty()) {
                oaa.saveDeliveryAddressId(null);
                oaa.showMenuFragment(
                        null,
                        null,
                        oaa.getString(
                                AppResources.StringIds.levelup_order_ahead_add_delivery_address_required));
                oaa.showAddDeliveryAddress();
                return;
            }

            // Highest id first.
            Collections.sort(addresses, new Comparator<UserAddress>() {
                @Override
                public int compare(final UserAddress o1, final UserAddress o2) {
                    final long lhs = o1.getId();
                    final long rhs = o2.getId();
                    // Compares the longs directly rather than casting their difference to int,
                    // which could overflow. Example: ids 3, 9 and 5 sort to 9, 5, 3, so address 9
                    // is chosen.
                    return lhs == rhs ? 0 : lhs > rhs ? -1 : +1;
                }
            });

            final UserAddress mostRecentAddress = addresses.get(0);
            oaa.handleDeliveryAddress(mostRecentAddress);
        }
    }

    /**
     * Receives a device location and looks up nearby order-ahead locations, whose first result
     * goes through LocationListCallback to handleLocationChange.
     */
    private final class LastLocationListener extends LocationLoaderCallbacks {
        private LastLocationListener() {
        }

        @Override
        protected Context getContext() {
            return OrderAheadActivity.this.getApplicationContext();
        }

        @Override
        protected void onLocationReceived(final android.location.Location location) {
            // Ignored once a menu exists. The loader is destroyed before the request so later
            // location updates do not start more lookups.
            if (menu == null) {
                final OrderAheadActivity oaa = OrderAheadActivity.this;
                oaa.getSupportLoaderManager().destroyLoader(LAST_LOCATION_LOADER_ID);

                final LocationRequestBuilder requestBuilder =
                        new LocationRequestBuilder(oaa, new AccessTokenCacheRetriever());
                final AbstractRequest request =
                        requestBuilder.forNearbyLocations(
                                ActivityHelper.getLocationRequestTag(oaa),
                                location);
                final LocationListCallback callback = new LocationListCallback(request);
                LevelUpWorkerFragment.startRequest(oaa.getSupportFragmentManager(), request, callback);
            }
        }
    }

}
