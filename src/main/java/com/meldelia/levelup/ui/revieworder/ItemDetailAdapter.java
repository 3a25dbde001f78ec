/*
 * Flattens a MenuItem and the cart line being edited into a list of AdapterItem rows for a
 * RecyclerView, each carrying a view type that picks its view holder. rebuildItems refills items
 * from scratch: each group, its options, an optional more/less row and the groups nested under
 * selected options, then the quantity row and, when allowed, the instructions row. The holders
 * read selection and validity through the listener and report taps back to it. Changes to the
 * public fields show only after rebuildItems runs.
 */
package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.meldelia.levelup.core.model.orderahead.MenuItem;
import com.meldelia.levelup.core.model.orderahead.MenuOption;
import com.meldelia.levelup.core.model.orderahead.MenuOptionGroup;
import com.meldelia.levelup.core.model.orderahead.OrderAheadCartItem;
import com.meldelia.levelup.tip.label.AdapterItem;
import com.meldelia.levelup.tip.label.OptionGroupItem;
import com.meldelia.levelup.tip.label.TipLabel;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.orderahead.holder.BaseViewHolder;
import com.meldelia.levelup.ui.orderahead.holder.SpecialInstructionsViewHolder;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a menu item's detail screen: each option group shown (the item's own groups and
 * those under selected options) with its options, the quantity, and the special instructions when
 * the item takes them. A group with many options shows the first few and a "more" row.
 */
public final class ItemDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Each value is stored in an AdapterItem's viewType, returned by getItemViewType and switched
     * on in onCreateViewHolder to choose a holder.
     */
    private static final int TYPE_OPTION_GROUP = 1;

    private static final int TYPE_OPTION = 2;

    private static final int TYPE_MORE = 3;

    /**
     * The view type of {@link TipLabel}, the special instructions row.
     */
    private static final int TYPE_SPECIAL_INSTRUCTIONS = 4;

    /**
     * Used by QuantityItem; must differ from the other four types.
     */
    private static final int TYPE_QUANTITY = 5;

    /**
     * Options shown for a group until its "more" row is tapped.
     */
    private static final int COLLAPSED_OPTION_COUNT = 4;

    /**
     * The group whose options are all shown, or null.
     */
    @Nullable
    public Long expandedOptionGroupId;

    /**
     * Whether the expanded group keeps its "more" row, which then collapses it again.
     */
    public boolean isMoreButtonInExpandedGroup;

    /**
     * The cart line whose choices the rows show.
     */
    @NonNull
    public OrderAheadCartItem cartItem;

    /**
     * Rows are built from this item, and the more/less row rebuilds from it.
     */
    @NonNull
    public final MenuItem menuItem;

    /**
     * The rows, in order.
     */
    @NonNull
    public final List<AdapterItem> items = new ArrayList<AdapterItem>();

    @NonNull
    private final Context context;

    /**
     * Answers whether options are selected, groups are valid or free, and hears about taps and
     * quantity changes.
     */
    @NonNull
    private final SpecialInstructionsListener listener;

    /**
     * The quantity shown; the listener is told of each change.
     */
    private int quantity;

    /**
     * @param context the context.
     * @param menuItem the menu item.
     * @param cartItem the cart line being edited.
     * @param listener told of the choices made.
     */
    public ItemDetailAdapter(@NonNull final Context context, @NonNull final MenuItem menuItem,
            @NonNull final OrderAheadCartItem cartItem,
            @NonNull final SpecialInstructionsListener listener) {
        // Starts with no group expanded and no "less" row.
        this(context, menuItem, cartItem, null, false, listener);
    }

    /**
     * @param context the context.
     * @param menuItem the menu item.
     * @param cartItem the cart line being edited.
     * @param expandedOptionGroupId the group whose options are all shown, or null.
     * @param isMoreButtonInExpandedGroup whether the expanded group keeps its "more" row.
     * @param listener told of the choices made.
     */
    public ItemDetailAdapter(@NonNull final Context context, @NonNull final MenuItem menuItem,
            @NonNull final OrderAheadCartItem cartItem, @Nullable final Long expandedOptionGroupId,
            final boolean isMoreButtonInExpandedGroup,
            @NonNull final SpecialInstructionsListener listener) {
        this.context = context;
        this.menuItem = menuItem;
        this.cartItem = cartItem;
        this.expandedOptionGroupId = expandedOptionGroupId;
        this.isMoreButtonInExpandedGroup = isMoreButtonInExpandedGroup;
        this.listener = listener;
        // Rows are built here so getItemCount is right before the first layout.
        rebuildItems(menuItem);
    }

    /**
     * Rebuilds the rows from the menu item and the current cart line, then redraws them.
     *
     * @param menuItem the menu item.
     */
    public void rebuildItems(@NonNull final MenuItem menuItem) {
        // Cleared first so each call rebuilds rather than appending to old rows.
        items.clear();
        // Reset from the cart line on each rebuild, so the quantity row shows
        // cartItem.getQuantity() afterwards.
        quantity = cartItem.getQuantity();
        for (final MenuOptionGroup group : menuItem.getOptionGroups()) {
            addGroup(group);
        }
        // The quantity row always follows all groups, and the instructions row, when present,
        // comes last.
        items.add(new QuantityItem());
        if (menuItem.allowsSpecialInstructions()) {
            final String instructions = cartItem.getSpecialInstructions();
            // Null instructions show as empty text, and the character limit goes to the row.
            items.add(new TipLabel(null == instructions ? "" : instructions,
                    menuItem.getSpecialInstructionsCharacterLimit()));
        }
        // The whole list may have changed, so every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Recursive: appends the group's header, its shown options and its more row, then the groups
     * of its selected options depth-first, so nested groups appear right after their parent group.
     */
    private void addGroup(@NonNull final MenuOptionGroup group) {
        items.add(new OptionGroupItem(TYPE_OPTION_GROUP, group));
        final List<MenuOption> options = group.getOptions();
        // The null check comes first, so only a set id can match.
        final boolean isExpanded =
                null != expandedOptionGroupId && expandedOptionGroupId == group.getId();
        // With 6 options and not expanded, isCollapsed is true and 4 options plus a "more" row
        // appear. With exactly 4 options, all show and no row is added.
        final boolean isCollapsed = !isExpanded && options.size() > COLLAPSED_OPTION_COUNT;
        // Stops after COLLAPSED_OPTION_COUNT options only when collapsed; otherwise every option
        // is added.
        for (int i = 0; i < options.size() && (!isCollapsed || i < COLLAPSED_OPTION_COUNT); i++) {
            items.add(new OptionItem(group, options.get(i)));
        }
        // The row is "more" when collapsed, or "less" when expanded with the flag set. An expanded
        // group with the flag false shows all its options and no row.
        if (isCollapsed || (isExpanded && isMoreButtonInExpandedGroup)) {
            items.add(new MoreItem(group, isExpanded));
        }
        // The groups under a selected option follow its group.
        for (final MenuOption option : options) {
            // Nested groups show only for options the cart line has selected; options with null
            // groups are skipped.
            if (null != option.getOptionGroups() && cartItem.getOptionIds().contains(option.getId())) {
                for (final MenuOptionGroup nested : option.getOptionGroups()) {
                    addGroup(nested);
                }
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Each row carries its own type, so the position maps straight to a holder kind.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // An item whose viewType is none of the five constants throws here.
        switch (viewType) {
        case TYPE_OPTION_GROUP:
            return new OptionGroupViewHolder(inflate(parent,
                    R.layout.levelup_order_ahead_item_detail_option_group));
        case TYPE_OPTION:
            return new OptionViewHolder(inflate(parent,
                    R.layout.levelup_order_ahead_item_detail_option));
        case TYPE_MORE:
            return new MoreViewHolder(inflate(parent,
                    R.layout.levelup_order_ahead_item_detail_more));
        case TYPE_SPECIAL_INSTRUCTIONS:
            // This holder is built from the parent and listener rather than from an inflated
            // layout.
            return new SpecialInstructionsViewHolder(parent, listener);
        case TYPE_QUANTITY:
            return new QuantityViewHolder(inflate(parent,
                    R.layout.levelup_order_ahead_item_detail_quantity));
        default:
            throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // Rows are kept in items in display order, so the position indexes them directly.
        holder.bind(items.get(position), position);
    }

    @NonNull
    private static View inflate(@NonNull final ViewGroup parent, final int layoutId) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * An option of a group.
     */
    private static final class OptionItem extends AdapterItem {

        @NonNull
        final MenuOptionGroup group;

        @NonNull
        final MenuOption option;

        /**
         * Keeps its group so a tap can report the group id with the option id.
         */
        OptionItem(@NonNull final MenuOptionGroup group, @NonNull final MenuOption option) {
            super(TYPE_OPTION);
            this.group = group;
            this.option = option;
        }

        @Override
        public long getId() {
            // The option's id identifies this row.
            return option.getId();
        }
    }

    /**
     * The row that shows all of a group's options, or fewer again.
     */
    private static final class MoreItem extends AdapterItem {

        @NonNull
        final MenuOptionGroup group;

        /**
         * Picks the row's label and whether a tap collapses or expands.
         */
        final boolean isExpanded;

        MoreItem(@NonNull final MenuOptionGroup group, final boolean isExpanded) {
            super(TYPE_MORE);
            this.group = group;
            this.isExpanded = isExpanded;
        }
    }

    /**
     * The quantity row.
     */
    private static final class QuantityItem extends AdapterItem {

        QuantityItem() {
            super(TYPE_QUANTITY);
        }
    }

    /**
     * A row with a name and a second text beside it.
     *
     * @param <N> the type of the name's view.
     */
    private abstract static class NamedRowViewHolder<N extends TextView> extends BaseViewHolder {

        final N nameText;

        final TextView detailText;

        NamedRowViewHolder(@NonNull final View view, final int nameId, final int detailId) {
            super(view);
            // Both views are looked up once here and reused on every bind.
            nameText = ViewFinder.findViewById(view, nameId);
            detailText = ViewFinder.findViewById(view, detailId);
        }
    }

    private final class OptionGroupViewHolder extends NamedRowViewHolder<TextView> {

        OptionGroupViewHolder(@NonNull final View view) {
            super(view, R.id.levelup_order_ahead_item_detail_option_group_name,
                    R.id.levelup_order_ahead_item_detail_option_group_rules);
        }

        @Override
        public void bind(@NonNull final AdapterItem item, final int position) {
            // Assumes rows of TYPE_OPTION_GROUP are always OptionGroupItem, as addGroup builds
            // them.
            final MenuOptionGroup group = ((OptionGroupItem) item).optionGroup;
            nameText.setText(group.getName());
            final Long maximum = group.getMaximumChoices();
            final String rules;
            // Checked in order: select-one, then a minimum above 0, then a maximum, else optional.
            // With minimum 2 and maximum 3, the row reads "at least 2" and the maximum is not
            // shown.
            if (group.isSelectOne()) {
                rules = context.getString(R.string.levelup_order_ahead_option_group_choose_one);
            } else if (group.getMinimumChoices() > 0) {
                rules = context.getString(
                        R.string.levelup_order_ahead_option_group_choose_at_least,
                        group.getMinimumChoices());
            } else if (null != maximum) {
                rules = context.getString(R.string.levelup_order_ahead_option_group_choose_up_to,
                        maximum);
            } else {
                rules = context.getString(R.string.levelup_order_ahead_option_group_optional);
            }
            detailText.setText(rules);
            // A group whose selection breaks its rules shows them in the error color.
            detailText.setTextColor(listener.isOptionGroupValid(group.getId())
                    ? nameText.getCurrentTextColor()
                    : ContextCompat.getColor(context, R.color.levelup_error_header_text_color));
        }
    }

    private final class OptionViewHolder extends NamedRowViewHolder<CheckedTextView> {

        OptionViewHolder(@NonNull final View view) {
            super(view, R.id.levelup_order_ahead_item_detail_option_name,
                    R.id.levelup_order_ahead_item_detail_option_price);
        }

        @Override
        public void bind(@NonNull final AdapterItem item, final int position) {
            // Rows of TYPE_OPTION are always OptionItem, as addGroup builds them.
            final OptionItem optionItem = (OptionItem) item;
            final MenuOption option = optionItem.option;
            nameText.setText(option.getName());
            nameText.setChecked(listener.isOptionSelected(option.getId()));
            // The price is hidden when the listener calls the group free or the option costs 0.
            final boolean showPrice = !listener.isOptionGroupFree(optionItem.group.getId())
                    && 0 != option.getPriceAmount().getAmount();
            detailText.setText(showPrice
                    ? option.getPriceAmount().getFormattedAmountWithCurrencySymbol(context) : "");
            // Set on every bind so a recycled row reports the option it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only reports the tap; the check mark changes when the row is bound again.
                    listener.onOptionClicked(optionItem.group.getId(), option.getId());
                }
            });
        }
    }

    private final class MoreViewHolder extends BaseViewHolder {

        private final TextView moreText;

        MoreViewHolder(@NonNull final View view) {
            super(view);
            moreText = ViewFinder.findViewById(view, R.id.levelup_order_ahead_item_detail_more_text);
        }

        @Override
        public void bind(@NonNull final AdapterItem item, final int position) {
            final MoreItem moreItem = (MoreItem) item;
            // A collapsed group reads "more" and an expanded one reads "less".
            moreText.setText(moreItem.isExpanded ? R.string.levelup_order_ahead_item_detail_less
                    : R.string.levelup_order_ahead_item_detail_more);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // "Less" clears the expanded group. "More" expands this group and keeps the
                    // row so it can collapse again, replacing any group expanded before, since one
                    // id is held.
                    if (moreItem.isExpanded) {
                        expandedOptionGroupId = null;
                    } else {
                        expandedOptionGroupId = moreItem.group.getId();
                        isMoreButtonInExpandedGroup = true;
                    }
                    // Rebuilds all rows so the group's option list and its row label change
                    // together.
                    rebuildItems(menuItem);
                }
            });
        }
    }

    private final class QuantityViewHolder extends BaseViewHolder {

        private final TextView quantityText;

        QuantityViewHolder(@NonNull final View view) {
            super(view);
            quantityText = ViewFinder.findViewById(view,
                    R.id.levelup_order_ahead_item_detail_quantity_text);
            // The buttons are wired once here because they act on the adapter's quantity, not on
            // the bound item.
            ViewFinder.findViewById(view, R.id.levelup_order_ahead_item_detail_quantity_decrease)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            changeQuantity(-1);
                        }
                    });
            ViewFinder.findViewById(view, R.id.levelup_order_ahead_item_detail_quantity_increase)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            changeQuantity(1);
                        }
                    });
        }

        private void changeQuantity(final int change) {
            // Never goes below 1. At 1, decreasing stays 1, yet the listener is still told.
            quantity = Math.max(1, quantity + change);
            listener.onQuantityChanged(quantity);
            // Updates the text directly, without redrawing the row.
            quantityText.setText(String.valueOf(quantity));
        }

        @Override
        public void bind(@NonNull final AdapterItem item, final int position) {
            // Shows the adapter's quantity, which the buttons may have changed since the last
            // rebuild.
            quantityText.setText(String.valueOf(quantity));
        }
    }
}
