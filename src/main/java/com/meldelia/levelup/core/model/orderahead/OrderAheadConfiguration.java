package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * The order-ahead choices kept between screens: the row of {@code order_ahead_configurations}.
 * The constructor takes the fields in declaration order; only the fulfillment type is required.
 */
@Data
public final class OrderAheadConfiguration implements Parcelable {

    /**
     * The location whose menu the cart was filled from; null or -1 for none.
     */
    private final Long cartLocationId;

    /**
     * The delivery address of the cart; null or -1 for none.
     */
    private final Long deliveryAddressId;

    @lombok.NonNull
    private final OrderConveyance.FulfillmentType fulfillmentType;

    /**
     * When an item was last added to the cart, in milliseconds; may be null.
     */
    private final Long lastCartAddAt;

    private final Long lastDeliveryAddressId;

    private final Long lastPickupLocationId;

    private final String menuUrl;

    /**
     * The chosen ready time ({@code selected_ready_time}); null for as soon as possible.
     */
    private final Date selectedReadyDate;

    private final String specialInstructions;

    /**
     * A tip in money ({@code tip_dollars}); null when the tip is a percentage.
     */
    private final MonetaryValue tipDollars;

    private final int tipPercent;

    public static final Creator<OrderAheadConfiguration> CREATOR =
            new Creator<OrderAheadConfiguration>() {
                @Override
                public OrderAheadConfiguration createFromParcel(final Parcel source) {
                    final ClassLoader loader = OrderAheadConfiguration.class.getClassLoader();
                    final Long cartLocationId = (Long) source.readValue(loader);
                    final Long deliveryAddressId = (Long) source.readValue(loader);
                    final OrderConveyance.FulfillmentType fulfillmentType =
                            OrderConveyance.FulfillmentType.valueOf(source.readString());
                    final Long lastCartAddAt = (Long) source.readValue(loader);
                    final Long lastDeliveryAddressId = (Long) source.readValue(loader);
                    final Long lastPickupLocationId = (Long) source.readValue(loader);
                    final String menuUrl = source.readString();
                    final Long readyTime = (Long) source.readValue(loader);
                    final String specialInstructions = source.readString();
                    final MonetaryValue tipDollars =
                            source.readParcelable(MonetaryValue.class.getClassLoader());
                    return new OrderAheadConfiguration(cartLocationId, deliveryAddressId,
                            fulfillmentType, lastCartAddAt, lastDeliveryAddressId,
                            lastPickupLocationId, menuUrl,
                            null == readyTime ? null : new Date(readyTime), specialInstructions,
                            tipDollars, source.readInt());
                }

                @Override
                public OrderAheadConfiguration[] newArray(final int size) {
                    return new OrderAheadConfiguration[size];
                }
            };

    /**
     * @return true for a pickup order.
     */
    public boolean isPickupOrder() {
        return OrderConveyance.FulfillmentType.PICKUP == fulfillmentType;
    }

    /**
     * @return true for a delivery order.
     */
    public boolean isDeliveryOrder() {
        return OrderConveyance.FulfillmentType.DELIVERY == fulfillmentType;
    }

    /**
     * @param date the date to compare with.
     * @return true if a ready time is selected and it is before {@code date}.
     */
    public boolean isReadyTimeBefore(@NonNull final Date date) {
        return null != selectedReadyDate && selectedReadyDate.before(date);
    }

    /**
     * Builds the order to submit for the cart: from the cart location, for pickup or to the
     * delivery address, with this tip, ready time and instructions.
     *
     * @param cartItems the cart lines.
     * @return the order, or null when the cart is empty, no location is chosen, or a delivery
     * order has no address.
     */
    @Nullable
    public Order getOrder(@NonNull final List<OrderAheadCartItem> cartItems) {
        if (cartItems.isEmpty() || null == cartLocationId || -1L == cartLocationId) {
            return null;
        }
        if (isDeliveryOrder() && (null == deliveryAddressId || -1L == deliveryAddressId)) {
            return null;
        }

        return new Order(cartLocationId, fulfillmentType, isDeliveryOrder() ? deliveryAddressId
                : null, tipPercent, tipDollars, selectedReadyDate, specialInstructions, cartItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(cartLocationId);
        dest.writeValue(deliveryAddressId);
        dest.writeString(fulfillmentType.name());
        dest.writeValue(lastCartAddAt);
        dest.writeValue(lastDeliveryAddressId);
        dest.writeValue(lastPickupLocationId);
        dest.writeString(menuUrl);
        dest.writeValue(null == selectedReadyDate ? null : selectedReadyDate.getTime());
        dest.writeString(specialInstructions);
        dest.writeParcelable(tipDollars, flags);
        dest.writeInt(tipPercent);
    }
}
