package com.meldelia.levelup.core.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * The codes to claim: the {@code scans} table, which the claim screen reads.
 */
public final class ClaimUris {

    /**
     * @param context the context.
     * @return the URI of the {@code scans} table.
     */
    @NonNull
    public static Uri getContentUri(@NonNull final Context context) {
        return ScanUriBuilder.getScansUri(context);
    }

    /**
     * @param claimCode the code to claim.
     * @return the values of its row.
     */
    @NonNull
    public static ContentValues getContentValues(@NonNull final String claimCode) {
        return ScanUriBuilder.buildScanValues(claimCode);
    }

    private ClaimUris() {
        throw new UnsupportedOperationException();
    }
}
