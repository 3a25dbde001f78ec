/*
 * Holds one suggested line as an immutable value that can be passed through an Android Parcel.
 * writeToParcel and CREATOR move the seven fields in declaration order, which is also the order of
 * the Lombok-generated constructor. Adding or reordering a field means updating both sides and the
 * constructor call together.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.RequiredField;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One line of a {@link SuggestedOrder}: a menu item with the options, quantity and instructions
 * of a past order, and its line total.
 */
@Data
public final class SuggestedOrderItem implements Parcelable {

    private final long menuItemId;

    @RequiredField
    private final String name;

    private final String description;

    @RequiredField
    private final List<Long> optionIds;

    private final int quantity;

    private final String specialInstructions;

    @RequiredField
    private final MonetaryValue totalAmount;

    public static final Creator<SuggestedOrderItem> CREATOR = new Creator<SuggestedOrderItem>() {
        @Override
        public SuggestedOrderItem createFromParcel(final Parcel source) {
            final long menuItemId = source.readLong();
            final String name = source.readString();
            final String description = source.readString();
            // readList fills a list it is given rather than returning one, so an empty ArrayList
            // is made first. Long's class loader is passed so that the boxed ids written by
            // writeList can be read.
            final List<Long> optionIds = new ArrayList<Long>();
            source.readList(optionIds, Long.class.getClassLoader());
            // Java evaluates arguments left to right, so the inline reads take the int, the string
            // and then the parcelable in the order writeToParcel wrote them.
            return new SuggestedOrderItem(menuItemId, name, description, optionIds,
                    source.readInt(), source.readString(),
                    (MonetaryValue) source.readParcelable(MonetaryValue.class.getClassLoader()));
        }

        @Override
        public SuggestedOrderItem[] newArray(final int size) {
            return new SuggestedOrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(menuItemId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeList(optionIds);
        dest.writeInt(quantity);
        dest.writeString(specialInstructions);
        dest.writeParcelable(totalAmount, flags);
    }
}
