package com.meldelia.levelup.ui.fragment.orderahead;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.MenuCategory;
import com.meldelia.levelup.core.model.orderahead.MenuItem;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.model.orderahead.OrderConveyance;
import com.meldelia.levelup.core.model.orderahead.SuggestedOrder;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.ImageUrlRequestFactory;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.AbstractRecyclerViewFragment;
import com.meldelia.levelup.ui.loader.CartItemsLoader;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.loader.WebImageLoader;
import com.meldelia.levelup.ui.revieworder.RecyclerItemAdapter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The core menu fragment.
 */
public abstract class AbstractOrderAheadMenuFragment extends AbstractContentFragment {

    /**
     * Arbitrary loader id - incremented with {@link IdGenerator}.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * Key for saving/restoring errors.
     */
    private static final String errorTextKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class, "mErrorText");

    /**
     * Key for saving/restoring the location picker text.
     */
    private static final String locationPickerTextKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class,
            "mLocationPickerText");

    /**
     * Key for saving/restoring the title.
     */
    private static final String titleKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class, "mTitle");

    /**
     * Key for saving/restoring menu categories.
     */
    private static final String menuCategoriesKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class,
            "mMenuCategories");

    /**
     * Key for saving/restoring suggested orders.
     */
    private static final String suggestedOrdersKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class,
            "mSuggestedOrders");

    /**
     * Key for saving/restoring the fulfillment type.
     */
    private static final String fulfillmentTypeKey = ExtraKeys.getExtraKey(AbstractOrderAheadMenuFragment.class,
            "mFulfillmentType");

    /**
     * The total amount of the items in the cart.
     */
    private MonetaryValue cartAmount;

    /**
     * The container for the cart total and review order button.
     */
    private View cartFooter;

    /**
     * The number of items in the cart.
     */
    private int cartItemCount;

    /**
     * The error text to display, if any.
     */
    private CharSequence errorText;

    /**
     * The fulfillment type (pickup or delivery) currently in use.
     */
    private OrderConveyance.FulfillmentType fulfillmentType;

    /**
     * The location picker text to display.
     */
    private CharSequence locationPickerText;

    /**
     * The categories to display.
     */
    private List<MenuCategory> menuCategories = new ArrayList<MenuCategory>();

    /**
     * The order button at the bottom of the screen.
     */
    private Button reviewOrderButton;

    /**
     * The suggested orders to display.
     */
    private List<SuggestedOrder> suggestedOrders = new ArrayList<SuggestedOrder>();

    /**
     * The title to display.
     */
    private CharSequence title;

    /**
     * Called when a menu item is selected from the menu list.
     *
     * @param menuItem the menu item selected.
     */
    public abstract void onMenuItemSelected(MenuItem menuItem);

    /**
     * Called when a Suggested Order is selected from the suggested orders view.
     *
     * @param suggestedOrder the suggested order selected
     */
    public abstract void onSuggestedOrderSelected(SuggestedOrder suggestedOrder);

    /**
     * Called when the user has selected delivery.
     */
    public abstract void onDeliveryRequested();

    /**
     * Called when the user has requested to change their delivery location.
     */
    public abstract void onLocationPickerClicked();

    /**
     * Called when the user has selected pickup.
     */
    public abstract void onPickupRequested();

    /**
     * Called when the user has indicated they're ready to view or edit their
     * order.
     */
    public abstract void onReviewOrderClicked();

    /**
     * Save menu state for use later.
     *
     * @param outState the bundle to save for later
     * @param title the title to show
     * @param errorText the error messages to show, or {@code null} for none
     * @param fulfillmentType the fulfillment type of this order
     * @param locationPickerText the location picker text to display, or
     *        {@code null} for none
     * @param categories the menu categories
     * @param suggestedOrders the suggested orders
     * @see #onCreate(Bundle)
     */
    public final void saveMenuState(final Bundle outState, final CharSequence title,
            final CharSequence errorText, final OrderConveyance.FulfillmentType fulfillmentType,
            final CharSequence locationPickerText, final List<MenuCategory> categories,
            final List<SuggestedOrder> suggestedOrders) {

        super.setArguments(outState);

        outState.putCharSequence(titleKey, title);
        outState.putCharSequence(errorTextKey, errorText);
        outState.putSerializable(fulfillmentTypeKey, fulfillmentType);
        outState.putCharSequence(locationPickerTextKey, locationPickerText);

        // A null list is not stored. On restore, the missing key keeps the empty list the field
        // starts with.
        if (null != categories) {
            // putParcelableArrayList needs an ArrayList of Parcelables, so the list is copied into
            // one. The bundle holds the copy, not the caller's list.
            outState.putParcelableArrayList(menuCategoriesKey, new ArrayList<Parcelable>(categories));
        }

        if (null != suggestedOrders) {
            outState.putParcelableArrayList(suggestedOrdersKey, new ArrayList<Parcelable>(suggestedOrders));
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is read from the arguments, not from savedInstanceState. An absent CharSequence key
        // gives null.
        title = getArguments().getCharSequence(titleKey);
        errorText = getArguments().getCharSequence(errorTextKey);
        // A missing key yields null, which leaves both the pickup and delivery buttons enabled.
        fulfillmentType = (OrderConveyance.FulfillmentType) getArguments()
                .getSerializable(fulfillmentTypeKey);
        locationPickerText = getArguments().getCharSequence(locationPickerTextKey);

        final ArrayList<MenuCategory> categories = getArguments()
                .getParcelableArrayList(menuCategoriesKey);

        if (null != categories) {
            menuCategories = categories;
        }

        final ArrayList<SuggestedOrder> suggestedOrders = getArguments()
                .getParcelableArrayList(suggestedOrdersKey);

        if (null != suggestedOrders) {
            this.suggestedOrders = suggestedOrders;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater
                .inflate(AppResources.LayoutIds.levelup_fragment_order_ahead_menu,
                        container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager pager = (ViewPager) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_categories_pager);
        pager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));

        final TabLayout tabCategory = (TabLayout) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_categories_tab);

        // Tabs are linked to the pager only when there is at least one category. Suggested orders
        // alone do not set up tabs.
        if (!menuCategories.isEmpty()) {
            tabCategory.setupWithViewPager(pager);
        }

        cartFooter = ViewFinder.findViewById(view, AppResources.IdResources.levelup_order_ahead_cart_footer);
        reviewOrderButton = (Button) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_cart_review_order);
        reviewOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onReviewOrderClicked();
            }
        });

        final boolean isDeliveryEnabled = getResources().getBoolean(
                AppResources.BooleanIds.levelup_is_order_ahead_delivery_enabled);

        final View deliveryControls = ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_fulfillment_type_selector);

        // When delivery is disabled, the whole fulfillment selector is hidden, so neither pickup
        // nor delivery callbacks can fire.
        if (isDeliveryEnabled) {
            deliveryControls.setVisibility(View.VISIBLE);

            // One listener serves both buttons and dispatches on the clicked view's id. Any other
            // id is ignored.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int id = view.getId();

                    if (AppResources.IdResources.levelup_order_ahead_pickup_button == id) {
                        onPickupRequested();
                    } else if (AppResources.IdResources.levelup_order_ahead_delivery_button == id) {
                        onDeliveryRequested();
                    }
                }
            };

            final Button pickupButton = (Button) ViewFinder.findViewById(view,
                    AppResources.IdResources.levelup_order_ahead_pickup_button);
            pickupButton.setOnClickListener(listener);

            // Disable the button for the fulfillment type that is already in
            // use.
            pickupButton.setEnabled(fulfillmentType != OrderConveyance.FulfillmentType.PICKUP);

            final Button deliveryButton = (Button) ViewFinder.findViewById(view,
                    AppResources.IdResources.levelup_order_ahead_delivery_button);
            deliveryButton.setOnClickListener(listener);

            deliveryButton.setEnabled(fulfillmentType != OrderConveyance.FulfillmentType.DELIVERY);

        } else {
            deliveryControls.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty is true for both null and zero-length text. Either case hides the
        // picker and may show the spacer.
        final boolean didSetLocationPickerText = !TextUtils
                .isEmpty(locationPickerText);

        final TextView locationPicker = (TextView) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_location_picker);
        locationPicker.setVisibility(didSetLocationPickerText ? View.VISIBLE : View.GONE);
        locationPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onLocationPickerClicked();
            }
        });
        locationPicker.setText(locationPickerText);

        // Show the spacer only when the fulfillment type selector is shown
        // without a location picker.
        final View headerSpacer = ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_menu_header_spacer);
        headerSpacer.setVisibility((isDeliveryEnabled && !didSetLocationPickerText) ? View.VISIBLE
                : View.GONE);

        // An error replaces the menu: the error text is shown and the menu content is hidden. With
        // no error, both keep their layout visibility.
        if (!TextUtils.isEmpty(errorText)) {

            final TextView errorTextView = (TextView) ViewFinder.findViewById(view,
                    AppResources.IdResources.levelup_order_ahead_menu_error);
            errorTextView.setText(errorText);
            errorTextView.setVisibility(View.VISIBLE);

            ViewFinder.findViewById(view, AppResources.IdResources.levelup_order_ahead_menu_content)
                    .setVisibility(View.GONE);
        }

        // Called last, after reviewOrderButton and cartFooter are assigned, since it uses both.
        // Before the cart loads, cartItemCount is 0, so the footer starts hidden.
        updateCartAmount(cartAmount);
        setContentShown(true);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(title);

        // Cart totals arrive through CartLoaderCallbacks, which update the footer once the cart
        // items are loaded.
        getLoaderManager().initLoader(loaderId, null, new CartLoaderCallbacks());
    }

    /**
     * Update the cart amount displayed by the view.
     *
     * @param amount the new cart amount.
     */
    private void updateCartAmount(final MonetaryValue amount) {

        // A null amount leaves the button text unchanged, and the footer is hidden below.
        if (null != amount) {
            reviewOrderButton.setText(getActivity().getString(AppResources.StringIds
                    .levelup_order_ahead_cart_review_order_format,
                    amount.getFormattedAmountWithCurrencySymbol(getActivity())));
        }

        cartAmount = amount;
        // The footer shows only with at least one item and a known amount. For example, 2 items
        // with an amount shows it, and 0 items hides it.
        final boolean cartIsEmpty = !(cartItemCount > 0 && null != cartAmount);

        cartFooter.setVisibility(cartIsEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * A pager adapter for categories and suggested orders.
     */
    private final class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Create a new {@link CategoryPagerAdapter} with the given
         * fragment-manager.
         *
         * @param fm the fragment-manager to attach.
         */
        public CategoryPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Get the number of pages supported.
         *
         * @return the number of pages.
         */
        @Override
        public int getCount() {
            // If we have suggested orders, then we need to add it as a separate
            // tab
            return suggestedOrders.isEmpty() ? menuCategories.size() : menuCategories.size() + 1;
        }

        /**
         * Create the fragment for a given page-position.
         */
        @Override
        public Fragment getItem(final int position) {

            final AbstractRecyclerViewFragment<?> fragment;
            // With suggested orders, page 0 is the suggested orders grid and category pages shift
            // by one. With 3 categories there are 4 pages, and page 2 shows category index 1.
            final boolean isSuggestedOrdersPage = !suggestedOrders.isEmpty()
                    && 0 == position;

            if (isSuggestedOrdersPage) {
                final OrderAheadSuggestedOrderGridFragmentImpl gridFragment =
                        new OrderAheadSuggestedOrderGridFragmentImpl();

                gridFragment.putItems(new Bundle(), suggestedOrders);
                fragment = gridFragment;

            } else {
                // Skip the suggested orders page, if there is one.
                final int actualPosition = suggestedOrders.isEmpty() ? position : position - 1;

                final MenuCategory category = menuCategories.get(actualPosition);

                final OrderAheadMenuItemGridFragmentImpl gridFragment =
                        new OrderAheadMenuItemGridFragmentImpl();

                // Provide a subtitle if and only if the name and description
                // differ.
                final String subtitle = !TextUtils.equals(category.getDescription(),
                        category.getName()) ? category.getDescription() : null;

                gridFragment.putItemsAndTitle(new Bundle(), category.getItems(), subtitle);
                fragment = gridFragment;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }

        /**
         * Get the title to use for the given page position in terms of the
         * {@link MenuCategory}s loaded.
         */
        @Override
        public CharSequence getPageTitle(final int position) {

            if (suggestedOrders.isEmpty()) {
                // Without suggested orders, page positions map directly to category indexes.
                return menuCategories.get(position).getName();

            } else if (0 == position) {
                // The Suggested Orders tab
                return AbstractOrderAheadMenuFragment.this.getActivity().getString(
                        AppResources.StringIds.levelup_order_ahead_suggested_orders_tab_title);

            } else {
                // If we have suggested orders, we need to shift the position
                // of categories
                return menuCategories.get(position - 1).getName();
            }
        }
    }

    /**
     * Implement a {@link AbstractRecyclerViewFragment} that shows
     * {@link SuggestedOrder}s.
     */
    public static final class OrderAheadSuggestedOrderGridFragmentImpl extends
            AbstractRecyclerViewFragment<SuggestedOrder> {

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // Two columns laid out vertically, the same layout the menu item grid uses.
            return new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
        }

        @Override
        public RecyclerView.Adapter<?> createAdapter(final List<SuggestedOrder> items) {
            return new SuggestedOrderAdapter(
                    OrderAheadSuggestedOrderGridFragmentImpl.this.getActivity(), items);
        }

        /**
         * A {@link RecyclerItemAdapter} for {@link SuggestedOrder}s.
         */
        private final class SuggestedOrderAdapter extends RecyclerItemAdapter {

            /**
             * Creates a new adapter for the {@link SuggestedOrder} items.
             *
             * @param context the active context.
             * @param items the List of {@link SuggestedOrder}s for the grid.
             */
            public SuggestedOrderAdapter(final Context context,
                    final List<SuggestedOrder> items) {
                super(context, items);
            }

            @Override
            protected void bindItem(final Object object, final TextView title,
                    final TextView subtitle, final WebImageView cardImage) {

                final SuggestedOrder menuItem = (SuggestedOrder) object;

                title.setText(menuItem.getDescription());
                subtitle.setText(menuItem.getTotalAmount().getFormattedAmountWithCurrencySymbol(
                        context));

                // Suggested order cards show only the description and total. The image view is
                // always hidden.
                cardImage.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(final Object object) {
                final SuggestedOrder suggestedOrder = (SuggestedOrder) object;

                // The menu fragment is found by its class name and cast. A missing or differently
                // typed result fails at the cast or the call below.
                final AbstractOrderAheadMenuFragment menuFragment =
                        (AbstractOrderAheadMenuFragment) OrderAheadSuggestedOrderGridFragmentImpl.this
                                .getActivity().getSupportFragmentManager()
                                .findFragmentByTag(AbstractOrderAheadMenuFragment.class.getName());

                menuFragment.onSuggestedOrderSelected(suggestedOrder);
            }
        }
    }

    /**
     * Implement a {@link AbstractRecyclerViewFragment} that shows
     * {@link MenuItem}s.
     */
    public static final class OrderAheadMenuItemGridFragmentImpl extends
            AbstractRecyclerViewFragment<MenuItem> {

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
        }

        @Override
        public RecyclerView.Adapter<?> createAdapter(final List<MenuItem> items) {
            return new MenuItemAdapter(OrderAheadMenuItemGridFragmentImpl.this.getActivity(), items);
        }

        /**
         * A {@link RecyclerItemAdapter} for {@link MenuItem}s.
         */
        private final class MenuItemAdapter extends RecyclerItemAdapter {

            /**
             * An image loader for loading and setting bitmaps on cards.
             */
            private final WebImageLoader imageLoader;

            /**
             * Creates a new adapter for the {@link MenuItem} items.
             *
             * @param context the active context.
             * @param items the List of {@link MenuItem}s for the grid.
             */
            public MenuItemAdapter(final Context context,
                    final List<MenuItem> items) {
                super(context, items);

                // One image loader per adapter. Its listener refreshes the cards whenever any
                // image finishes loading.
                imageLoader = ImageLoaderFactory.getImageLoader(context);
                imageLoader.onImageLoadedListener = new WebImageLoader.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded() {
                        // Refresh the cards once an image has loaded.
                        MenuItemAdapter.this.notifyDataSetChanged();
                    }
                };
            }

            @Override
            protected void bindItem(final Object object, final TextView title,
                    final TextView subtitle, final WebImageView cardImage) {

                final MenuItem menuItem = (MenuItem) object;
                title.setText(menuItem.getName());
                subtitle.setText(menuItem.getPriceWithDefaultsAmount()
                        .getFormattedAmountWithCurrencySymbol(context));

                // Use the standard padding above the title.
                final int titlePadding = title.getResources().getDimensionPixelSize(
                        AppResources.DimensionIds.levelup_padding);
                title.setPadding(title.getPaddingLeft(), titlePadding, title.getPaddingRight(),
                        title.getPaddingBottom());

                // Null when the item has no image URL or the scaled request cannot be built.
                final String url = buildImageUrl(menuItem);

                // Show the placeholder until the image is loaded
                cardImage
                        .setImageResource(AppResources.DrawableIds.levelup_order_ahead_menu_item_card_web_image_placeholder);
                // The placeholder is set before loading, so a reused card does not keep a previous
                // item's image while the new one loads.
                cardImage.loadImage(url, imageLoader);

                // Cards without a usable URL hide the image view entirely.
                cardImage.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onItemClick(final Object object) {
                final MenuItem menuItem = (MenuItem) object;

                final AbstractOrderAheadMenuFragment menuFragment =
                        (AbstractOrderAheadMenuFragment) OrderAheadMenuItemGridFragmentImpl.this
                                .getActivity().getSupportFragmentManager()
                                .findFragmentByTag(AbstractOrderAheadMenuFragment.class.getName());

                menuFragment.onMenuItemSelected(menuItem);
            }

            /**
             * Get the image-url to use for scaling one item.
             *
             * @param item the item represented by this view.
             * @return a URL, or null for placeholder image.
             */
            private String buildImageUrl(final MenuItem item) {
                final String url = item.getImageUrl();
                String stringUrl = null;

                if (null != url) {

                    final ImageUrlRequestFactory request =
                            new ImageUrlRequestFactory(context, new AccessTokenCacheRetriever());
                    final AbstractRequest built = request.buildScaledImageRequest(
                            url, "133", "92");

                    try {
                        // getUrl can throw BadRequestException. The card then shows no image
                        // rather than failing the bind.
                        stringUrl = built.getUrl().toString();
                    } catch (final AbstractRequest.BadRequestException ignored) {
                        // Fall back to no URL.
                    }
                }

                return stringUrl;
            }
        }
    }

    /**
     * Captures the total amount and item count of the items stored in the
     * cart.
     */
    private final class CartLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<List<OrderAheadCartItem>> {

        /**
         * Create a new {@link CartLoaderCallbacks}.
         */
        private CartLoaderCallbacks() {

        }

        @Override
        public Loader<List<OrderAheadCartItem>> onCreateLoader(final int id, final Bundle args) {
            return new CartItemsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<List<OrderAheadCartItem>> loader,
                final List<OrderAheadCartItem> data) {

            // Set before updateCartAmount, which reads cartItemCount to decide whether the footer
            // shows.
            AbstractOrderAheadMenuFragment.this.cartItemCount = data.size();

            long amount = 0;

            // Sums the raw amounts of all items; for example, items of 250 and 100 give 350. An
            // empty cart gives 0 with a count of 0, which hides the footer.
            for (final OrderAheadCartItem item : data) {
                amount += item.getAmount().getAmount();
            }

            updateCartAmount(new MonetaryValue(amount));
        }

        @Override
        public void onLoaderReset(final Loader<List<OrderAheadCartItem>> loader) {
            // Intentionally empty.
        }
    }
}
