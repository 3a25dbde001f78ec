package com.meldelia.levelup.core.model;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A list of {@link UserAddress}es that can be parcelled.
 */
public final class UserAddressList extends ParcelableArrayList<UserAddress> {

    private static final long serialVersionUID = 1L;

    /**
     * Parcelable creator.
     */
    public static final Creator<UserAddressList> CREATOR =
            creator(UserAddressList.class, UserAddress.CREATOR, UserAddressList::new);

    /**
     * @param addresses the addresses, copied.
     */
    public UserAddressList(@NonNull final List<UserAddress> addresses) {
        super(addresses);
    }
}
