package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelable items that is itself parcelled as a typed list.
 *
 * @param <T> the item type.
 */
public abstract class ParcelableArrayList<T extends Parcelable> extends ArrayList<T>
        implements Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * An empty list.
     */
    protected ParcelableArrayList() {
        super();
    }

    /**
     * @param items the items, copied.
     */
    protected ParcelableArrayList(@NonNull final List<T> items) {
        super(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }

    /**
     * Makes a list from its items.
     *
     * @param <T> the item type.
     * @param <L> the list type.
     */
    public interface Factory<T, L> {

        /**
         * @param items the items read.
         * @return the list.
         */
        @NonNull
        L create(@NonNull List<T> items);
    }

    /**
     * @param listClass the list type.
     * @param itemCreator the creator of the items.
     * @param factory makes the list from the items read.
     * @param <T> the item type.
     * @param <L> the list type.
     * @return the Parcelable creator of the list type, reading what
     *         {@link #writeToParcel(Parcel, int)} wrote.
     */
    @NonNull
    protected static <T extends Parcelable, L extends ParcelableArrayList<T>> Creator<L> creator(
            @NonNull final Class<L> listClass, @NonNull final Creator<T> itemCreator,
            @NonNull final Factory<T, L> factory) {
        return new ParcelCreator<>(listClass,
                in -> factory.create(in.createTypedArrayList(itemCreator)));
    }
}
