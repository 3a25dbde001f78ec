/*
 * Holds one selectable choice inside an option group, with its price, nutrition map and optional
 * nested option groups, and makes it Parcelable. This class and MenuOptionGroup parcel each other
 * recursively, so a whole option tree travels as one value.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.RequiredField;
import com.meldelia.levelup.core.model.MonetaryValue;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;

@Data
public final class MenuOption implements Parcelable {

    private final long id;

    @RequiredField
    @NonNull
    private final String name;

    @RequiredField
    @NonNull
    private final Map<String, String> nutrition;

    /**
     * This list may be null; the getNestedOptionGroups methods in both MenuItem and
     * MenuOptionGroup check for null before they descend into it.
     */
    private final List<MenuOptionGroup> optionGroups;

    @RequiredField
    @NonNull
    private final MonetaryValue priceAmount;

    public static final Creator<MenuOption> CREATOR = new Creator<MenuOption>() {
        @Override
        public MenuOption createFromParcel(Parcel source) {
            return new MenuOption(source);
        }

        @Override
        public MenuOption[] newArray(int size) {
            return new MenuOption[size];
        }
    };

    private MenuOption(Parcel source) {
        id = source.readLong();
        name = source.readString();
        //noinspection unchecked
        nutrition = source.readHashMap(String.class.getClassLoader());
        optionGroups = source.createTypedArrayList(MenuOptionGroup.CREATOR);
        priceAmount = source.readParcelable(MonetaryValue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeMap(nutrition);
        // writeTypedList writes a null list as a marker, and createTypedArrayList reads that
        // marker back as null, so an absent list stays null rather than becoming empty.
        dest.writeTypedList(optionGroups);
        dest.writeParcelable(priceAmount, flags);
    }
}
