package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link Order}s, newest first as the API sends them.
 */
public final class OrdersList extends ArrayList<Order> implements Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<OrdersList> CREATOR = new Creator<OrdersList>() {
        @Override
        public OrdersList createFromParcel(final Parcel source) {
            return new OrdersList(source.createTypedArrayList(Order.CREATOR));
        }

        @Override
        public OrdersList[] newArray(final int size) {
            return new OrdersList[size];
        }
    };

    /**
     * An empty list.
     */
    public OrdersList() {
        super();
    }

    /**
     * @param orders the orders.
     */
    public OrdersList(@NonNull final List<Order> orders) {
        super(orders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }
}
