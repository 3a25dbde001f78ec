package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meldelia.levelup.core.model.Location;

/**
 * The text that names a location in lists and fields.
 */
public final class LocationLabels {

    /**
     * @param location the location.
     * @param context the context.
     * @return the location's name (or its merchant's) and street address, joined by a comma; ""
     *         if the location has neither.
     */
    @NonNull
    public static String getLabel(@NonNull final Location location,
            @NonNull final Context context) {
        final String name = TextUtils.isEmpty(location.getName()) ? location.getMerchantName()
                : location.getName();
        final StringBuilder label = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            label.append(name);
        }
        if (!TextUtils.isEmpty(location.getStreetAddress())) {
            if (0 < label.length()) {
                label.append(", ");
            }
            label.append(location.getStreetAddress());
        }
        return label.toString();
    }

    private LocationLabels() {
        throw new UnsupportedOperationException();
    }
}
