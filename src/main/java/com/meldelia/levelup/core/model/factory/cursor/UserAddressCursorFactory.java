package com.meldelia.levelup.core.model.factory.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.UserAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads {@link UserAddress}es from rows of the {@code user_addresses} table.
 */
public final class UserAddressCursorFactory {

    /**
     * @param context the context.
     */
    public UserAddressCursorFactory(@NonNull final Context context) {
        // Rows carry everything needed; the context is not kept.
    }

    /**
     * @param cursor the cursor; read from its first row to its last.
     * @return the addresses, in the cursor's order.
     */
    @NonNull
    public List<UserAddress> fromList(@NonNull final Cursor cursor) {
        final List<UserAddress> addresses = new ArrayList<UserAddress>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                addresses.add(new UserAddress(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        UserAddress.AddressType.valueOf(
                                cursor.getString(cursor.getColumnIndexOrThrow("address_type"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("extended_address")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                        cursor.getString(cursor.getColumnIndexOrThrow("locality")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                        cursor.getString(cursor.getColumnIndexOrThrow("postal_code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("region")),
                        cursor.getString(cursor.getColumnIndexOrThrow("street_address"))));
            } while (cursor.moveToNext());
        }
        return addresses;
    }
}
