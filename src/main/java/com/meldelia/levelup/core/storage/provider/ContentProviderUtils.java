package com.meldelia.levelup.core.storage.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Helpers over the app's content provider.
 */
public final class ContentProviderUtils {

    /**
     * Applies the operations as one batch, in one transaction.
     *
     * @param context the context.
     * @param authority the provider's authority.
     * @param operations the operations.
     * @return the results of the operations.
     * @throws IllegalStateException if the batch fails.
     */
    @NonNull
    public static ContentProviderResult[] applyBatch(@NonNull final Context context,
            @NonNull final String authority,
            @NonNull final ArrayList<ContentProviderOperation> operations) {
        try {
            return context.getContentResolver().applyBatch(authority, operations);
        } catch (final RemoteException | OperationApplicationException e) {
            throw new IllegalStateException("Batch failed", e);
        }
    }

    private ContentProviderUtils() {
        throw new UnsupportedOperationException();
    }
}
