package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.UserAddress;

/**
 * The URI and the rows of the {@code user_addresses} table; {@code id} is the key of an address
 * and {@code address_type} holds the type's name.
 */
public final class UserAddressProviderUtils {

    /**
     * @param context the context.
     * @return the URI of the {@code user_addresses} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("user_addresses")
                .build();
    }

    /**
     * @param address the address.
     * @return the values of its row.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final UserAddress address) {
        final ContentValues values = new ContentValues(9);
        values.put("address_type", address.getAddressType().name());
        values.put("extended_address", address.getExtendedAddress());
        values.put("id", address.getId());
        values.put("latitude", address.getLatitude());
        values.put("locality", address.getLocality());
        values.put("longitude", address.getLongitude());
        values.put("postal_code", address.getPostalCode());
        values.put("region", address.getRegion());
        values.put("street_address", address.getStreetAddress());
        return values;
    }

    private UserAddressProviderUtils() {
        throw new UnsupportedOperationException();
    }
}
