package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.orderahead.OrderAheadConfiguration;
import com.meldelia.levelup.core.model.orderahead.OrderConveyance;

import java.util.Date;

/**
 * Maps an {@link OrderAheadConfiguration} to the row of the {@code order_ahead_configurations}
 * table.
 */
public final class OrderAheadConfigurationMapper {

    /**
     * @param configuration the configuration.
     * @return the values of its row. {@code fulfillment_type} holds the enum name,
     *         {@code selected_ready_time} the time in milliseconds since the epoch and
     *         {@code tip_dollars} the amount in minor units; absent values are null.
     */
    @NonNull
    public static ContentValues toContentValues(
            @NonNull final OrderAheadConfiguration configuration) {
        final ContentValues values = new ContentValues(11);
        values.put("cart_location_id", configuration.getCartLocationId());
        values.put("delivery_address_id", configuration.getDeliveryAddressId());
        values.put("fulfillment_type", configuration.getFulfillmentType().name());
        values.put("last_cart_add_at", configuration.getLastCartAddAt());
        values.put("last_delivery_address_id", configuration.getLastDeliveryAddressId());
        values.put("last_pickup_location_id", configuration.getLastPickupLocationId());
        values.put("menu_url", configuration.getMenuUrl());

        final Date readyDate = configuration.getSelectedReadyDate();
        values.put("selected_ready_time", null == readyDate ? null : readyDate.getTime());

        final MonetaryValue tipDollars = configuration.getTipDollars();
        values.put("tip_dollars", null == tipDollars ? null : tipDollars.getAmount());

        values.put("tip_percent", configuration.getTipPercent());
        values.put("special_instructions", configuration.getSpecialInstructions());
        return values;
    }

    /**
     * @param context the context.
     * @return the URI of the {@code order_ahead_configurations} table.
     */
    @NonNull
    public static Uri contentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon()
                .appendPath("order_ahead_configurations").build();
    }

    /**
     * @return the selection of the configuration row: null, as the table holds that one row only.
     */
    @Nullable
    public static String selection() {
        return null;
    }

    /**
     * Reads the configuration at the cursor's current row, as written by
     * {@link #toContentValues(OrderAheadConfiguration)}.
     *
     * @param cursor the cursor, on a row of the table.
     * @return the configuration.
     */
    @NonNull
    public static OrderAheadConfiguration fromCursor(@NonNull final Cursor cursor) {
        final Long readyTime = getLong(cursor, "selected_ready_time");
        final Long tipDollars = getLong(cursor, "tip_dollars");
        return new OrderAheadConfiguration(getLong(cursor, "cart_location_id"),
                getLong(cursor, "delivery_address_id"),
                OrderConveyance.FulfillmentType.valueOf(
                        cursor.getString(cursor.getColumnIndexOrThrow("fulfillment_type"))),
                getLong(cursor, "last_cart_add_at"), getLong(cursor, "last_delivery_address_id"),
                getLong(cursor, "last_pickup_location_id"),
                cursor.getString(cursor.getColumnIndexOrThrow("menu_url")),
                null == readyTime ? null : new Date(readyTime),
                cursor.getString(cursor.getColumnIndexOrThrow("special_instructions")),
                null == tipDollars ? null : new MonetaryValue(tipDollars),
                cursor.getInt(cursor.getColumnIndexOrThrow("tip_percent")));
    }

    @Nullable
    private static Long getLong(@NonNull final Cursor cursor, @NonNull final String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /**
     * Builds the values of a partial update of the configuration row; each setter writes one
     * column.
     */
    public static final class ValuesBuilder {

        /**
         * The values set so far.
         */
        public final ContentValues values = new ContentValues();

        public ValuesBuilder setCartLocationId(@Nullable final Long cartLocationId) {
            values.put("cart_location_id", cartLocationId);
            return this;
        }

        public ValuesBuilder setDeliveryAddressId(@Nullable final Long deliveryAddressId) {
            values.put("delivery_address_id", deliveryAddressId);
            return this;
        }

        public ValuesBuilder setFulfillmentType(
                @NonNull final OrderConveyance.FulfillmentType fulfillmentType) {
            values.put("fulfillment_type", fulfillmentType.name());
            return this;
        }

        public ValuesBuilder setLastCartAddAt(@Nullable final Long lastCartAddAt) {
            values.put("last_cart_add_at", lastCartAddAt);
            return this;
        }

        public ValuesBuilder setLastDeliveryAddressId(@Nullable final Long id) {
            values.put("last_delivery_address_id", id);
            return this;
        }

        public ValuesBuilder setLastPickupLocationId(@Nullable final Long id) {
            values.put("last_pickup_location_id", id);
            return this;
        }

        public ValuesBuilder setMenuUrl(@Nullable final String menuUrl) {
            values.put("menu_url", menuUrl);
            return this;
        }

        /**
         * @param readyTime the ready time in milliseconds, or null for as soon as possible.
         * @return this builder.
         */
        public ValuesBuilder setSelectedReadyTime(@Nullable final Long readyTime) {
            values.put("selected_ready_time", readyTime);
            return this;
        }

        public ValuesBuilder setSpecialInstructions(@Nullable final String specialInstructions) {
            values.put("special_instructions", specialInstructions);
            return this;
        }

        /**
         * @param tipDollars a tip in money, or null when the tip is a percentage.
         * @return this builder.
         */
        public ValuesBuilder setTipDollars(@Nullable final MonetaryValue tipDollars) {
            values.put("tip_dollars", null == tipDollars ? null : tipDollars.getAmount());
            return this;
        }

        public ValuesBuilder setTipPercent(final int tipPercent) {
            values.put("tip_percent", tipPercent);
            return this;
        }

        /**
         * The table of this schema keeps no version; nothing is written.
         *
         * @param version the version.
         * @return this builder.
         */
        public ValuesBuilder setVersion(final int version) {
            return this;
        }

        /**
         * The table of this schema keeps one menu URL only ({@link #setMenuUrl(String)}); nothing
         * is written.
         *
         * @param pickupMenuUrl the pickup menu URL.
         * @return this builder.
         */
        public ValuesBuilder setPickupMenuUrl(@Nullable final String pickupMenuUrl) {
            return this;
        }

        /**
         * The table of this schema keeps one menu URL only ({@link #setMenuUrl(String)}); nothing
         * is written.
         *
         * @param deliveryMenuUrl the delivery menu URL.
         * @return this builder.
         */
        public ValuesBuilder setDeliveryMenuUrl(@Nullable final String deliveryMenuUrl) {
            return this;
        }
    }

    private OrderAheadConfigurationMapper() {
        throw new UnsupportedOperationException();
    }
}
