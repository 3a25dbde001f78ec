/*
 * Describes a group of options with its choice limits and default selections, checks a set of
 * chosen option ids against those limits, and is Parcelable. A null maximumChoices means there is
 * no upper limit, and both isSelectOne and validateSelectedOptionIds handle that case.
 */
package com.meldelia.levelup.core.model.orderahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.model.RequiredField;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
public final class MenuOptionGroup implements Parcelable {

    @RequiredField
    @NonNull
    private final List<Long> defaultOptionIds;

    private final long freeChoices;

    private final long id;

    /**
     * Boxed so it can be null for a group with no upper limit; writeValue and readValue carry the
     * null through the Parcel.
     */
    private final Long maximumChoices;

    private final long minimumChoices;

    @RequiredField
    @NonNull
    private final String name;

    @RequiredField
    @NonNull
    private final List<MenuOption> options;

    /**
     * Collects the groups below this one depth first, each child group followed by its own
     * descendants, and leaves this group out. For an option holding group C, where an option of C
     * holds D, the result is C, D.
     */
    public List<MenuOptionGroup> getNestedOptionGroups() {
        List<MenuOptionGroup> nestedOptionGroups = new ArrayList<>();

        for (MenuOption option : options) {
            List<MenuOptionGroup> optionGroups = option.getOptionGroups();

            if (optionGroups != null) {
                for (MenuOptionGroup group : optionGroups) {
                    nestedOptionGroups.add(group);
                    nestedOptionGroups.addAll(group.getNestedOptionGroups());
                }
            }
        }

        return nestedOptionGroups;
    }

    public boolean isSelectOne() {
        // The null check comes first, so unboxing maximumChoices for the comparison cannot throw.
        return minimumChoices == 1 && (maximumChoices != null && maximumChoices == 1);
    }

    /**
     * Counts only this group's options whose id appears in selectedIds, so ids from other groups
     * are ignored and a repeated id counts once. With options 3, 5 and 7, minimum 1, maximum 2 and
     * selection 3, 5, 9, the count is 2 and the result is true.
     */
    public boolean validateSelectedOptionIds(List<Long> selectedIds) {
        int selectedCount = 0;

        for (MenuOption option : options) {
            if (selectedIds.contains(option.getId())) {
                selectedCount++;
            }
        }

        boolean valid = selectedCount >= minimumChoices;
        valid = valid && (maximumChoices == null || selectedCount <= maximumChoices);

        return valid;
    }

    public static final Creator<MenuOptionGroup> CREATOR = new Creator<MenuOptionGroup>() {

        @Override
        public MenuOptionGroup createFromParcel(final Parcel parcel) {
            return new MenuOptionGroup(parcel);
        }

        @Override
        public MenuOptionGroup[] newArray(final int size) {
            return new MenuOptionGroup[size];
        }
    };

    private MenuOptionGroup(final Parcel parcel) {
        defaultOptionIds = parcel.readArrayList(Long.class.getClassLoader());
        freeChoices = parcel.readLong();
        this.id = parcel.readLong();
        maximumChoices = (Long) parcel.readValue(Long.class.getClassLoader());
        minimumChoices = parcel.readLong();
        name = parcel.readString();
        options = parcel.createTypedArrayList(MenuOption.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(defaultOptionIds);
        dest.writeLong(freeChoices);
        dest.writeLong(id);
        dest.writeValue(maximumChoices);
        dest.writeLong(minimumChoices);
        dest.writeString(name);
        dest.writeTypedList(options);
    }
}
