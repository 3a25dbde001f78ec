/*
 * Holds a menu as a list of categories and passes it through Android Parcels; writeTypedList and
 * createTypedArrayList with MenuCategory.CREATOR are paired, so the list round-trips with its
 * order kept.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.RequiredField;

import java.util.List;

import lombok.Data;

/**
 * The order-ahead menu of a location, served at its menu URL.
 */
@Data
public final class Menu implements Parcelable {

    @RequiredField
    private final List<MenuCategory> categories;

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(final Parcel source) {
            // A null list, written with length -1, is read back as null.
            return new Menu(source.createTypedArrayList(MenuCategory.CREATOR));
        }

        @Override
        public Menu[] newArray(final int size) {
            return new Menu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(categories);
    }
}
