/*
 * Holds a completed order-ahead order and carries it across Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, and that order must match the
 * Lombok-generated constructor, which takes the final fields in declaration order.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.RequiredField;

import lombok.Data;

/**
 * An order that has been completed (paid and sent to the location).
 */
@Data
public final class CompletedOrder implements Parcelable {

    @RequiredField
    private final String orderNumber;

    /**
     * When the order will be ready, in the API date format; null when unknown.
     */
    private final String readyAt;

    private final String locationName;

    private final String locationAddress;

    private final String phone;

    private final double latitude;

    private final double longitude;

    @RequiredField
    private final MonetaryValue totalAmount;

    public static final Creator<CompletedOrder> CREATOR = new Creator<CompletedOrder>() {
        @Override
        public CompletedOrder createFromParcel(final Parcel source) {
            // Reads the five strings, two doubles and the amount in the order writeToParcel writes
            // them; the MonetaryValue class loader lets readParcelable find its CREATOR.
            return new CompletedOrder(source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(),
                    source.readDouble(), source.readDouble(),
                    (MonetaryValue) source.readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public CompletedOrder[] newArray(final int size) {
            return new CompletedOrder[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(orderNumber);
        dest.writeString(readyAt);
        dest.writeString(locationName);
        dest.writeString(locationAddress);
        dest.writeString(phone);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // writeParcelable also records the class name, which readParcelable needs to rebuild the
        // amount.
        dest.writeParcelable(totalAmount, flags);
    }
}
