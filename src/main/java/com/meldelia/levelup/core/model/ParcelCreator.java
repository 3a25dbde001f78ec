package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.lang.reflect.Array;

/**
 * Parcelable creator of a type, reading each instance with the given reader.
 *
 * @param <T> the type created.
 */
public final class ParcelCreator<T> implements Parcelable.Creator<T> {

    @NonNull
    private final Class<T> type;

    @NonNull
    private final Reader<T> reader;

    /**
     * @param type the type created.
     * @param reader reads one instance, usually the type's Parcel constructor.
     */
    public ParcelCreator(@NonNull final Class<T> type, @NonNull final Reader<T> reader) {
        this.type = type;
        this.reader = reader;
    }

    @Override
    public T createFromParcel(final Parcel source) {
        return reader.read(source);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(final int size) {
        return (T[]) Array.newInstance(type, size);
    }

    /**
     * Reads one instance from a parcel.
     *
     * @param <T> the type read.
     */
    public interface Reader<T> {

        /**
         * @param in the parcel.
         * @return the instance read.
         */
        @NonNull
        T read(@NonNull Parcel in);
    }
}
