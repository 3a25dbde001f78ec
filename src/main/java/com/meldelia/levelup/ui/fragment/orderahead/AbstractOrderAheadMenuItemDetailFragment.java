/*
 * Shows a menu item's option groups in a list and lets the user configure a cart item, which
 * subclasses then add, update or remove. The menu item and any existing cart item arrive in the
 * arguments bundle filled by putArguments; onCreate works out the free groups and the starting
 * selection, and onViewCreated builds the ItemDetailAdapter, which reads and reports selection
 * state through the SpecialInstructionsListener methods. Each option click changes OptionState's
 * id list, rebuilds cartItem from it, rebuilds the adapter rows and revalidates every shown group,
 * keeping an indefinite snackbar that points at an invalid group. The cart item and the adapter's
 * expansion state are carried across recreation in the saved-instance bundle.
 */
package com.meldelia.levelup.ui.fragment.orderahead;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldelia.levelup.core.model.orderahead.MenuItem;
import com.meldelia.levelup.core.model.orderahead.MenuOption;
import com.meldelia.levelup.core.model.orderahead.MenuOptionGroup;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.tip.label.AdapterItem;
import com.meldelia.levelup.tip.label.OptionGroupItem;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.revieworder.ItemDetailAdapter;
import com.meldelia.levelup.ui.revieworder.SpecialInstructionsListener;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.ViewPairDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Displays the top level menu item, and handles the order-ahead menu item
 * option-group customization.
 */
public abstract class AbstractOrderAheadMenuItemDetailFragment
        extends Fragment
        implements SpecialInstructionsListener {

    private static final String CART_ITEM_KEY = ExtraKeys.getExtraKey(AbstractOrderAheadMenuItemDetailFragment.class, "cartItem");
    private static final String MENU_ITEM_KEY = ExtraKeys.getExtraKey(AbstractOrderAheadMenuItemDetailFragment.class, "menuItem");
    private static final String IS_MORE_BUTTON_IN_EXPANDED_GROUP_KEY = ExtraKeys
            .getExtraKey(AbstractOrderAheadMenuItemDetailFragment.class, "isMoreButtonInExpandedGroup");
    private static final String EXPANDED_OPTION_GROUP_ID_KEY = ExtraKeys
            .getExtraKey(AbstractOrderAheadMenuItemDetailFragment.class, "expandedOptionGroupId");
    /**
     * Built from the same name as CART_ITEM_KEY, but written only to the saved-instance bundle,
     * never to the arguments.
     */
    private static final String CART_ITEM_STATE_KEY = ExtraKeys.getExtraKey(AbstractOrderAheadMenuItemDetailFragment.class, "cartItem");

    /**
     * Created in onViewCreated; validateSelections, showValidationError and onSaveInstanceState
     * read it, so they need the view to have been created first.
     */
    ItemDetailAdapter adapter;
    private MenuItem menuItem;
    /**
     * Holds the working list of selected option ids, which onOptionClicked changes and copies into
     * cartItem.
     */
    private AbstractOrderAheadMenuItemDetailFragment.OptionState optionState;
    private Button addToCartButton;
    private Snackbar snackbar;
    private RecyclerView recyclerView;
    /**
     * Ids of groups in which every option costs zero, filled once in onCreate and read by
     * isOptionGroupFree.
     */
    private final Set<Long> freeOptionGroupIds = new HashSet<>();
    /**
     * Refilled on each validateSelections call, in the order the groups are met; its first entry
     * is the fallback the error snackbar points at.
     */
    private final List<Long> invalidOptionGroupIds = new ArrayList<>();
    private Button updateButton;
    /**
     * Replaced with a new instance on every change to options, quantity or instructions rather
     * than changed in place.
     */
    private OrderAheadCartItem cartItem;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        menuItem = ArgumentUtils.checkNotNull((MenuItem) arguments.getParcelable(MENU_ITEM_KEY));
        optionState = new AbstractOrderAheadMenuItemDetailFragment.OptionState(menuItem);

        // Cache free option groups.
        for (final MenuOptionGroup optionGroup : menuItem.getNestedOptionGroups()) {
            // A group starts out free and loses that on the first priced option, so a group with
            // no options counts as free.
            boolean isFree = true;

            for (final MenuOption option : optionGroup.getOptions()) {
                if (option.getPriceAmount().getAmount() != 0) {
                    isFree = false;
                }
            }

            if (isFree) {
                freeOptionGroupIds.add(optionGroup.getId());
            }
        }
        // On first creation the argument cart item is used, or a new one with quantity 1 holding
        // the default selections; after recreation the saved item takes its place.
        if (savedInstanceState == null) {
            cartItem = arguments.getParcelable(CART_ITEM_KEY);
            if (cartItem == null) {
                cartItem = OrderAheadCartItem.withSelections(menuItem,
                        null,
                        optionState.selectedOptionIds, 1,
                        null);
            }
        } else {
            cartItem = ArgumentUtils.checkNotNull((OrderAheadCartItem) savedInstanceState
                            .getParcelable(CART_ITEM_STATE_KEY));
        }
        // The working selection is reset to the cart item's ids, so an edited or restored item
        // keeps its own choices rather than the menu defaults.
        optionState.selectedOptionIds.clear();
        optionState.selectedOptionIds.addAll(cartItem.getOptionIds());
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                        @Nullable final ViewGroup container,
                        @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_order_ahead_menu_item_detail, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view,
            @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = ViewFinder.findViewById(view, R.id.levelup_fragment_order_ahead_menu_item_detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // When restoring, the adapter is rebuilt with the expanded group and more-button state
        // saved in onSaveInstanceState; the group id is left null if no group was expanded.
        if (savedInstanceState != null) {
            final Long expandedOptionGroupId;
            if (savedInstanceState.containsKey(EXPANDED_OPTION_GROUP_ID_KEY)) {
                expandedOptionGroupId = savedInstanceState.getLong(EXPANDED_OPTION_GROUP_ID_KEY);
            } else {
                expandedOptionGroupId = null;
            }
            final boolean isMoreButtonExpanded = savedInstanceState
                    .getBoolean(IS_MORE_BUTTON_IN_EXPANDED_GROUP_KEY);
            adapter = new ItemDetailAdapter(
                    getActivity(),
                    menuItem,
                    cartItem,
                    expandedOptionGroupId,
                    isMoreButtonExpanded,
                    this);
        } else {
            adapter = new ItemDetailAdapter(getActivity(), menuItem, cartItem, this);
        }
        recyclerView.setAdapter(adapter);
        // Draws the pair decoration only between two adjacent rows that are both a more button or
        // an option layout.
        recyclerView.addItemDecoration(new ViewPairDecoration(getActivity()) {

            @Override
            protected boolean shouldDecorate(final View child, final View sibling) {
                return isExpandableView(child.getId()) && isExpandableView(sibling.getId());
            }

            private boolean isExpandableView(@IdRes final int id) {
                return id == R.id.levelup_order_ahead_more
                        || id == R.id.levelup_order_ahead_item_detail_option_layout;
            }
        });

        addToCartButton = ViewFinder.findViewById(view, R.id.levelup_order_ahead_menu_item_detail_add_to_cart);
        addToCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Both the add and update buttons hand cartItem to the subclass only when every
                // shown group passes validation.
                if (validateSelections()) {
                    addToCart(cartItem);
                }
            }
        });

        updateButton = ViewFinder.findViewById(view, R.id.levelup_order_ahead_menu_item_detail_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (validateSelections()) {
                    updateCart(cartItem);
                }
            }
        });

        updateButtonLabels();

        ViewFinder.findViewById(view, R.id.levelup_order_ahead_menu_item_detail_remove)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        removeFromCart(cartItem);
                    }
                });

        final LinearLayout editFooter = ViewFinder.findViewById(
                view,
                R.id.levelup_order_ahead_menu_item_detail_edit_container);

        // A cart item that already has an id is being edited, so the add button is hidden and the
        // update/remove footer is shown instead.
        if (cartItem.hasId()) {
            addToCartButton.setVisibility(View.GONE);
            editFooter.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setVisibility(View.VISIBLE);
            editFooter.setVisibility(View.GONE);
        }

        // Shows the error at once when the starting selection is already invalid, pointing at the
        // first invalid group.
        if (!validateSelections()) {
            showValidationError(invalidOptionGroupIds.get(0));
        }
    }

    public abstract void addToCart(@NonNull OrderAheadCartItem cartItem);
    public abstract void updateCart(@NonNull OrderAheadCartItem cartItem);
    public abstract void removeFromCart(@NonNull OrderAheadCartItem cartItem);

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(menuItem.getName());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Views are dropped here so they are not held past the view's life; updateButtonLabels
        // checks the buttons for null for this reason.
        addToCartButton = null;
        snackbar = null;
        recyclerView = null;
        updateButton = null;
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(CART_ITEM_STATE_KEY, cartItem);
        final Long expandedId = adapter.expandedOptionGroupId;
        if (null != expandedId) {
            outState.putLong(EXPANDED_OPTION_GROUP_ID_KEY, expandedId.longValue());
        }
        outState.putBoolean(IS_MORE_BUTTON_IN_EXPANDED_GROUP_KEY, adapter.isMoreButtonInExpandedGroup);
    }

    @Override
    public final List<Long> getSelectedOptionIds(final long id) {
        final List<Long> selectedIds = new ArrayList<>();
        final MenuOptionGroup optionGroup = findOptionGroup(id);
        if (optionGroup != null) {
            for (final MenuOption option : optionGroup.getOptions()) {
                if (optionState.selectedOptionIds.contains(option.getId())) {
                    selectedIds.add(option.getId());
                }
            }
        }

        return selectedIds;
    }

    @Override
    public final boolean isOptionGroupFree(final long id) {
        return freeOptionGroupIds.contains(id);
    }

    @Override
    public final boolean isOptionGroupValid(final long id) {
        return !invalidOptionGroupIds.contains(id);
    }

    @Override
    public final boolean isOptionSelected(final long id) {
        return cartItem.getOptionIds().contains(id);
    }

    @Override
    public final void onQuantityChanged(final int quantity) {
        cartItem = OrderAheadCartItem.withSelections(menuItem,
                cartItem.getId(),
                cartItem.getOptionIds(),
                quantity,
                cartItem.getSpecialInstructions());
        updateButtonLabels();
    }

    @Override
    public final void onSpecialInstructionsChanged(final String instructions) {
        cartItem = OrderAheadCartItem.withSelections(menuItem,
                cartItem.getId(),
                cartItem.getOptionIds(),
                cartItem.getQuantity(),
                instructions);

    }

    @Override
    public final void onOptionClicked(final long optionGroupId, final long optionId) {
        if (!optionState.deselectOption(optionId)) {
            // In a group that allows one choice, the new choice replaces the chosen one.
            final MenuOptionGroup optionGroup = findOptionGroup(optionGroupId);
            if (null != optionGroup && optionGroup.isSelectOne()) {
                for (final MenuOption option : optionGroup.getOptions()) {
                    optionState.deselectOption(option.getId());
                }
            }
            optionState.selectOption(optionId);
        }

        // Reset the configured item.
        cartItem = OrderAheadCartItem.withSelections(menuItem,
                cartItem.getId(),
                optionState.selectedOptionIds,
                cartItem.getQuantity(),
                cartItem.getSpecialInstructions());

        // Update the adapter.
        adapter.cartItem = cartItem;
        // The adapter rows are rebuilt because selecting or clearing an option can show or hide
        // the groups nested under it.
        adapter.rebuildItems(adapter.menuItem);
        updateButtonLabels();

        // Validate.
        validateSelections();
        // The clicked group is validated first so the snackbar points at it if it is invalid;
        // otherwise it falls back to another invalid group or is dismissed.
        showValidationError(optionGroupId);
    }

    private MenuOptionGroup findOptionGroup(final long id) {
        // Searches getNestedOptionGroups and returns null when no group has the id.
        for (final MenuOptionGroup optionGroup : menuItem.getNestedOptionGroups()) {
            if (optionGroup.getId() == id) {
                return optionGroup;
            }
        }
        return null;
    }

    /**
     * Validates the selections of every option group shown by the adapter, including the
     * groups nested under selected options.
     *
     * @return whether the current item is valid
     */
    private boolean validateSelections() {
        // Only groups currently present as adapter rows are checked, so groups under unselected
        // options are skipped; validateGroup walks down into the subgroups of selected options on
        // its own as well.
        invalidOptionGroupIds.clear();

        final List<MenuOptionGroup> optionGroups = new ArrayList<>();
        for (final AdapterItem item : adapter.items) {
            if (item instanceof OptionGroupItem) {
                optionGroups.add(((OptionGroupItem) item).optionGroup);
            }
        }
        for (final MenuOptionGroup optionGroup : optionGroups) {
            validateGroup(optionGroup);
        }

        return invalidOptionGroupIds.isEmpty();
    }

    private void validateGroup(final MenuOptionGroup addonOptionGroup) {

        // The group decides from the cart item's ids whether its selection is acceptable; a
        // failing group is recorded but its selected options are still searched for nested groups.
        if (!addonOptionGroup.validateSelectedOptionIds(cartItem.getOptionIds())) {
            invalidOptionGroupIds.add(addonOptionGroup.getId());
        }

        for (final MenuOption option : addonOptionGroup.getOptions()) {
            if (cartItem.getOptionIds().contains(option.getId())) {
                final List<MenuOptionGroup> subgroups = option.getOptionGroups();
                if (subgroups != null) {
                    for (final MenuOptionGroup subgroup : subgroups) {
                        validateGroup(subgroup);
                    }
                }
            }
        }
    }

    private void showValidationError(final long id) {
        // Prefers the given group, falls back to the first invalid group, and closes the snackbar
        // only when nothing is invalid; the adapter is refreshed in every case so rows redraw from
        // isOptionGroupValid.
        if (invalidOptionGroupIds.contains(id)) {
            showErrorSnackbar(id);
        } else if (!invalidOptionGroupIds.isEmpty()) {
            showErrorSnackbar(invalidOptionGroupIds.get(0));
        } else if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        adapter.notifyDataSetChanged();
    }

    private void showErrorSnackbar(final long id) {
        // The snackbar is created once and reused; later calls only retag it with a new group id.
        if (snackbar == null) {
            snackbar = Snackbar.make(
                    ArgumentUtils.checkNotNull(getView()),
                    HtmlFormatter.fromHtml(getActivity()
                            .getString(R.string.levelup_order_ahead_snackbar_error_text)),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(
                    ContextCompat.getColor(getActivity(), R.color.levelup_error_header_text_color));
            // The action view's click listener is replaced below.
            snackbar.setAction(R.string.levelup_order_ahead_snackbar_error_action_text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                        }
                    });
            // Setting a listener straight on the action view replaces the one setAction installed,
            // which also dismisses the bar, so tapping the action scrolls to the group while the
            // bar stays shown.
            snackbar.getView().findViewById(R.id.snackbar_action)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (adapter != null) {
                                // The target group comes from the view tag set at the end of
                                // showErrorSnackbar, so a reused snackbar always jumps to the most
                                // recently reported group.
                                final long optionId = (Long) snackbar.getView().getTag();
                                // Scroll to the invalid option group.
                                for (int position = 0; position < adapter.items.size(); position++) {
                                    final AdapterItem item = adapter.items.get(position);
                                    if (item.getId() == optionId && item instanceof OptionGroupItem) {
                                        final LinearLayoutManager layoutManager
                                                = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        // Scrolling with offset 0 puts the group's row at the top
                                        // of the list.
                                        layoutManager.scrollToPositionWithOffset(position, 0);
                                        return;
                                    }
                                }
                                // Reached when no OptionGroupItem row has the tagged id.
                                throw new IllegalArgumentException("Unknown option group ID: " + optionId);
                            }
                        }
                    });
            snackbar.show();
        }
        snackbar.getView().setTag(id);
    }

    private void updateButtonLabels() {
        // The buttons are null before onViewCreated and after onDestroyView, so the labels are set
        // only while the view exists.
        if (addToCartButton != null) {
            addToCartButton.setText(OrdinalSuffixes.format(getActivity(),
                    R.string.levelup_order_ahead_menu_item_detail_footer_button_add_format,
                    cartItem.getAmount()));
        }
        if (updateButton != null) {
            updateButton.setText(OrdinalSuffixes.format(getActivity(),
                    R.string.levelup_order_ahead_menu_item_detail_footer_button_update_format,
                    cartItem.getAmount()));
        }
    }

    public final void putArguments(final Bundle fragmentArguments, final MenuItem menuItem,
                                   final OrderAheadCartItem cartItem) {
        // The bundle is attached before it is filled, so callers must pass a fresh bundle and must
        // call this before the fragment's onCreate reads it.
        super.setArguments(fragmentArguments);
        fragmentArguments.putParcelable(AbstractOrderAheadMenuItemDetailFragment.MENU_ITEM_KEY,
                menuItem);
        fragmentArguments.putParcelable(AbstractOrderAheadMenuItemDetailFragment.CART_ITEM_KEY,
                cartItem);
    }

    /**
     * Tracks selected option ids as a list, keeping the rule that an option's subgroup options are
     * selected only while that option is selected.
     */
    private static final class OptionState {
        private final MenuItem menuItem;
        final List<Long> selectedOptionIds;

        public OptionState(final MenuItem menuItem) {
            this.menuItem = menuItem;
            selectedOptionIds = defaultSelectedIds();
        }

        /**
         * Selecting an option also selects, recursively, the default options of each of its
         * subgroups; the id is added without checking whether it is already present.
         */
        final void selectOption(final long optionId) {
            selectedOptionIds.add(optionId);
            final MenuOption option = findOption(optionId);
            if (option != null && option.getOptionGroups() != null) {
                for (final MenuOptionGroup optionGroup : option.getOptionGroups()) {
                    for (final long optionGroupOptionId : optionGroup.getDefaultOptionIds()) {
                        selectOption(optionGroupOptionId);
                    }
                }
            }
        }

        /**
         * Gathers the defaults of every nested group, then keeps only those reachable through
         * selected parents. For example, with top group A whose default a1 has subgroup B with
         * default b1, and a non-default a2 whose subgroup C has default c1, the gathered list a1,
         * b1, c1 becomes a1, b1.
         */
        private List<Long> defaultSelectedIds() {
            final List<Long> selectedOptionIds = new ArrayList<>();
            for (final MenuOptionGroup optionGroup : menuItem.getNestedOptionGroups()) {
                selectedOptionIds.addAll(optionGroup.getDefaultOptionIds());
            }
            return collectSelectedOptionIds(menuItem.getOptionGroups(), selectedOptionIds);
        }

        /**
         * Walks the groups depth-first and keeps an option whose id is in baseIds; only the
         * subgroups of a kept option are searched, so an option under an unchosen parent is
         * dropped.
         */
        private List<Long> collectSelectedOptionIds(
                final List<MenuOptionGroup> optionGroups,
                final List<Long> baseIds) {
            final List<Long> nestedIds = new ArrayList<>();
            for (final MenuOptionGroup nestedOptionGroup : optionGroups) {
                for (final MenuOption option : nestedOptionGroup.getOptions()) {
                    if (baseIds.contains(option.getId())) {
                        nestedIds.add(option.getId());
                        if (option.getOptionGroups() != null) {
                            nestedIds.addAll(collectSelectedOptionIds(option.getOptionGroups(), baseIds));
                        }
                    }
                }
            }
            return nestedIds;
        }

        private MenuOption findOption(final long optionId) {
            // Searches every nested group and returns the first option with the id, or null when
            // none matches.
            for (final MenuOptionGroup group : menuItem.getNestedOptionGroups()) {
                for (final MenuOption option : group.getOptions()) {
                    if (option.getId() == optionId) {
                        return option;
                    }
                }
            }

            return null;
        }

        /**
         * Returns false, changing nothing, when the id was not selected; otherwise removes it and
         * recursively clears every option in its subgroups, whether selected or not.
         */
        final boolean deselectOption(final long optionId) {
            if (selectedOptionIds.remove(optionId)) {
                final MenuOption option = findOption(optionId);
                if (option != null && option.getOptionGroups() != null) {
                    for (final MenuOptionGroup group : option.getOptionGroups()) {
                        for (final MenuOption childOption : group.getOptions()) {
                            deselectOption(childOption.getId());
                        }
                    }
                }
                return true;
            }

            return false;
        }

    }
}
