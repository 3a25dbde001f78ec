/*
 * Holds one orderable menu item with its prices, nutrition map and tree of option groups, and lets
 * Android components pass it as a Parcelable. Lombok's @Data supplies the getters, equals,
 * hashCode, toString and a constructor over the final fields, with null checks for the @NonNull
 * fields. The private Parcel constructor and writeToParcel work as a pair: they must read and
 * write the same fields in the same order. CREATOR is the entry point Android uses to rebuild an
 * item from a Parcel.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.RequiredField;
import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

@Data
public final class MenuItem implements Parcelable {

    /**
     * The Lombok getter is switched off so that allowsSpecialInstructions() below is the accessor,
     * instead of a generated isAllowsSpecialInstructions().
     */
    @RequiredField
    @Getter(AccessLevel.NONE)
    private final boolean allowsSpecialInstructions;

    private final String description;

    private final long id;

    private final String imageUrl;

    @RequiredField
    @NonNull
    private final String name;

    @RequiredField
    @NonNull
    private final Map<String, String> nutrition;

    @NonNull
    @RequiredField
    private final List<MenuOptionGroup> optionGroups;

    @RequiredField
    @NonNull
    private final MonetaryValue priceAmount;

    @RequiredField
    @NonNull
    private final MonetaryValue priceWithDefaultsAmount;

    private final String sku;

    private final int specialInstructionsCharacterLimit;

    private final String upc;

    public boolean allowsSpecialInstructions() {
        return allowsSpecialInstructions;
    }

    /**
     * Walks the option tree breadth first with a queue and returns every group it reaches,
     * starting with the item's own top-level groups. For groups A and B, where an option of A
     * holds group C, the result is A, B, C. Options whose group list is null add nothing to the
     * queue.
     */
    public List<MenuOptionGroup> getNestedOptionGroups() {
        List<MenuOptionGroup> optionGroups = new ArrayList<>();
        Queue<MenuOptionGroup> optionGroupQueue
            = new ArrayDeque<>(this.optionGroups);

        while (!optionGroupQueue.isEmpty()) {
            MenuOptionGroup optionGroup = optionGroupQueue.remove();

            for (MenuOption option : optionGroup.getOptions()) {
                List<MenuOptionGroup> nestedOptionGroups = option.getOptionGroups();
                if (nestedOptionGroups != null) {
                    optionGroupQueue.addAll(nestedOptionGroups);
                }
            }

            optionGroups.add(optionGroup);
        }

        return optionGroups;
    }


    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
        /**
         * <p/>
         * {@inheritDoc}
         *
         * @see Creator#createFromParcel(Parcel)
         */
        @Override
        public MenuItem createFromParcel(final Parcel in) {
            return new MenuItem(in);
        }

        /**
         * <p/>
         * {@inheritDoc}
         *
         * @see Creator#newArray(int)
         */
        @Override
        public MenuItem[] newArray(final int size) {
            return new MenuItem[size];
        }
    };

    private MenuItem(final Parcel in) {
        // The boolean travels as an int, 1 for true, to match writeToParcel; any other value reads
        // as false.
        allowsSpecialInstructions = in.readInt() == 1;
        description = in.readString();
        id = in.readLong();
        imageUrl = in.readString();
        name = in.readString();
        nutrition = in.readHashMap(String.class.getClassLoader());
        // Each group is rebuilt through its CREATOR, which in turn rebuilds that group's options
        // and their nested groups.
        optionGroups = in.createTypedArrayList(MenuOptionGroup.CREATOR);
        priceAmount =
            in.readParcelable(MonetaryValue.class.getClassLoader());
        priceWithDefaultsAmount =
            in.readParcelable(MonetaryValue.class.getClassLoader());
        sku = in.readString();
        specialInstructionsCharacterLimit = in.readInt();
        upc = in.readString();
    }

    /**
     * <p/>
     * {@inheritDoc}
     *
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * <p/>
     * {@inheritDoc}
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(allowsSpecialInstructions ? 1 : 0);
        dest.writeString(description);
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeString(name);
        dest.writeMap(nutrition);
        dest.writeTypedList(optionGroups);
        dest.writeParcelable(priceAmount, flags);
        dest.writeParcelable(priceWithDefaultsAmount, flags);
        dest.writeString(sku);
        dest.writeInt(specialInstructionsCharacterLimit);
        dest.writeString(upc);
    }
}
