package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * One line of the order-ahead cart: a menu item with its chosen options, quantity and
 * instructions. Stored as a row of {@code order_ahead_cart_items}; {@link #getId()} is the row id,
 * null for a line not stored yet.
 */
@Data
public final class OrderAheadCartItem implements Parcelable {

    /**
     * The row id; null for a line not stored yet.
     */
    @Nullable
    private final Long id;

    private final long menuItemId;

    @NonNull
    private final String name;

    /**
     * The names of the chosen options; may be empty.
     */
    @NonNull
    private final String description;

    @NonNull
    private final List<Long> optionIds;

    private final int quantity;

    @Nullable
    private final String specialInstructions;

    /**
     * The line total: the item's price plus its chosen options' prices, times the quantity.
     */
    @NonNull
    private final MonetaryValue amount;

    public static final Creator<OrderAheadCartItem> CREATOR = new Creator<OrderAheadCartItem>() {
        @Override
        public OrderAheadCartItem createFromParcel(final Parcel source) {
            final Long id = (Long) source.readValue(Long.class.getClassLoader());
            final long menuItemId = source.readLong();
            final String name = source.readString();
            final String description = source.readString();
            final List<Long> optionIds = new ArrayList<Long>();
            source.readList(optionIds, Long.class.getClassLoader());
            final int quantity = source.readInt();
            final String specialInstructions = source.readString();
            final MonetaryValue amount = source.readParcelable(MonetaryValue.class.getClassLoader());
            return new OrderAheadCartItem(id, menuItemId, name, description, optionIds, quantity,
                    specialInstructions, amount);
        }

        @Override
        public OrderAheadCartItem[] newArray(final int size) {
            return new OrderAheadCartItem[size];
        }
    };

    /**
     * Builds a cart line for a menu item with the given choices.
     *
     * @param menuItem the menu item.
     * @param id the row id, or null for a new line.
     * @param optionIds the chosen option ids; copied, so the caller may change its list later.
     * @param quantity the quantity.
     * @param specialInstructions the instructions, or null.
     * @return the cart line, priced from the menu item and its options.
     */
    @NonNull
    public static OrderAheadCartItem withSelections(@NonNull final MenuItem menuItem,
            @Nullable final Long id, @NonNull final List<Long> optionIds, final int quantity,
            @Nullable final String specialInstructions) {
        long unitAmount = menuItem.getPriceAmount().getAmount();
        final List<String> optionNames = new ArrayList<String>();
        for (final MenuOptionGroup group : menuItem.getNestedOptionGroups()) {
            for (final MenuOption option : group.getOptions()) {
                if (optionIds.contains(option.getId())) {
                    unitAmount += option.getPriceAmount().getAmount();
                    optionNames.add(option.getName());
                }
            }
        }
        return new OrderAheadCartItem(id, menuItem.getId(), menuItem.getName(),
                TextUtils.join(", ", optionNames), new ArrayList<Long>(optionIds), quantity,
                specialInstructions, new MonetaryValue(unitAmount * quantity));
    }

    /**
     * @param item a line of a suggested order.
     * @return a new cart line (no row id) with the same choices.
     */
    @NonNull
    public static OrderAheadCartItem fromSuggestedOrderItem(@NonNull final SuggestedOrderItem item) {
        return new OrderAheadCartItem(null, item.getMenuItemId(), item.getName(),
                null == item.getDescription() ? "" : item.getDescription(),
                new ArrayList<Long>(item.getOptionIds()), item.getQuantity(),
                item.getSpecialInstructions(), item.getTotalAmount());
    }

    /**
     * @return true if the line is stored (has a row id).
     */
    public boolean hasId() {
        return null != id;
    }

    /**
     * @return the chosen option ids, unmodifiable.
     */
    @NonNull
    public List<Long> getOptionIds() {
        return Collections.unmodifiableList(optionIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(id);
        dest.writeLong(menuItemId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeList(optionIds);
        dest.writeInt(quantity);
        dest.writeString(specialInstructions);
        dest.writeParcelable(amount, flags);
    }
}
