package com.meldelia.levelup.ui.fragment.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldelia.levelup.core.util.ExtraKeys;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helps worker fragments cache data.
 */
public final class LevelUpWorkerFragmentCacheHelper implements Parcelable {
    /**
     * Holds whether or not cached data is available.
     */
    public final AtomicBoolean cachedDataAvailable = new AtomicBoolean(false);
    /**
     * The cache content URI.
     */
    public final Uri mCacheContentUri;

    /**
     * The selection.
     */
    public final String mSelection;

    /**
     * The selection arguments.
     */
    public final String[] mSelectionArgs;
    public static final Creator<LevelUpWorkerFragmentCacheHelper> CREATOR = new Creator<LevelUpWorkerFragmentCacheHelper>() {
        public LevelUpWorkerFragmentCacheHelper createFromParcel(final Parcel parcel) {
            return new LevelUpWorkerFragmentCacheHelper(parcel);
        }

        public LevelUpWorkerFragmentCacheHelper[] newArray(final int size) {
            return new LevelUpWorkerFragmentCacheHelper[size];
        }
    };
    /**
     * An extra to store the content URI.
     */
    static final String KEY_CACHE_CONTENT_URI = ExtraKeys.getExtraKey(
            LevelUpWorkerFragmentCacheHelper.class, "mCacheContentUri");
    /**
     * An extra to store the selection.
     */
    static final String KEY_SELECTION = ExtraKeys.getExtraKey(
            LevelUpWorkerFragmentCacheHelper.class, "mSelection");
    /**
     * An extra to store the selection args values.
     */
    static final String KEY_SELECTION_ARGS = ExtraKeys.getExtraKey(
            LevelUpWorkerFragmentCacheHelper.class, "mSelectionArgs");

    /**
     * Create a LevelUpWorkerFragmentCacheHelper from a Cache uri, selection and args.
     */
    private LevelUpWorkerFragmentCacheHelper(final Uri cacheContentUri, final String selection,
            final String[] selectionArgs) {
        // The array is stored as given, not copied. The cached-data flag always starts false for a
        // new helper.
        mCacheContentUri = cacheContentUri;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
    }

    /**
     * Create a LevelUpWorkerFragmentCacheHelper from a parcel.
     */
    private LevelUpWorkerFragmentCacheHelper(final Parcel parcel) {
        // The read order must match writeToParcel exactly: the flag byte, the URI, the selection,
        // the count, and then the array only when the count is above zero.
        cachedDataAvailable.set(parcel.readByte() == 1);
        mCacheContentUri = parcel.readParcelable(Uri.class.getClassLoader());
        mSelection = parcel.readString();
        final int selectionArgsLength = parcel.readInt();

        // A count of zero is written for both a null and an empty array, so an empty array comes
        // back as null. Arrays.equals treats null and empty as different.
        if (selectionArgsLength > 0) {
            mSelectionArgs = new String[selectionArgsLength];
            // writeStringArray writes its own length after the explicit count. readStringArray
            // reads that length and expects it to equal the size allocated here.
            parcel.readStringArray(mSelectionArgs);
        } else {
            mSelectionArgs = null;
        }
    }

    /**
     * Put the arguments for a cache request in a Bundle, using the appropriate extras for
     * LevelUpWorkerFragmentCacheHelper.
     *
     * @param extras The extras bundle.
     * @param cacheContentUri the cache content URI.
     * @param selection the selection.
     * @param selectionArgs the selection arguments.
     */
    public static void putCacheArguments(final Bundle extras, final Uri cacheContentUri,
            final String selection, final String[] selectionArgs) {
        // These keys are the ones the Bundle constructor reads back. Null values are stored as
        // null.
        extras.putParcelable(KEY_CACHE_CONTENT_URI, cacheContentUri);
        extras.putString(KEY_SELECTION, selection);
        extras.putStringArray(KEY_SELECTION_ARGS, selectionArgs);
    }

    /**
     * Unpack the arguments from a Bundle and populate the internal values in this object with them.
     *
     * @param extras The extras bundle.
     */
    public LevelUpWorkerFragmentCacheHelper(final Bundle extras) {
        // A missing key gives a null field. The cached-data flag is never carried in the Bundle,
        // so it starts false here.
        this(
                (Uri)extras.getParcelable(KEY_CACHE_CONTENT_URI),
                extras.getString(KEY_SELECTION),
                extras.getStringArray(KEY_SELECTION_ARGS));
    }

    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only a byte of 1 is read back as true.
        dest.writeByte(cachedDataAvailable.get() ? (byte)1 : 0);
        dest.writeParcelable(mCacheContentUri, flags);
        dest.writeString(mSelection);
        // The count is written even when the array is null, so the reader knows whether an array
        // follows.
        dest.writeInt(mSelectionArgs != null ? mSelectionArgs.length : 0);
        if (mSelectionArgs != null && mSelectionArgs.length > 0) {
            dest.writeStringArray(mSelectionArgs);
        }
    }

    /**
     * An object is <b>equal</b> to another LevelUpWorkerFragmentCacheHelper if it has the same field values.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final LevelUpWorkerFragmentCacheHelper other = (LevelUpWorkerFragmentCacheHelper)obj;

        if (mCacheContentUri == null) {
            if (other.mCacheContentUri != null) {
                return false;
            }
        } else if (!mCacheContentUri.equals(other.mCacheContentUri)) {
            return false;
        }
        // Equality and the hash code use the flag's current value, so both change when the flag is
        // set later.
        if (cachedDataAvailable == null) {
            if (other.cachedDataAvailable != null) {
                return false;
            }
        } else if (cachedDataAvailable.get() != other.cachedDataAvailable.get()) {
            return false;
        }

        if (mSelection == null) {
            if (other.mSelection != null) {
                return false;
            }
        } else if (!mSelection.equals(other.mSelection)) {
            return false;
        }
        if (!Arrays.equals(mSelectionArgs, other.mSelectionArgs)) {
            return false;
        }
        return true;
    }

    /**
     * An object's <b>hash code</b> is based on its field values.
     *
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Fields are mixed in the order URI, flag, selection, args. These must stay the same
        // fields that equals compares.
        final int prime = 31;
        int result = 1;
        result = (prime *
                result) +
                ((mCacheContentUri == null) ? 0 : mCacheContentUri.hashCode());
        result =
                (prime * result) +
                        ((cachedDataAvailable == null) ? 0
                                : Boolean.valueOf(cachedDataAvailable.get()).hashCode());
        result = (prime * result) + ((mSelection == null) ? 0 : mSelection.hashCode());
        result = (prime * result) + Arrays.hashCode(mSelectionArgs);
        return result;
    }

    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The flag is printed through AtomicBoolean's own string form.
        return String.format(
                ((((("LevelUpWorkerFragmentCacheHelper [" + "mCacheContentUri=%s, ") + "mSelection=%s, ") + "mSelectionArgs=%s, ") + "mIsCachedDataAvailable=%s]")),
                mCacheContentUri, mSelection, Arrays.toString(mSelectionArgs),
                cachedDataAvailable);
    }
}
