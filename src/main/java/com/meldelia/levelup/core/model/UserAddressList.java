package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link UserAddress}es that can be parcelled.
 */
public final class UserAddressList extends ArrayList<UserAddress> implements Parcelable {

    private static final long serialVersionUID = 1L;

    public static final Creator<UserAddressList> CREATOR = new Creator<UserAddressList>() {
        @Override
        public UserAddressList createFromParcel(final Parcel source) {
            return new UserAddressList(source.createTypedArrayList(UserAddress.CREATOR));
        }

        @Override
        public UserAddressList[] newArray(final int size) {
            return new UserAddressList[size];
        }
    };

    /**
     * @param addresses the addresses, copied.
     */
    public UserAddressList(@NonNull final List<UserAddress> addresses) {
        super(addresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }
}
