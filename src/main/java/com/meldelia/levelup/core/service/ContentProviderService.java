package com.meldelia.levelup.core.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.provider.ContentProviderUtils;

import java.util.ArrayList;

/**
 * Applies batches of content provider operations off the main thread, one batch after the other
 * in the order they were given.
 */
public final class ContentProviderService {

    /**
     * Applies the operations as one batch in the background.
     *
     * @param context the context.
     * @param authority the provider's authority.
     * @param operations the operations.
     * @param callback told with result code 0 once the batch is applied, or null.
     */
    public static void execute(@NonNull final Context context, @NonNull final String authority,
            @NonNull final ArrayList<ContentProviderOperation> operations,
            @Nullable final ResultReceiver callback) {
        final Context appContext = context.getApplicationContext();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ContentProviderUtils.applyBatch(appContext, authority, operations);
                if (null != callback) {
                    callback.send(0, Bundle.EMPTY);
                }
            }
        });
    }

    private ContentProviderService() {
        throw new UnsupportedOperationException();
    }
}
