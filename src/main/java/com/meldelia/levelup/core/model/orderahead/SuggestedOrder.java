/*
 * Holds a suggested cart (its description, total and item lines) as an immutable Lombok value that
 * can be passed through an Android Parcel. writeToParcel writes the description, then the total,
 * then the typed item list. CREATOR reads them back in that same order into the constructor Lombok
 * generates in field order, so the fields, both parcel methods and that constructor call must
 * change together.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.RequiredField;

import java.util.List;

import lombok.Data;

/**
 * A cart the user may order again, such as a past order at the location.
 */
@Data
public final class SuggestedOrder implements Parcelable {

    /**
     * The kinds of suggested orders the API offers; requested by their lowercase names.
     */
    public enum Type {
        PAST
    }

    @RequiredField
    private final String description;

    @RequiredField
    private final MonetaryValue totalAmount;

    @RequiredField
    private final List<SuggestedOrderItem> suggestedOrderItems;

    /**
     * Reads the fields in the order writeToParcel wrote them. createTypedArrayList rebuilds each
     * line with SuggestedOrderItem.CREATOR, which matches the writeTypedList call on the writing
     * side.
     */
    public static final Creator<SuggestedOrder> CREATOR = new Creator<SuggestedOrder>() {
        @Override
        public SuggestedOrder createFromParcel(final Parcel source) {
            return new SuggestedOrder(source.readString(),
                    (MonetaryValue) source.readParcelable(MonetaryValue.class.getClassLoader()),
                    source.createTypedArrayList(SuggestedOrderItem.CREATOR));
        }

        @Override
        public SuggestedOrder[] newArray(final int size) {
            return new SuggestedOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(description);
        dest.writeParcelable(totalAmount, flags);
        dest.writeTypedList(suggestedOrderItems);
    }
}
