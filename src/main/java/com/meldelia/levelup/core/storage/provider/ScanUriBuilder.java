package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The {@code scans} table (column {@code data}): codes waiting for the claim screen.
 */
public final class ScanUriBuilder {

    /**
     * @param context the context.
     * @return the URI of the {@code scans} table.
     */
    @NonNull
    public static Uri getScansUri(@NonNull final Context context) {
        return ProviderContract.getBaseUri(context).buildUpon().appendPath("scans").build();
    }

    /**
     * @param data the scanned text.
     * @return the values of its row.
     */
    @NonNull
    public static ContentValues buildScanValues(@NonNull final String data) {
        final ContentValues values = new ContentValues();
        values.put("data", data);
        return values;
    }

    private ScanUriBuilder() {
        throw new UnsupportedOperationException();
    }
}
