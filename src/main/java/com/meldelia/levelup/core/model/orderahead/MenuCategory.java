/*
 * Holds one menu category's name, description and items, and carries them through Android Parcels.
 * writeToParcel writes name, description and the item list in that order, and createFromParcel
 * must read them back in the same order to match the Lombok constructor, which takes the fields as
 * declared.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.RequiredField;

import java.util.List;

import lombok.Data;

/**
 * A category of a {@link Menu}, shown as one tab.
 */
@Data
public final class MenuCategory implements Parcelable {

    @RequiredField
    private final String name;

    private final String description;

    @RequiredField
    private final List<MenuItem> items;

    public static final Creator<MenuCategory> CREATOR = new Creator<MenuCategory>() {
        @Override
        public MenuCategory createFromParcel(final Parcel source) {
            // description may be null; writeString and readString carry a null through as null.
            return new MenuCategory(source.readString(), source.readString(),
                    source.createTypedArrayList(MenuItem.CREATOR));
        }

        @Override
        public MenuCategory[] newArray(final int size) {
            return new MenuCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeTypedList(items);
    }
}
