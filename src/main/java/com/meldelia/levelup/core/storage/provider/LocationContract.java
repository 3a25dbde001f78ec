package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.Location;

/**
 * The {@code locations} table: its URI and how a {@link Location} is written to and read from a
 * row. {@code categories} holds the category ids as {@code ",1,3,"}, so that
 * {@link CategoryArgs} can select by one id.
 */
public final class LocationContract {

    /**
     * @param context the context.
     * @return the URI of the {@code locations} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("locations").build();
    }

    /**
     * @param location the location.
     * @return the row's values; the key column is {@code id}.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull final Location location) {
        final ContentValues values = new ContentValues();
        values.put("id", location.getId());
        values.put("merchant_id", location.getMerchantId());
        values.put("merchant_name", location.getMerchantName());
        values.put("name", location.getName());
        values.put("street_address", location.getStreetAddress());
        values.put("extended_address", location.getExtendedAddress());
        values.put("locality", location.getLocality());
        values.put("region", location.getRegion());
        values.put("postal_code", location.getPostalCode());
        values.put("phone", location.getPhone());
        values.put("hours", location.getHours());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("pickup_menu_url", location.getPickupMenuUrl());
        values.put("delivery_menu_url", location.getDeliveryMenuUrl());
        final StringBuilder categories = new StringBuilder(",");
        for (final long id : location.getCategoryIds()) {
            categories.append(id).append(',');
        }
        values.put("categories", categories.toString());
        return values;
    }

    /**
     * @param cursor a cursor over {@code locations} rows, at the row to read.
     * @return the row's location.
     */
    @NonNull
    public static Location fromCursor(@NonNull final Cursor cursor) {
        final Location location = new Location(getLong(cursor, "id"),
                getLong(cursor, "merchant_id"), getString(cursor, "merchant_name"),
                getString(cursor, "name"), getString(cursor, "street_address"),
                getString(cursor, "extended_address"), getString(cursor, "locality"),
                getString(cursor, "region"), getString(cursor, "postal_code"),
                getString(cursor, "phone"), getString(cursor, "hours"),
                cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                getString(cursor, "pickup_menu_url"), getString(cursor, "delivery_menu_url"));
        final String categories = getString(cursor, "categories");
        if (null != categories) {
            final String[] ids = categories.replaceAll("^,+|,+$", "").split(",");
            final long[] categoryIds = new long[ids[0].isEmpty() ? 0 : ids.length];
            for (int i = 0; i < categoryIds.length; i++) {
                categoryIds[i] = Long.parseLong(ids[i]);
            }
            location.setCategoryIds(categoryIds);
        }
        return location;
    }

    private static long getLong(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private LocationContract() {
        throw new UnsupportedOperationException();
    }
}
