package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link SuggestedOrder}s that can be parcelled.
 */
public final class SuggestedOrderList extends ArrayList<SuggestedOrder> implements Parcelable {

    private static final long serialVersionUID = 1L;

    public static final Creator<SuggestedOrderList> CREATOR = new Creator<SuggestedOrderList>() {
        @Override
        public SuggestedOrderList createFromParcel(final Parcel source) {
            return new SuggestedOrderList(source.createTypedArrayList(SuggestedOrder.CREATOR));
        }

        @Override
        public SuggestedOrderList[] newArray(final int size) {
            return new SuggestedOrderList[size];
        }
    };

    /**
     * @param suggestedOrders the suggested orders, copied.
     */
    public SuggestedOrderList(@NonNull final List<SuggestedOrder> suggestedOrders) {
        super(suggestedOrders);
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
